/*
 * Wraps a center-cropped ImageView that fills a CardView, and remembers the android:src resource
 * as its default image. Every setImage overload ends in the ImageView: RESOURCE_NULL and a null
 * Bitmap clear it, and resetImage goes back to the default.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.selrelor.R;

public class CardImageView extends CardView {

    /**
     * Sentinel meaning no resource. It stands for a missing android:src, and setImage(int) accepts
     * it to clear the image.
     */
    public static final int RESOURCE_NULL = -1;

    private ImageView imageView;

    private int defaultResId;

    public CardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CardImageView);

        try {
            defaultResId = typedArray.getResourceId(R.styleable.CardImageView_android_src, RESOURCE_NULL);
        } finally {
            typedArray.recycle();
        }

        imageView = new ImageView(getContext());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The default is applied before the ImageView is added, so the card shows it from the
        // start.
        setImage(defaultResId);

        addView(imageView);
    }

    public void setImage(int resId) {
        if (resId == RESOURCE_NULL) {
            setImage((Drawable) null);
        } else {
            imageView.setImageResource(resId);
        }
    }

    public void setImage(Bitmap bm) {
        if (bm == null) {
            setImage((Drawable) null);
        } else {
            imageView.setImageBitmap(bm);
        }
    }

    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    /**
     * Shows the android:src image again, or clears the image when none was given.
     */
    public void resetImage() {
        setImage(defaultResId);
    }

}
