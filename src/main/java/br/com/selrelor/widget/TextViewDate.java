/*
 * A compound widget that shows an optional date label and an optional time label side by side in a
 * horizontal LinearLayout inflated from widget_textview_date. The three-argument constructor reads
 * both texts and the text appearance, color and size from XML, filling in defaults. It then finds
 * the two TextViews and applies each value through the public setters. Every setter except the two
 * text setters acts on both labels at once, and setting the color also tints each label's start
 * drawable to match.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.annotation.StyleRes;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.util.DimensUtils;

public class TextViewDate extends LinearLayout {
    private TextView textViewDate;
    private TextView textViewTime;

    public TextViewDate(Context context) {
        this(context, null);
        // Runs the inflation-finished hook by hand, because nothing inflates this instance from
        // XML.
        onFinishInflate();
    }

    public TextViewDate(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TextViewDate(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Values come from attrs and the theme only; no defStyleAttr is passed here, so a default
        // style does not feed them.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TextViewDate);
        String dateText;
        String timeText;
        int   textAppearance;
        int   textColor;
        int   textSize;

        try {
            dateText = attributes.getString(R.styleable.TextViewDate_dateText);
            timeText = attributes.getString(R.styleable.TextViewDate_timeText);
            // The defaults are the TextAppearance_AppTheme_Small style, the text_secondary color
            // and 12sp converted to pixels.
            textAppearance = attributes.getResourceId(R.styleable.TextViewDate_android_textAppearance, R.style.TextAppearance_AppTheme_Small);
            textColor = attributes.getColor(R.styleable.TextViewDate_android_textColor, ResourcesCompat.getColor(getResources(), R.color.text_secondary, null));
            textSize = attributes.getDimensionPixelSize(R.styleable.TextViewDate_android_textSize, (int) DimensUtils.spToPx(context, 12));
        } finally {
            // Recycled in finally so the TypedArray is returned even if one of the reads throws.
            attributes.recycle();
        }

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            inflater.inflate(R.layout.widget_textview_date, this, true);
        }

        // Both ids must exist in widget_textview_date, because every setter below dereferences
        // these fields.
        this.textViewDate = (TextView) findViewById(R.id.textview_date);
        this.textViewTime = (TextView) findViewById(R.id.textview_time);

        setOrientation(HORIZONTAL);
        setDateText(dateText);
        setTimeText(timeText);
        // The appearance is applied before the color and size, because a text appearance style can
        // carry its own color and size; the explicit values set next override them.
        setTextAppearance(textAppearance);
        setTextColor(textColor);
        setTextSize(textSize);
    }

    /**
     * A null text hides the label with GONE, so it takes no room in the row. Any non-null text,
     * even an empty one, makes the label visible again.
     */
    public void setDateText(String dateText) {
        if (dateText == null) {
            this.textViewDate.setVisibility(GONE);
        } else {
            this.textViewDate.setVisibility(VISIBLE);
            this.textViewDate.setText(dateText);
        }
    }

    public void setTimeText(String timeText) {
        if (timeText == null) {
            this.textViewTime.setVisibility(GONE);
        } else {
            this.textViewTime.setVisibility(VISIBLE);
            this.textViewTime.setText(timeText);
        }
    }

    public void setTextAppearance(@StyleRes int textAppearance) {
        // Below API 23 only the deprecated Context overload exists; from API 23 on, the
        // single-argument form is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.textViewDate.setTextAppearance(getContext(), textAppearance);
            this.textViewTime.setTextAppearance(getContext(), textAppearance);
        } else {
            this.textViewDate.setTextAppearance(textAppearance);
            this.textViewTime.setTextAppearance(textAppearance);
        }
    }

    /**
     * The same color is used for the text and to tint each label's start icon, so icon and text
     * always match.
     */
    public void setTextColor(@ColorInt int textColor) {
        this.textViewDate.setTextColor(textColor);
        this.textViewTime.setTextColor(textColor);

        setStartDrawableTint(this.textViewDate, textColor);
        setStartDrawableTint(this.textViewTime, textColor);
    }

    /**
     * The size is taken as raw pixels, so a caller holding sp or dp must convert it first, as the
     * constructor's 12sp default does.
     */
    public void setTextSize(@Px int textSize) {
        this.textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.textViewTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void setStartDrawableTint(TextView textView, @ColorInt int textColor) {
        // Slot 0 of the relative compound drawables is the start drawable, so each label needs one
        // set in the layout. Calling mutate makes tinting this label's copy leave other users of
        // the same resource unchanged.
        Drawable startDrawable = textView.getCompoundDrawablesRelative()[0].mutate();
        DrawableCompat.setTint(startDrawable, textColor);
        // Only the start drawable is set back, so any top, end or bottom drawable on the label is
        // cleared.
        textView.setCompoundDrawablesRelative(startDrawable, null, null, null);
    }
}
