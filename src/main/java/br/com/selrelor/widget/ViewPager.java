/*
 * A ViewPager whose swiping can be turned off and whose height is fitted to its tallest child. On
 * tablets it ignores automatic child focus requests. requestManualChildFocus passes focus requests
 * through on demand and remembers the last focused view. unfocusFocusedView later clears that
 * view's focus and hides the keyboard.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.selrelor.R;

public class ViewPager extends android.support.v4.view.ViewPager {
    /**
     * Read from the swipeable XML attribute, defaulting to true when the attribute is absent.
     */
    private boolean swipeable;
    /**
     * The view last focused through requestManualChildFocus, or null once unfocusFocusedView has
     * run.
     */
    private View prevFocuesdView;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewPager);
        try {
            this.swipeable = typedArray.getBoolean(R.styleable.ViewPager_swipeable, true);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While swiping is off, the pager neither consumes touches nor intercepts them, so drags
        // never turn pages but children still receive their own touches.
        return this.swipeable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.swipeable && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each attached child is measured at the given width with an unspecified height, and the
        // pager then takes exactly the tallest height. Children of 120 and 300 px give an exact
        // 300.
        int wMaxHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            item.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int itemHeight = item.getMeasuredHeight();

            if (itemHeight > wMaxHeight) {
                wMaxHeight = itemHeight;
            }
        }

        // With no children, or only zero-height ones, the incoming height spec is kept.
        if (wMaxHeight != 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(wMaxHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public boolean isSwipeable() {
        return this.swipeable;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // On tablet resources, focus requests from children are dropped here, so the base
        // ViewPager handling does not run.
        if (!getContext().getResources().getBoolean(R.bool.isTablet)) {
            super.requestChildFocus(child, focused);
        }
    }

    public void requestManualChildFocus(View child, View focused) {
        // For a new non-null view, the previous view's focus is cleared, the request is forwarded
        // and the view is remembered.
        if (this.prevFocuesdView != focused) {

            if (this.prevFocuesdView != null) {
                this.prevFocuesdView.clearFocus();
            }

            super.requestChildFocus(child, focused);
            this.prevFocuesdView = focused;
        } else {
            // Asking again for the view already held clears it and hides the keyboard first. The
            // recursive call then takes the first branch, because the tracked view is now null.
            unfocusFocusedView();
            requestManualChildFocus(child, focused);
        }
    }

    public void unfocusFocusedView() {
        // The last focused view may be of any view type, not only an EditText.
        final View focusedView = this.prevFocuesdView;

        if (focusedView != null) {
            focusedView.clearFocus();
            // The keyboard is hidden using the window token of the view that was focused.
            final InputMethodManager im = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                im.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }

        if (this.prevFocuesdView != null) {
            this.prevFocuesdView.clearFocus();
        }

        // Resetting the tracker makes the next manual request count as a new view.
        this.prevFocuesdView = null;
    }
}
