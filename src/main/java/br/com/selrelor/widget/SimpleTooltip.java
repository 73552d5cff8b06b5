/*
 * A tooltip with a title, a message and a leading icon, built on Tooltip. The constructor passes a
 * layout to setView, and the callback that runs once it is inflated grabs the title and message
 * views and sets the default info icon. Every setter returns the tooltip so calls can be chained,
 * and each depends on the views found in that callback.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import br.com.selrelor.R;

public class SimpleTooltip extends Tooltip {

    private TextView textViewTitle;
    private TextView textViewMessage;

    public SimpleTooltip(Context context) {
        this(context, null);
    }

    public SimpleTooltip(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SimpleTooltip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The text views are assigned only in this callback, so the setters below work only after
        // the layout has been inflated.
        setView(R.layout.widget_simple_tooltip, new TooltipListener() {
            @Override
            public void onViewInflated(View view) {
                textViewTitle = (TextView) view.findViewById(R.id.simple_tooltip_textview_title);
                textViewMessage = (TextView) view.findViewById(R.id.simple_tooltip_textview_message);
                setIcon(R.drawable.ic_info_10dp);
            }
        });
    }

    public SimpleTooltip setTitle(@StringRes int resId) {
        return setTitle(getContext().getString(resId));
    }

    public SimpleTooltip setTitle(String title) {
        textViewTitle.setText(title);
        return this;
    }

    public SimpleTooltip setMessage(@StringRes int resId) {
        return setMessage(getContext().getString(resId));
    }

    public SimpleTooltip setMessage(String message) {
        textViewMessage.setText(message);
        return this;
    }

    public SimpleTooltip setIcon(@DrawableRes int resId) {
        return setIcon(ContextCompat.getDrawable(getContext(), resId));
    }

    public SimpleTooltip setIcon(Drawable drawable) {
        if (drawable != null) {
            // mutate keeps the white tint from changing the shared drawable state that other users
            // of the same resource see.
            drawable.mutate().setColorFilter(
                    new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.white_primary),
                            PorterDuff.Mode.SRC_IN));
        }

        // The icon goes at the start of the title, on the left in left-to-right layouts, sized to
        // its intrinsic bounds; passing null removes it.
        textViewTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);

        return this;
    }
}
