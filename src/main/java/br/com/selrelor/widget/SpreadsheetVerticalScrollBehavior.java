/*
 * A CoordinatorLayout behavior that makes a NestedScrollView take over the vertical part of every
 * nested scroll and fling, the same pattern the horizontal spreadsheet behavior applies to the
 * other axis.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class SpreadsheetVerticalScrollBehavior extends CoordinatorLayout.Behavior<NestedScrollView> {

    public SpreadsheetVerticalScrollBehavior() {
        super();
    }

    public SpreadsheetVerticalScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, NestedScrollView child, View dependency) {
        return dependency instanceof ScrollView;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull NestedScrollView child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // All of dy is reported as consumed, so the target gets no vertical distance and the child
        // scrolls by it instead.
        consumed[1] = dy;
        child.scrollBy(0, dy);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull NestedScrollView child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        // Accepts every nested scroll whatever its axis or type.
        return true;
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull NestedScrollView child, @NonNull View target, float velocityX, float velocityY) {
        child.fling((int)velocityY);
        // Returning true consumes every fling, so the target never flings itself, even when the
        // fling is purely horizontal and velocityY is zero.
        return true;
    }
}
