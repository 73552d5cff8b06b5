/*
 * Single dense row showing a description, a quantity and an observation icon, used inside
 * production cards and the factual lists. The layout is inflated in the three-argument constructor
 * and the child views are found in onFinishInflate, which the one-argument constructor calls
 * itself because a view built in code is not inflated from XML.
 */
package br.com.selrelor.widget.summary;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selrelor.R;

public class DcrSummaryProductionItemArea extends LinearLayout {

    private TextView textViewDescription;

    private TextView textViewQuantity;

    private ImageView imageViewObservation;

    public DcrSummaryProductionItemArea(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public DcrSummaryProductionItemArea(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DcrSummaryProductionItemArea(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.widget_dcr_summary_production_item_area, this, true);
        }
        // Row height is the dense single-line list item height; the cast truncates the float
        // dimension to whole pixels, e.g. 40.5 becomes 40.
        int height = (int) getResources().getDimension(R.dimen.list_item_height_single_line_dense);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textViewDescription = (TextView) findViewById(R.id.dcr_summary_production_item_area_textview_description);
        textViewQuantity = (TextView) findViewById(R.id.dcr_summary_production_item_area_textview_quantity);
        imageViewObservation = (ImageView) findViewById(R.id.dcr_summary_production_item_area_imageview_observation);
    }

    public void setDescriptionText(String s) {
        textViewDescription.setText(s);
    }

    public void setQuantityText(String s) {
        textViewQuantity.setText(s);
    }

    /**
     * INVISIBLE keeps the icon's space in the row, so the neighbouring views do not move when an
     * observation is absent.
     */
    public void setObservationVisible(boolean visible) {
        imageViewObservation.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

}
