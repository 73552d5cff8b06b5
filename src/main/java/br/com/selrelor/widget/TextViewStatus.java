/*
 * A text view that shows a status as a label preceded by a small circle tinted to a given color.
 * The constructor sets the gap between the circle and the text. The string-resource overload of
 * setStatus resolves the text and delegates to the String overload.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import br.com.selrelor.R;

public class TextViewStatus extends AppCompatTextView {
    public TextViewStatus(Context context) {
        this(context, null);
    }

    public TextViewStatus(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewStatus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The space between the circle and the text is the margin_xxsmall dimension.
        setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.margin_xxsmall));
    }

    public void setStatus(int color, @StringRes int textId) {
        setStatus(color, getResources().getString(textId));
    }

    public void setStatus(int color, String text) {
        // A new circle drawable is loaded on every call. It is mutated before tinting so the color
        // does not leak into other users of the same resource.
        final Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_circle_black_8dp);

        DrawableCompat.setTint(drawable.mutate(), color);

        // Intrinsic bounds give the circle its natural size, placed at the start of the text.
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        setText(text);
    }
}
