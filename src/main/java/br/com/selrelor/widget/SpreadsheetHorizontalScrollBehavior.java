/*
 * A CoordinatorLayout behavior that makes a HorizontalScrollView take over the horizontal part of
 * every nested scroll and fling, so it scrolls in step with the view that started them.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class SpreadsheetHorizontalScrollBehavior extends CoordinatorLayout.Behavior<HorizontalScrollView> {

    public SpreadsheetHorizontalScrollBehavior() {
        super();
    }

    public SpreadsheetHorizontalScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, HorizontalScrollView child, View dependency) {
        return dependency instanceof HorizontalScrollView;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull HorizontalScrollView child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Reporting all of dx as consumed leaves the target no horizontal distance, while the
        // vertical part is left to it.
        consumed[0] = dx;
        child.scrollBy(dx, 0);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull HorizontalScrollView child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        // Accepts nested scrolls on any axis and of any type, so the pre-scroll and pre-fling
        // callbacks follow for each of them.
        return true;
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull HorizontalScrollView child, @NonNull View target, float velocityX, float velocityY) {
        child.fling((int)velocityX);
        // A purely horizontal fling is consumed; otherwise the target keeps its vertical fling.
        return velocityY == 0;
    }
}
