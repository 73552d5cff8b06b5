/*
 * Wraps a view, or an inflated layout, in a PopupWindow and shows it as a drop-down below an
 * anchor view. Each setView overload funnels into setView(View, int, int), which replaces the
 * stored popup. The width defaults to WIDTH passed through DimensUtils.toPx, and the height wraps
 * its content. Both show methods do nothing until some setView call has created the popup.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import br.com.selrelor.R;
import br.com.selrelor.util.DimensUtils;

public class Tooltip extends RelativeLayout {
    /**
     * Passed through DimensUtils.toPx before use as the popup width.
     */
    public static final int WIDTH = 256;
    public static final int HEIGHT = LayoutParams.WRAP_CONTENT;

    private PopupWindow popup;

    public interface TooltipListener {
        void onViewInflated(View view);
    }

    public Tooltip(Context context) {
        this(context, null);
    }

    public Tooltip(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public Tooltip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The widget wraps its content and keeps margin_small of padding on its left and right,
        // which surround any layout inflated into it.
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        int margins = (int) getResources().getDimension(R.dimen.margin_small);
        setPadding(margins, 0, margins, 0);
    }

    public void setView(@LayoutRes int layout) {
        setView(layout, null);
    }

    public Tooltip setView(@LayoutRes int layout, TooltipListener listener) {
        return setView(layout, (int) DimensUtils.toPx(getContext(), WIDTH), HEIGHT, listener);
    }

    public Tooltip setView(@LayoutRes int layout, int width, int height, TooltipListener listener) {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = null;
        if (inflater != null) {
            // With attachToRoot true, inflate returns the root, so view is this Tooltip holding
            // the inflated layout as its child, padding included, and that is what the popup
            // shows.
            view = inflater.inflate(layout, this, true);

            if (view != null) {
                setView(view, width, height);
            }
        }

        // The listener is called even when no inflater was available, and then it receives null.
        if (listener != null) {
            listener.onViewInflated(view);
        }

        return this;
    }

    public Tooltip setView(@NonNull View view) {
        return setView(view, (int) DimensUtils.toPx(getContext(), WIDTH), HEIGHT);
    }

    public Tooltip setView(@NonNull View view, int width, int height) {
        // The last argument makes the popup focusable. Each call builds a new PopupWindow in place
        // of the stored one.
        this.popup = new PopupWindow(view, width, height, true);
        // Gives the popup a non-null background, which PopupWindow needs on older platforms for
        // outside touches to dismiss it.
        this.popup.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
        this.popup.setOutsideTouchable(true);

        return this;
    }

    public void show(View anchor) {
        if (this.popup != null) {
            this.popup.showAsDropDown(anchor);
        }
    }

    public void show(View anchor, int xOffset, int yOffset, int gravity) {
        if (this.popup != null) {
            this.popup.showAsDropDown(anchor, xOffset, yOffset, gravity);
        }
    }
}
