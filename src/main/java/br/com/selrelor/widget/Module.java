/*
 * A tile view that inflates widget_module into itself. It holds a tinted icon, a title that
 * doubles as the icon's content description, two count badges, and checked and warning markers.
 * The constructor reads src, tint, entryCount, text and drawablePadding from XML attributes into
 * fields. onFinishInflate finds the child views and applies those fields, so the setters work only
 * after it has run. Clicks go to the icon alone.
 */
package br.com.selrelor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.selrelor.R;

public class Module extends RelativeLayout {

    /**
     * Marks "no image"; it is the default when src is absent, and setImage(int) treats it as a
     * clear.
     */
    public static final int RESOURCE_NULL = -1;

    private ImageView imageView;

    private ImageView imageViewChecked;

    private ImageView imageViewWarning;

    private TextView textViewEntries;

    private TextView textViewEntriesAlt;

    private TextView textViewTitle;

    /**
     * Resource id from XML, held until onFinishInflate applies it.
     */
    private int image;

    /**
     * Applied to every drawable passed to setImage; defaults to the app's primary colour.
     */
    private int imageTint;

    private float drawablePadding;

    private String title;

    private int entryCount;

    /**
     * Calls onFinishInflate by hand, because a view built in code is never finished by XML
     * inflation and the child lookups happen there.
     */
    public Module(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public Module(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.moduleStyle);
    }

    public Module(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Module);

        try {
            image = typedArray.getResourceId(R.styleable.Module_android_src, RESOURCE_NULL);
            imageTint = typedArray.getColor(R.styleable.Module_android_tint,
                                            ContextCompat.getColor(context, R.color.primary));

            entryCount = typedArray.getInt(R.styleable.Module_entryCount, 0);
            title = typedArray.getString(R.styleable.Module_android_text);
            drawablePadding = typedArray.getDimension(R.styleable.Module_android_drawablePadding,
                    getResources().getDimension(R.dimen.margin));

        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            typedArray.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Attached to this layout, so the module's children become direct children of this
            // RelativeLayout.
            inflater.inflate(R.layout.widget_module, this, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageView = (ImageView) findViewById(R.id.module_imageview);
        imageViewChecked = (ImageView) findViewById(R.id.module_imageview_checked);
        imageViewWarning = (ImageView) findViewById(R.id.module_imageview_warning);
        textViewEntries = (TextView) findViewById(R.id.module_textview_entries);
        textViewEntriesAlt = (TextView) findViewById(R.id.module_textview_entries_alt);
        textViewTitle = (TextView) findViewById(R.id.module_textview_title);

        setImage(image);
        setEntryCount(entryCount);
        setTitle(title);
        // The padding is cut to whole pixels; for example, 16.5 px becomes 16.
        setDrawablePadding((int) drawablePadding);
    }

    public void setImage(@DrawableRes int imageResourceId) {
        if (imageResourceId == RESOURCE_NULL) {
            setImage((Drawable) null);
        } else {
            setImage(ContextCompat.getDrawable(getContext(), imageResourceId));
        }
    }

    public void setImage(Bitmap image) {
        if (image == null) {
            setImage((Drawable) null);
        } else {
            // Wrapped with this view's resources so the bitmap is scaled for the screen density.
            setImage(new BitmapDrawable(getResources(), image));
        }
    }

    /**
     * The tint goes onto a mutated Drawable, so other uses of the same resource keep their own
     * colour. A null image clears the icon.
     */
    public void setImage(Drawable image) {
        if (image != null) {
            DrawableCompat.setTint(image.mutate(), imageTint);
        }
        imageView.setImageDrawable(image);
    }

    public void setCheckedVisible(boolean visible) {
        imageViewChecked.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setWarningVisible(boolean visible) {
        imageViewWarning.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setEntryCount(int count) {
        setEntryCount(textViewEntries, count);
    }

    public void setEntryCountAlt(int count) {
        setEntryCount(textViewEntriesAlt, count);
    }

    @SuppressLint("SetTextI18n")
    private void setEntryCount(TextView textView, int count) {
        // Zero or a negative count hides the badge.
        if (count <= 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);

            // For example, 42 shows "42" at 14 sp, while 150 shows "99+" at a smaller 10 sp so the
            // longer text fits the badge.
            if (count <= 99) {
                textView.setText(String.valueOf(count));
                textView.setTextSize(14f);
            } else {
                textView.setText("99+");
                textView.setTextSize(10f);
            }
        }
    }

    public void setTitle(@StringRes int textResourceId) {
        textViewTitle.setText(textResourceId);
        // Reads the text back after setting it, so the description is the resolved string rather
        // than the resource id.
        imageView.setContentDescription(textViewTitle.getText());
    }

    public void setTitle(String text) {
        textViewTitle.setText(text);
        imageView.setContentDescription(text);
    }

    public void setDrawablePadding(int drawablePadding) {
        imageView.setPaddingRelative(drawablePadding, drawablePadding, drawablePadding,
                drawablePadding);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }
}
