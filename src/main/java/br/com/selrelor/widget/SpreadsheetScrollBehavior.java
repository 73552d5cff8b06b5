/*
 * Watches nested scrolls on a NestedScrollView for debugging. The axes given when a scroll starts
 * are kept, and each later scroll step logs the consumed distance on that axis under the
 * "Spreadsheet" tag. Every callback still passes its arguments on to the default implementation.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Records the axis of the current nested scroll and logs consumed distances; touch interception is
 * left to the default behavior.
 */
public class SpreadsheetScrollBehavior extends CoordinatorLayout.Behavior<NestedScrollView> {

    /**
     * Axes flag of the most recent nested scroll start; each new start overwrites it.
     */
    private int axes;

    public SpreadsheetScrollBehavior() {
        super();
    }

    public SpreadsheetScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull NestedScrollView child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        axes = nestedScrollAxes;
        // The default behavior makes the accept decision; this method only records the axes first.
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull NestedScrollView child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Only an exact single-axis match logs. A scroll started with both the vertical and the
        // horizontal bit set logs nothing.
        if (axes == ViewCompat.SCROLL_AXIS_VERTICAL) Log.d("Spreadsheet", "dyConsumed = "+dyConsumed);
        else if (axes == ViewCompat.SCROLL_AXIS_HORIZONTAL) Log.d("Spreadsheet", "dxConsumed = " + dxConsumed);
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, NestedScrollView child, MotionEvent ev) {
        // Deferring to the default leaves touches on this child to the child's own handling.
        return super.onInterceptTouchEvent(parent, child, ev);
    }
}
