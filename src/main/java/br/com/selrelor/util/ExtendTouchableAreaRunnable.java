package br.com.selrelor.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Enlarges the touchable area of views beyond their bounds. Run it after layout (see
 * {@link ViewUtils#extendTouchableArea}): each view gets a TouchDelegate on its parent covering its
 * bounds grown by the given padding. Views sharing a parent share one delegate there.
 */
public class ExtendTouchableAreaRunnable implements Runnable {

    private final ViewArea[] areas;

    public ExtendTouchableAreaRunnable(ViewArea... areas) {
        this.areas = areas;
    }

    @Override
    public void run() {
        for (ViewArea area : areas) {
            ViewParent parent = area.view.getParent();
            if (!(parent instanceof View)) continue;

            View parentView = (View) parent;
            Rect bounds = new Rect();
            area.view.getHitRect(bounds);
            bounds.left -= area.padding[0];
            bounds.top -= area.padding[1];
            bounds.right += area.padding[2];
            bounds.bottom += area.padding[3];

            CompositeTouchDelegate delegate;
            TouchDelegate current = parentView.getTouchDelegate();
            if (current instanceof CompositeTouchDelegate) {
                delegate = (CompositeTouchDelegate) current;
            } else {
                delegate = new CompositeTouchDelegate(parentView, current);
                parentView.setTouchDelegate(delegate);
            }
            // Running again for the same view replaces its area instead of adding a second one.
            delegate.delegates.put(area.view, new TouchDelegate(bounds, area.view));
        }
    }

    /**
     * A view and the padding, in pixels, to add to each side of its touchable area.
     */
    public static class ViewArea {

        private final View view;
        private final int[] padding;

        public ViewArea(View view, int padding) {
            this(view, new int[]{padding, padding, padding, padding});
        }

        /**
         * @param padding left, top, right and bottom padding
         */
        public ViewArea(View view, int[] padding) {
            this.view = view;
            this.padding = padding;
        }
    }

    /**
     * A parent holds one TouchDelegate, so this one passes each event to the delegates of all its
     * enlarged children, and to the delegate the parent had before, until one handles it.
     */
    private static class CompositeTouchDelegate extends TouchDelegate {

        private final Map<View, TouchDelegate> delegates = new LinkedHashMap<>();
        private final TouchDelegate previous;

        CompositeTouchDelegate(View parent, TouchDelegate previous) {
            super(new Rect(), parent);
            this.previous = previous;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            for (Map.Entry<View, TouchDelegate> entry : delegates.entrySet()) {
                // A hidden view keeps its entry but takes no touches.
                if (entry.getKey().getVisibility() != View.VISIBLE) continue;
                if (dispatch(entry.getValue(), event)) return true;
            }
            return previous != null && dispatch(previous, event);
        }

        private static boolean dispatch(TouchDelegate delegate, MotionEvent event) {
            // A TouchDelegate moves the event into its view's coordinates, so each gets a copy.
            MotionEvent copy = MotionEvent.obtain(event);
            try {
                return delegate.onTouchEvent(copy);
            } finally {
                copy.recycle();
            }
        }
    }

}
