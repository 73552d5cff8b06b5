/*
 * Works as a photo attachment bar: the camera and gallery buttons start picking through
 * PictureIntentManager, the host passes the returned Intent to decodeData, which trims it to the
 * photo limit, and then calls attach for each path. This view and PhotoAdapter share one list
 * instance, so each change is followed by notifyDataSetChanged, and attach and unattach also call
 * OnPhotoListChangeListener. Thumbnails show either in the internal horizontal list, opened and
 * closed with an arrow toggle, or in an external list set through setRecyclerViewImage. Views,
 * adapter and listeners are created in onFinishInflate, which the public methods rely on.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.selrelor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet extends RelativeLayout implements View.OnClickListener, ImageGallery.OnGalleryChangeListener {

    /**
     * Placeholder tokens that are replaced inside the max-photos message string.
     */
    private static final String MAX_PHOTOS = "MAX_PHOTOS";
    private static final String PHOTOS = "PHOTOS";
    private boolean multiSelectEnabled = false;
    private static final int REQUEST_IMAGE_CAPTURE = 0;
    private static final int REQUEST_IMAGE_GALLERY = 1;
    private Context context;
    private ImageGallery imageGallery;
    private List<String> photos;
    /**
     * Zero, the default, means no limit in both onClick and decodeData.
     */
    private int maxPhotos;
    private PictureIntentManager pictureIntentManager;
    private ImageView imageViewCamera;
    private ImageView imageViewFile;
    private ImageView imageViewGallery;
    private ImageView imageViewPhotosVisibility;
    /**
     * Becomes non-null once setRecyclerViewImage hands the adapter to an external list; from then
     * on setAttachmentVisible leaves the internal views alone.
     */
    private RecyclerView recyclerViewParent;
    private RecyclerView recyclerViewPhotos;
    private PhotoAdapter adapter;
    private OnPhotoListChangeListener listener;

    public BottomSheet(Context context){
        this(context, null);
        // Without XML inflation the framework skips onFinishInflate, and all views and the adapter
        // are created there, so it is called by hand.
        onFinishInflate();
    }

    public BottomSheet(Context context, AttributeSet attrs){
        this(context, attrs, R.attr.bottomSheetStyle);
    }

    public BottomSheet(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        // Kept for onFinishInflate, the remove dialog and the toast, which all run after
        // construction.
        this.context = context;

        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.widget_bottom_sheet, this, true);
        }
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();

        // Obtain layout views
        imageViewCamera = findViewById(R.id.bottom_sheet_image_button_camera);
        imageViewGallery = findViewById(R.id.bottom_sheet_image_button_gallery);
        imageViewPhotosVisibility = findViewById(R.id.bottom_sheet_image_button_photos_visibility);
        recyclerViewPhotos = findViewById(R.id.bottom_sheet_recyclerview_photos);

        // Uri manager (for getting or having access to the image uri from intents)
        pictureIntentManager = new PictureIntentManager(context);

        // Setup listener
        imageViewCamera.setOnClickListener(this);
        imageViewGallery.setOnClickListener(this);
        imageViewPhotosVisibility.setOnClickListener(this);

        // Setup adapter
        photos = new ArrayList<>();
        imageGallery = new ImageGallery(context);
        imageGallery.setOnGalleryChangeListener(this);
        adapter = new PhotoAdapter(getContext(), photos);
        adapter.setOnPhotoClickListener(new OnPhotoClickListener() {
            @Override
            public void onLongClick(final int position) {
                // Removal waits for the user to confirm; the position captured at long-press time
                // is the one removed, and the negative button is given no action.
                new SimpleActionDialog.Builder(context)
                        .setMessage(R.string.bottom_sheet_dialog_remove_photo_message)
                        .setPrimaryAction(R.string.dialog_button_yes, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                unattach(position);
                            }
                        })
                        .setSecondaryAction(R.string.dialog_button_no, null)
                        .show();
            }

            @Override
            public void onClick(int position) {
                // Opens the gallery over the whole list at the tapped index; deletions made there
                // come back through onDeleteImage.
                imageGallery.show(photos, position);
            }
        });

        // Setup recycler view
        recyclerViewPhotos.setHasFixedSize((true));
        recyclerViewPhotos.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewPhotos.setItemAnimator(new DefaultItemAnimator());
        recyclerViewPhotos.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // The toggle opens the strip only if the internal list still exists, is hidden and holds
        // at least one photo; in every other case it closes it.
        if(view.getId() == imageViewPhotosVisibility.getId()) {
            setAttachmentVisible(recyclerViewPhotos != null && recyclerViewPhotos.getVisibility() != View.VISIBLE && photos.size() > 0);
        } else {
            // The limit is checked before picking: with maxPhotos 3 and three photos attached,
            // both the camera and the gallery button only show the message.
            if(getAll().size() >= maxPhotos && maxPhotos != 0) {
                showMaxPhotosMessage();
            } else if (view.getId() == imageViewCamera.getId()) {
                pictureIntentManager.pickImageFromCamera();
            } else if (view.getId() == imageViewGallery.getId()) {
                pictureIntentManager.pickImageFromGallery();
            }
        }
    }

    public void setOnPhotoListChangeListener(OnPhotoListChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets an external recycler view image
     * @param recyclerViewParent The external recycler view
     */
    public void setRecyclerViewImage(RecyclerView recyclerViewParent) {
        // Must follow onFinishInflate, which creates the adapter; the internal list is detached
        // and dropped and the toggle hidden, because the external list now shows the same adapter.
        this.recyclerViewParent = recyclerViewParent;
        this.recyclerViewParent.setAdapter(adapter);
        recyclerViewPhotos.setAdapter(null);
        recyclerViewPhotos = null;
        imageViewPhotosVisibility.setVisibility(GONE);
    }

    /**
     * Return the maximum number of photos allowed
     * @return max photos allowed
     */
    public int getMaxPhotos() {
        return maxPhotos;
    }

    /**
     * Set the maximum number of photos allowed
     * @param max max photos allowed
     */
    public void setMaxPhotos(int max) {
        this.maxPhotos = max;
    }

    /**
     * @param data The intent containing the results from the creation/selection of a photo
     * @return The photo uri results, limited to the maximum of allowed photos
     */
    public List<String> decodeData(Intent data) {
        // Only trims the result; nothing is attached here, so the caller still has to call attach
        // for each returned path.
        List<String> photos = pictureIntentManager.decodeData(data);
        // Example with maxPhotos 5 and 3 attached: 4 decoded paths give 3 + 4 ≥ 5, the loop keeps
        // 2, and since 2 < 4 the message shows and 2 are returned; 2 decoded paths also enter
        // here, but all are kept, so there is no message and the list is returned unchanged.
        if(maxPhotos > 0 && getAll().size() + photos.size() >= maxPhotos) {
            // Exceeds the max photos
            // Decrease photos
            List<String> photosFiltered = new ArrayList<>();
            int i = 0;
            // getAll() does not grow during the loop, so the count is the attached photos plus the
            // kept ones.
            while(getAll().size() + photosFiltered.size() < maxPhotos && i < photos.size()) {
                photosFiltered.add(photos.get(i));
                i++;
            }
            if(photosFiltered.size() < photos.size()) {
                // Photos exceeded the maximum of allowed photos
                showMaxPhotosMessage();
                photos = photosFiltered;
            }
        }
        return photos;
    }

    /**
     * Shows the max photos allowed message
     */
    private void showMaxPhotosMessage() {
        // MAX_PHOTOS is replaced before PHOTOS because PHOTOS is contained in MAX_PHOTOS, and the
        // reverse order would split that token; a limit of 1 or lower picks the singular word.
        String message = context.getString(R.string.picture_intent_max_photos_message)
                .replace(MAX_PHOTOS, String.valueOf(maxPhotos))
                .replace(PHOTOS,
                        maxPhotos > 1 ? context.getString(R.string.picture_intent_max_photos_message_plural) : context.getString(R.string.picture_intent_max_photos_message_singular));
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void attach(String path) {
        // The listener hears of the change after the adapter, and then the strip opens even if the
        // user had collapsed it.
        photos.add(path);
        adapter.notifyDataSetChanged();

        if(listener != null)
            listener.onListChanged();

        // Set the files attachment visible
        setAttachmentVisible(true);
    }

    public void unattach(int position) {
        // position must be a valid index into photos, or List.remove throws
        // IndexOutOfBoundsException; the strip collapses when the last photo is removed.
        photos.remove(position);
        adapter.notifyDataSetChanged();

        if(listener != null)
            listener.onListChanged();

        setAttachmentVisible(photos.size() > 0);
    }

    public void clear() {
        // Unlike attach and unattach, this makes no OnPhotoListChangeListener callback.
        photos.clear();
        adapter.notifyDataSetChanged();

        // Set the files attachment invisible
        setAttachmentVisible(false);
    }

    private void setAttachmentVisible(boolean b) {
        // If there's no an external recycler view
        if(recyclerViewParent == null) {
            // recyclerViewPhotos is non-null here, because setRecyclerViewImage sets
            // recyclerViewParent in the same call that nulls it; the icon is the drop-down arrow
            // while the strip is shown and the drop-up arrow while it is hidden.
            recyclerViewPhotos.setVisibility(b ? VISIBLE: GONE);
            imageViewPhotosVisibility.setImageDrawable(
                    b ? context.getDrawable(R.drawable.ic_arrow_drop_down_18dp) :
                            context.getDrawable(R.drawable.ic_arrow_drop_up_18dp));
        }
    }

    /**
     * @return photos
     */
    public List<String> getAll() {
        // Returns the live list itself, so changes made through it skip the adapter notification
        // and the listener.
        return photos;
    }

    /**
     * Set the enabled state of this view
     * @param enabled True if this view is enabled, false otherwise
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Only the pick buttons and the internal list change state; the visibility toggle and any
        // external list keep theirs.
        imageViewCamera.setEnabled(enabled);
        imageViewGallery.setEnabled(enabled);
        // The internal recycler view is released when an external one is set
        if(recyclerViewPhotos != null) {
            recyclerViewPhotos.setEnabled(enabled);
        }
    }

    @Override
    public void onDeleteImage(int position) {
        // Deletion from ImageGallery goes through unattach, so the list, adapter, listener and
        // strip visibility stay in step.
        unattach(position);
    }

    /**
     * Shows each path as a rounded, center-cropped thumbnail, reading straight from the list given
     * to its constructor, so the owner must call notifyDataSetChanged after changing it.
     */
    public static class PhotoAdapter extends android.support.v7.widget.RecyclerView.Adapter<PhotoAdapter.ViewHolder> {
        private List<String> photos;
        private OnPhotoClickListener onPhotoClickListener;
        private Context context;

        public class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
            ImageView imageView;
            /**
             * Copied from the adapter on each bind, so a holder reports to the listener the
             * adapter held at its last bind.
             */
            OnPhotoClickListener onPhotoClickListener;

            public ViewHolder(ImageView itemView) {
                super(itemView);
                // The horizontal padding forms the gap between thumbnails in the row.
                int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_xxsmall);
                imageView = itemView;
                imageView.setPadding(margin, 0, margin, 0);
                imageView.setAdjustViewBounds(true);
                imageView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Returning true only when a listener handled it consumes the long press,
                        // so the platform does not also deliver a click.
                        if(onPhotoClickListener != null) {
                            // getAdapterPosition gives the item's current place in the list rather
                            // than its place at bind time.
                            onPhotoClickListener.onLongClick(getAdapterPosition());
                            return true;
                        }
                        return false;
                    }
                });
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(onPhotoClickListener != null) {
                            onPhotoClickListener.onClick(getAdapterPosition());
                        }
                    }
                });
            }

            void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
                this.onPhotoClickListener = onPhotoClickListener;
            }
        }

        public PhotoAdapter(Context context, List<String> photos){
            this.context = context;
            this.photos = photos;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            return new ViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Each thumbnail is decoded at view_size by view_size pixels, center-cropped first and
            // then given rounded corners of the radius dimension.
            int size = context.getResources().getDimensionPixelSize(R.dimen.view_size);
            RequestOptions requestOptions = new RequestOptions()
                    .override(size, size)
                    .transforms(new CenterCrop(), new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.radius)))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false);

            // A request at 10% of the size loads first, and the full bitmap cross-fades in over
            // it.
            Glide.with(context)
                    .asBitmap()
                    .load(photos.get(position))
                    .thumbnail(0.1f)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .apply(requestOptions)
                    .into(holder.imageView).waitForLayout();

            // Holders get the listener again on every bind, because the adapter's setter only
            // stores it and does not reach existing holders.
            holder.setOnPhotoClickListener(onPhotoClickListener);
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
            this.onPhotoClickListener = onPhotoClickListener;
        }
    }

    public interface OnPhotoListChangeListener {
        void onListChanged();
    }

    public interface OnPhotoClickListener {
        void onLongClick(int position);
        void onClick(int position);
    }
}
