/*
 * A tab view made of an icon and a title, inflated from the widget_tab layout and centered in a
 * horizontal row. The constructor reads the icon, title, text color and alpha from attributes and
 * inflates the layout. onFinishInflate then finds the two child views and applies the stored
 * values, so any setter that touches those views needs it to have run. The static build method
 * makes one tab per entry of an icon array and a title array.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selrelor.R;

import java.util.ArrayList;
import java.util.List;

public class Tab extends LinearLayout {

    public static final int RESOURCE_NULL = -1;

    /**
     * Default alpha when the attribute is absent, so a tab starts dimmed unless its layout sets a
     * higher alpha.
     */
    public static final float MIN_ALPHA = 0.3f;

    private String title;
    /**
     * Icon resource from android:src, or RESOURCE_NULL when absent; onFinishInflate applies it.
     */
    private int iconResId;
    private int textColor;

    private ImageView imageViewIcon;
    private TextView textViewTitle;

    public Tab(Context context) {
        this(context, null);
        // A tab built in code has no inflation pass, so onFinishInflate is called here to bind the
        // views and apply the icon and title.
        onFinishInflate();
    }

    public Tab(Context context, AttributeSet attrs) {
        this(context, attrs, RESOURCE_NULL);
    }

    public Tab(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        float alpha;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Tab);
        try {
            alpha  = a.getFloat(R.styleable.Tab_android_alpha, MIN_ALPHA);

            iconResId = a.getResourceId(R.styleable.Tab_android_src, RESOURCE_NULL);
            title     = a.getString(R.styleable.Tab_android_text);
            textColor = a.getColor(R.styleable.Tab_android_textColor,
                        ContextCompat.getColor(context, R.color.primary));
        } finally {
            a.recycle();
        }

        // The layout is attached to this view, so its icon and title views become children that
        // onFinishInflate finds by id.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.widget_tab, this, true);
        }

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setAlpha(alpha);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        imageViewIcon = (ImageView) findViewById(R.id.tab_imageview_icon);
        textViewTitle = (TextView) findViewById(R.id.tab_textview_title);

        // Text color from attributes, defaulting to the primary color.
        textViewTitle.setTextColor(textColor);

        setIcon(iconResId);
        setTitle(title);
    }

    public void setIcon(@DrawableRes int drawableResid) {
        // -1 matches RESOURCE_NULL and clears the icon instead of loading a resource.
        if (drawableResid == -1) {
            imageViewIcon.setImageDrawable(null);
        } else {
            imageViewIcon.setImageResource(drawableResid);
        }
    }

    public Drawable getIcon() {
        return imageViewIcon.getDrawable();
    }

    public void setTitle(String title) {
        textViewTitle.setText(title);
        // The title also serves as the icon's content description for accessibility.
        imageViewIcon.setContentDescription(title);
    }

    public void setTextColor(@ColorInt int color) {
        textViewTitle.setTextColor(color);
    }

    public void setTextAppearance(int resid) {
        // The one-argument setTextAppearance exists only from API 23; older versions use the form
        // that takes a context.
        if (Build.VERSION.SDK_INT >= 23) {
            textViewTitle.setTextAppearance(resid);
        } else {
            //noinspection deprecation
            textViewTitle.setTextAppearance(getContext(), resid);
        }
    }

    public void setTitleAllCaps(boolean allCaps) {
        textViewTitle.setAllCaps(allCaps);
    }

    public String getTitle() {
        // Reads back the text on screen, so it reflects the latest setTitle.
        return textViewTitle.getText().toString();
    }

    public static List<Tab> build(Context context, @ArrayRes int iconsResId,
                                                   @ArrayRes int titlesResId) {
        List<Tab> tabs = new ArrayList<>();
        TypedArray typedArrayIcons = context.getResources().obtainTypedArray(iconsResId);
        String[] arrayTitles = context.getResources().getStringArray(titlesResId);
        // Runs to the longer of the two arrays: three icons and two titles give three tabs, and
        // the third has only an icon. A missing icon id becomes -1, which clears the icon.
        for (int i = 0; i < typedArrayIcons.length() || i < arrayTitles.length; i++) {
            Tab tab = new Tab(context);
            if (i < typedArrayIcons.length()) tab.setIcon(typedArrayIcons.getResourceId(i, -1));
            if (i < arrayTitles.length) tab.setTitle(arrayTitles[i]);
            tabs.add(tab);
        }
        // Recycled once every resource id has been read.
        typedArrayIcons.recycle();
        return tabs;
    }
}
