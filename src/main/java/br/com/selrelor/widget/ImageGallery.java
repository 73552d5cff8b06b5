/*
 * Shows a list of photo locations as a full-screen, swipeable dialog gallery with a page indicator
 * and a header that holds close and delete buttons. show() loads the list into the pager adapter,
 * which shares the dialog's photos list and creates an ImageView for each page, with the image
 * loaded through Glide. A tap on the pager, told apart from a swipe by a small movement limit,
 * slides the header and indicator out or back in. Delete asks for confirmation, then removes the
 * current photo, rebuilds the pages, and reports the removed index to the listener. The dialog
 * closes when no photos are left.
 */
package br.com.selrelor.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.selrelor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;

import java.util.ArrayList;
import java.util.List;

public class ImageGallery extends Dialog
        implements android.support.v4.view.ViewPager.OnPageChangeListener, View.OnClickListener {

    private Context context;

    /**
     * One list is shared by the dialog and the adapter: setPhotos copies into it and deleteImage
     * removes from it, so getCount always follows its size.
     */
    private List<String> photos;
    private PhotoPagerAdapter adapter;

    private PageIndicator pageIndicator;
    private RelativeLayout layoutHeader;
    private ViewPager viewPager;

    private boolean idle = false;
    private boolean isLayoutShown = true;
    /**
     * A touch that moves less than 10 px on both axes between down and up counts as a tap, not a
     * swipe.
     */
    private static final int MIN_OFFSET = 10;

    /**
     * When false the header is GONE, so show and hide skip its slide animations.
     */
    private boolean headerVisible = true;

    private OnGalleryChangeListener listener;

    public ImageGallery(@NonNull Context context) {
        super(context, R.style.AppTheme_Dialog_FullScreen);
        setContentView(R.layout.widget_image_dialog);

        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setBackgroundResource(R.color.black_primary);
            if (!context.getResources().getBoolean(R.bool.isTablet)) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                // On tablets the dialog is 60% of the screen width; for example, a 1200 px screen
                // gives a 720 px wide dialog.
                window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.6), ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        this.context = context;
        photos = new ArrayList<>();

        viewPager = findViewById(R.id.image_dialog_view_pager_images);
        layoutHeader = findViewById(R.id.image_dialog_header);
        pageIndicator = findViewById(R.id.image_dialog_page_indicator);
        ImageView btnClose = findViewById(R.id.image_dialog_image_button_close_gallery);
        ImageView btnDelete = findViewById(R.id.image_dialog_image_button_delete);

        btnClose.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        setup();
    }

    public void setup() {
        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setSwipeable(true);
        viewPager.addOnPageChangeListener(this);
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        // Only the down and up positions are recorded. A tap is consumed and toggles the overlay,
        // while any other event returns false so the pager still handles swipes.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;
            float upX;
            float upY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == viewPager) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                        downY = event.getY();
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        upX = event.getX();
                        upY = event.getY();
                        float deltaX = downX - upX;
                        float deltaY = downY - upY;
                        // Example: down at (100, 200) and up at (105, 196) gives deltas of -5 and
                        // 4, both under 10, so this counts as a tap.
                        if (Math.abs(deltaX) < MIN_OFFSET && Math.abs(deltaY) < MIN_OFFSET) {
                            toggleOptionsLayout();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * The photos are set before the page is chosen so that position refers to an existing page.
     * The indicator is given the page count before the index.
     */
    public void show(List<String> photos, int position) {
        adapter.setPhotos(photos);
        pageIndicator.setPages(photos.size());
        pageIndicator.setIndex(position);
        viewPager.setCurrentItem(position);
        show();
    }

    public void setViewPagerTransformer(android.support.v4.view.ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(true, transformer);
    }

    public void setOnGalleryChangeListener(OnGalleryChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_dialog_image_button_close_gallery:
                dismiss();
                break;

            case R.id.image_dialog_image_button_delete:
                deleteImage();
                break;

            default:
        }
    }

    private void deleteImage() {
        new SimpleActionDialog.Builder(context)
                .setMessage(R.string.bottom_sheet_dialog_remove_photo_message)
                .setPrimaryAction(R.string.dialog_button_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is read before the removal, so the listener gets the position
                        // the photo had before it was removed.
                        int index = viewPager.getCurrentItem();
                        photos.remove(index);
                        adapter.destroyItem(viewPager, index, adapter.getCurrentPage());
                        // getItemPosition returns POSITION_NONE, so this makes the pager rebuild
                        // every page from the shortened list.
                        adapter.notifyDataSetChanged();
                        pageIndicator.setPages(photos.size());
                        if (photos.isEmpty()) {
                            dismiss();
                        } else {
                            // Syncs the indicator to whatever page the pager now shows after the
                            // removal.
                            onPageSelected(viewPager.getCurrentItem());
                        }
                        if (listener != null) {
                            listener.onDeleteImage(index);
                        }
                    }
                })
                .setSecondaryAction(R.string.dialog_button_no, null)
                .show();
    }

    private void toggleOptionsLayout() {
        if (isLayoutShown) {
            hideOptionsLayout();
        } else {
            showOptionsLayout();
        }
    }

    private void showOptionsLayout() {
        // Slide-in animations for the overlay; isLayoutShown records which state the next tap will
        // reverse.
        if (headerVisible) {
            layoutHeader.startAnimation(AnimationUtils.loadAnimation(context, R.anim.view_slide_in_down));
        }
        pageIndicator.startAnimation(AnimationUtils.loadAnimation(context, R.anim.view_slide_in_up));
        isLayoutShown = true;
    }

    private void hideOptionsLayout() {
        if (headerVisible) {
            layoutHeader.startAnimation(AnimationUtils.loadAnimation(context, R.anim.view_slide_out_up));
        }
        pageIndicator.startAnimation(AnimationUtils.loadAnimation(context, R.anim.view_slide_out_down));
        isLayoutShown = false;
    }

    public void setHeaderVisible(boolean shown) {
        this.headerVisible = shown;
        // GONE, not INVISIBLE, so the header takes no space when hidden.
        layoutHeader.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Unused
    }

    @Override
    public void onPageSelected(int position) {
        pageIndicator.setIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        idle = state == android.support.v4.view.ViewPager.SCROLL_STATE_IDLE;
    }

    public interface OnGalleryChangeListener {
        void onDeleteImage(int position);
    }

    /**
     * Pages are plain ImageViews, and each page's object is its own view, as isViewFromObject
     * expects.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        private ImageView currentPage;

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView photoViewItem = new ImageView(context);
            photoViewItem.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Glide first shows a thumbnail at a quarter of the image's size and cross-fades to
            // the full bitmap.
            Glide.with(context).asBitmap().load(photos.get(position)).thumbnail(0.25f).transition(BitmapTransitionOptions.withCrossFade()).into(photoViewItem);
            container.addView(photoViewItem);
            return photoViewItem;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Keeps a reference to the page the pager reports as primary, which deleteImage passes
            // to destroyItem.
            currentPage = (ImageView) object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((ImageView) object);
        }

        public void setPhotos(List<String> photos) {
            ImageGallery.this.photos.clear();
            ImageGallery.this.photos.addAll(photos);
            notifyDataSetChanged();
        }

        private ImageView getCurrentPage() {
            return currentPage;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page is reported as changed, so after notifyDataSetChanged all pages are
            // destroyed and created again. This keeps views in line with positions after a
            // removal.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
