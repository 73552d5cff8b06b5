/*
 * Hides a floating action menu while content scrolls one way in a CoordinatorLayout and shows it
 * again when scrolling reverses. At the start of each vertical nested scroll it takes a threshold
 * from the menu's first child. It then adds up consumed vertical scroll in the current direction,
 * resetting when the direction flips. It hides the menu once the total passes the threshold and
 * shows it once the total goes negative, and the total is cleared when the scroll stops.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

public class FloatingActionMenuBehavior extends CoordinatorLayout.Behavior<FloatingActionMenu> {

    /**
     * threshold is recomputed at each scroll start. accumulator holds the consumed vertical scroll
     * since the last change of direction or stop.
     */
    private int threshold = 0;
    private int accumulator = 0;

    public FloatingActionMenuBehavior() {
        super();
    }

    public FloatingActionMenuBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull FloatingActionMenu child, @NonNull View directTargetChild,
                                       @NonNull View target, int axes, int type) {
        // One eighth of the first child's height, rounded down by integer division; for example, a
        // 56 px button gives 7 px.
        threshold = child.getChildAt(0).getHeight() / 8;
        // The scroll is accepted when the axes are exactly vertical; in all other cases the
        // superclass decides.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL ||
                super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                  @NonNull FloatingActionMenu child, @NonNull View target, int dx, int dy,
                                  @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Re-dispatches the pre-scroll deltas from the target as a nested scroll, passing dx and
        // dy as the consumed amounts. This lets onNestedScroll count movement that happens in the
        // pre-scroll phase.
        target.dispatchNestedScroll(dx, dy, consumed[0], consumed[1], null);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                               @NonNull FloatingActionMenu child, @NonNull View target, int dxConsumed,
                               int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // A negative product means the new delta runs against the stored total. For example, a
        // total of 20 followed by -3 gives -60, so the total is reset before the new delta is
        // added.
        if ((accumulator * dyConsumed) < 0) {
            accumulator = 0;
        }
        accumulator += dyConsumed;
        // Scrolling down past the threshold hides the menu, and any upward scroll that makes the
        // total negative shows it. The hidden-state checks keep the animation from being replayed
        // on every event.
        if (accumulator > threshold && !child.isMenuButtonHidden()) {
            child.hideMenuButton(true);
        } else if (accumulator < 0 && child.isMenuButtonHidden()) {
            child.showMenuButton(true);
        }
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionMenu child, @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        // Each scroll gesture starts counting from zero.
        accumulator = 0;
    }
}
