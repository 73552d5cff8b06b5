/*
 * Card for one service in the production summary: service name, code and total texts, a horizontal
 * strip of photo thumbnails and a vertical container of area rows. setImagesList builds a photo
 * adapter for the given images and opens the card's ImageGallery at the tapped position; addArea
 * and removeArea manage the area rows. Child views and the gallery are set up in onFinishInflate,
 * which the one-argument constructor calls itself for views built in code.
 */
package br.com.selrelor.widget.summary;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.BottomSheet;
import br.com.selrelor.widget.ImageGallery;

import java.util.List;

public class DcrSummaryProductionItem extends CardView {

    private TextView textViewService;

    private TextView textViewServiceCode;

    private TextView textViewTotal;

    private RecyclerView recyclerViewImages;

    private LinearLayout layoutContainer;

    private ImageGallery imageGallery;

    public DcrSummaryProductionItem(@NonNull Context context) {
        this(context, null);
        onFinishInflate();
    }

    public DcrSummaryProductionItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Inflates the card's content into itself; setRadius takes pixels, so the large radius
     * dimension is used directly as a float.
     */
    public DcrSummaryProductionItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.widget_dcr_summary_production_item, this, true);
        }
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setRadius(getResources().getDimension(R.dimen.radius_large));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textViewService = (TextView) findViewById(R.id.dcr_summary_production_item_textview_service);
        textViewServiceCode = (TextView) findViewById(R.id.dcr_summary_production_item_textview_service_code);
        textViewTotal = (TextView) findViewById(R.id.dcr_summary_production_item_textview_total);
        layoutContainer = (LinearLayout) findViewById(R.id.dcr_summary_production_item_layout_container);
        recyclerViewImages = (RecyclerView) findViewById(R.id.dcr_summary_production_item_recycler_view_images);

        // One gallery per card, reused for every thumbnail tap; its header is hidden below.
        imageGallery = new ImageGallery(getContext());

        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // item changes need no full relayout.
        recyclerViewImages.setHasFixedSize(true);
        recyclerViewImages.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewImages.setItemAnimator(new DefaultItemAnimator());

        imageGallery.setHeaderVisible(false);
    }

    public void setServiceText(String s) {
        textViewService.setText(s);
    }

    public void setServiceCodeText(String s) {
        textViewServiceCode.setText(s);
    }

    public void setTotalText(String s) {
        textViewTotal.setText(s);
    }

    /**
     * The same list goes to the adapter and the gallery, so tapping thumbnail n opens the gallery
     * at image n. Calling again replaces the adapter; long presses do nothing.
     */
    public void setImagesList(final List<String> images) {
        BottomSheet.PhotoAdapter photoAdapter = new BottomSheet.PhotoAdapter(getContext(), images);
        photoAdapter.setOnPhotoClickListener(new BottomSheet.OnPhotoClickListener() {
            @Override
            public void onClick(int position) {
                imageGallery.show(images, position);
            }

            @Override
            public void onLongClick(int position) {

            }
        });
        recyclerViewImages.setAdapter(photoAdapter);
    }

    public void addArea(DcrSummaryProductionItemArea productionItemArea) {
        layoutContainer.addView(productionItemArea);
    }

    /**
     * The index counts every child of the container, including any children placed there by the
     * layout itself.
     */
    public void removeArea(int index) {
        layoutContainer.removeViewAt(index);
    }

}
