package br.com.selrelor.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

/**
 * Snaps a RecyclerView with a LinearLayoutManager so that, when scrolling settles, an item lines
 * up with the list's start (Gravity.TOP, START or LEFT) or end (Gravity.BOTTOM, END or RIGHT)
 * instead of its centre.
 */
public class GravitySnapHelper extends LinearSnapHelper {

    private final boolean snapToStart;
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    public GravitySnapHelper(int gravity) {
        this.snapToStart = gravity == Gravity.TOP || gravity == Gravity.START || gravity == Gravity.LEFT;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];

        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToSnap(targetView, getHorizontalHelper(layoutManager));
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToSnap(targetView, getVerticalHelper(layoutManager));
        }

        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.findSnapView(layoutManager);
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        OrientationHelper helper = layoutManager.canScrollHorizontally()
                ? getHorizontalHelper(layoutManager) : getVerticalHelper(layoutManager);

        return snapToStart ? findStartView(linearLayoutManager, helper) : findEndView(linearLayoutManager, helper);
    }

    private int distanceToSnap(View targetView, OrientationHelper helper) {
        if (snapToStart) {
            return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
    }

    /**
     * The first visible item while at least half of it shows, otherwise the one after it. None
     * once the list is scrolled to its end, so the last items stay where they are.
     */
    private View findStartView(LinearLayoutManager layoutManager, OrientationHelper helper) {
        int first = layoutManager.findFirstVisibleItemPosition();

        if (first == RecyclerView.NO_POSITION
                || layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            return null;
        }

        View child = layoutManager.findViewByPosition(first);
        int visible = helper.getDecoratedEnd(child) - helper.getStartAfterPadding();

        if (visible > 0 && visible >= helper.getDecoratedMeasurement(child) / 2) {
            return child;
        }
        return layoutManager.findViewByPosition(first + 1);
    }

    /**
     * The mirror of findStartView: the last visible item while at least half of it shows,
     * otherwise the one before it; none once the list is scrolled to its start.
     */
    private View findEndView(LinearLayoutManager layoutManager, OrientationHelper helper) {
        int last = layoutManager.findLastVisibleItemPosition();

        if (last == RecyclerView.NO_POSITION || layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            return null;
        }

        View child = layoutManager.findViewByPosition(last);
        int visible = helper.getEndAfterPadding() - helper.getDecoratedStart(child);

        if (visible > 0 && visible >= helper.getDecoratedMeasurement(child) / 2) {
            return child;
        }
        return layoutManager.findViewByPosition(last - 1);
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

}
