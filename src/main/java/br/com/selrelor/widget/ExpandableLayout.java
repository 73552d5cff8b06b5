/*
 * A LinearLayout that opens and closes along its orientation (height when vertical, width when
 * horizontal) between collapsedSize and layoutSize, the children's summed measured size. onMeasure
 * computes layoutSize once per remeasure and, unless the layout starts expanded, shrinks its
 * params to collapsedSize. expand, collapse and toggle run a ValueAnimator that writes each
 * frame's size into the layout params and hands it to updateState, which sets the state and
 * notifies the listener. When draggable, onInterceptTouchEvent claims drags along the orientation,
 * onTouch resizes by the finger's travel, and ACTION_UP finishes the move by animation.
 */
package br.com.selrelor.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IntRange;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import br.com.selrelor.R;

public class ExpandableLayout extends LinearLayout implements View.OnTouchListener {

    /**
     * Animation length in milliseconds when the duration attribute is absent.
     */
    private static final int DEFAULT_DURATION = 150;
    /**
     * Pixels a finger must travel from its down point before a drag is claimed or resizes the
     * layout.
     */
    private static final int MIN_DISTANCE = 32;

    /** Collapsed size */
    private int collapsedSize;

    /** Expand/collapse animation time */
    private int duration;

    /** Current expansion state */
    private int state;

    /** The animator interpolator */
    private TimeInterpolator interpolator;

    /** Measured flag */
    private boolean isMeasured = false;

    /** Default expansion state */
    private boolean defaultExpanded = false;

    /** Flag indicating if there is an active animation */
    private boolean isAnimating = false;

    /** The base size of the layout */
    private int layoutSize = 0;

    /** Touch positions for dragging */
    private float downX = 0.0f;
    private float downY = 0.0f;
    private float lastX = 0.0f;
    private float lastY = 0.0f;

    /** Listener for listen the state changes */
    private OnExpandCollapseListener listener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.expandableLayoutStyle);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * LinearLayout's four-argument constructor exists only from API 21.
     */
    @TargetApi(21)
    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defRes) {
        super(context, attrs, defStyleAttr, defRes);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Falls back to 150 ms, collapsed, 0 px and a linear interpolator. Dragging is on by default;
     * DropdownMenu turns it off.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout, defStyleAttr, 0);
        duration = a.getInteger(R.styleable.ExpandableLayout_duration, DEFAULT_DURATION);
        defaultExpanded = a.getBoolean(R.styleable.ExpandableLayout_expanded, false);
        collapsedSize = a.getDimensionPixelSize(R.styleable.ExpandableLayout_collapsedSize, 0);
        interpolator = InterpolatorManager.getInterpolator(
                a.getInteger(R.styleable.ExpandableLayout_interpolator,
                        InterpolatorManager.LINEAR_INTERPOLATOR));
        state = defaultExpanded ? STATE.EXPANDED : STATE.COLLAPSED;
        a.recycle();

        setFocusable(true);
        setFocusableInTouchMode(true);
        setDraggable(true);
    }

    /**
     * After the normal measurement, sums each child's measured size plus margins along the
     * orientation and adds the padding on that axis. For example, vertical children 40 px and 60
     * px high, with 5 px top and bottom margins on the second and 8 px padding at top and bottom,
     * give 40 + 70 + 16 = 126. With no children, layoutSize keeps its old value but the flag is
     * still set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!isMeasured) {
            int size = 0;
            int childCount = getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    // Every child must carry LinearLayout params for this cast and the margin
                    // reads.
                    LinearLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    if (isVertical()) {
                        size += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                    } else {
                        size += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                    }
                }

                // Add view padding
                size += isVertical() ?
                        getPaddingTop() + getPaddingBottom() : getPaddingStart() + getPaddingEnd();
                layoutSize = size;

                // super.onMeasure has already run, so this params change takes effect when the
                // parent next measures the layout.
                if (!defaultExpanded) {
                    setSize(collapsedSize);
                }
            }

            isMeasured = true;
        }
    }

    /**
     * Clears the flag and requests layout so onMeasure recomputes layoutSize, for example after
     * children change. defaultExpanded is overwritten from the state, so a fully expanded layout
     * keeps its size; any other state, EXPANDING and COLLAPSING included, is shrunk to
     * collapsedSize.
     */
    public void remeasure() {
        isMeasured = false;
        defaultExpanded = state == STATE.EXPANDED;
        requestLayout();
    }

    public int getCollapsedSize() {
        return collapsedSize;
    }

    public void setCollapsedSize(int collapsedSize) {
        this.collapsedSize = collapsedSize;
    }

    public int getLayoutSize() {
        return layoutSize;
    }

    protected void setSize(int size) {
        if (isVertical()) {
            getLayoutParams().height = size;
        } else {
            getLayoutParams().width = size;
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The view is its own touch listener; disabling removes it so onTouch no longer resizes, while
     * onInterceptTouchEvent still claims drags.
     */
    public void setDraggable(boolean enabled) {
        setOnTouchListener(enabled ? this : null);
    }

    public void setOnExpandCollapseListener(OnExpandCollapseListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return state == STATE.EXPANDED;
    }

    private boolean isCollapsed() {
        return state == STATE.COLLAPSED;
    }

    public boolean isDefaultExpanded() {
        return defaultExpanded;
    }

    public void setDefaultExpanded(boolean defaultExpanded) {
        this.defaultExpanded = defaultExpanded;
    }

    /**
     * Chooses by measured size, not state: with collapsedSize 0, a measured 126 collapses and a
     * measured 0 expands, also after a partial drag.
     */
    public void toggle() {
        if (collapsedSize < getCurrentPosition()) {
            collapse(duration, interpolator);
        } else {
            expand(duration, interpolator);
        }
    }

    public void collapse() {
        collapse(duration, interpolator);
    }

    /**
     * Skipped while animating or when already COLLAPSED; from EXPANDED, EXPANDING or COLLAPSING it
     * animates from the measured size down to collapsedSize.
     */
    public void collapse(int collapseDuration, TimeInterpolator interpolator) {
        if (!isAnimating && !isCollapsed()) {
            animateSize(getCurrentPosition(), collapsedSize, collapseDuration, interpolator).start();
        }
    }

    public void expand() {
        expand(duration, interpolator);
    }

    /**
     * Skipped while animating or when already EXPANDED; otherwise it animates from the measured
     * size up to layoutSize.
     */
    public void expand(int expandDuration, TimeInterpolator interpolator) {
        if (!isAnimating && !isExpanded()) {
            animateSize(getCurrentPosition(), layoutSize, expandDuration, interpolator).start();
        }
    }

    /**
     * Returns the animator unstarted. Each frame requests layout so the new params size is
     * applied, then classifies it against the target.
     */
    private ValueAnimator animateSize(int startPosition, final int endPosition,
                                      int animDuration, TimeInterpolator interpolator) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startPosition, endPosition);
        valueAnimator.setDuration(animDuration);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isVertical()) {
                    getLayoutParams().height = (Integer) animation.getAnimatedValue();
                } else {
                    getLayoutParams().width = (Integer) animation.getAnimatedValue();
                }

                requestLayout();

                updateState(endPosition);
            }
        });

        // isAnimating is what makes expand and collapse ignore calls mid-animation; onAnimationEnd
        // also runs on cancel, releasing it.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }
        });

        return valueAnimator;
    }

    /**
     * Checks the two end sizes before the direction, so a frame that reaches the target sets
     * EXPANDED or COLLAPSED and calls onExpanded or onCollapsed, while other frames give EXPANDING
     * or COLLAPSING with the current width and height. If layoutSize equals collapsedSize the
     * first check wins. The listener is called on every frame.
     */
    private void updateState(int endPosition) {
        int w = getLayoutParams().width;
        int h = getLayoutParams().height;
        int position = isVertical() ? h : w;

        if (position == layoutSize) {
            state = STATE.EXPANDED;
            Log.d("STATE", isVertical() ? "VERTICAL" : "HORIZONTAL EXPANDED");
            if (listener != null) {
                listener.onExpanded();
            }
        } else if (position == collapsedSize) {
            state = STATE.COLLAPSED;
            Log.d("STATE", isVertical() ? "VERTICAL" : "HORIZONTAL COLLAPSED");
            if (listener != null) {
                listener.onCollapsed();
            }
        } else if (endPosition == layoutSize) {
            state = STATE.EXPANDING;
            Log.d("STATE", isVertical() ? "VERTICAL" : "HORIZONTAL EXPANDING");
            if (listener != null) {
                listener.onExpand(w, h);
            }
        } else if (endPosition == collapsedSize) {
            state = STATE.COLLAPSING;
            Log.d("STATE", isVertical() ? "VERTICAL" : "HORIZONTAL COLLAPSING");
            if (listener != null) {
                listener.onCollapse(w, h);
            }
        }
    }

    /**
     * Measured size, which trails the layout params until the next measure pass.
     */
    protected int getCurrentPosition() {
        return isVertical() ? getMeasuredHeight() : getMeasuredWidth();
    }

    protected boolean isVertical() {
        return getOrientation() == VERTICAL;
    }

    /**
     * Claims a gesture once the finger moves mainly along the orientation and is over MIN_DISTANCE
     * from its down point, so children keep taps and cross-axis moves. lastX and lastY change only
     * on a claim, so before one both differences count from the down point: vertically, down at y
     * 100 and a move to y 140 with 3 px sideways gives 40 > 3 and 40 > 32, so it intercepts.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When a child took the down event, onTouch never sees it, so these become its
                // drag origin.
                lastX = motionEvent.getX();
                lastY = motionEvent.getY();
                downX = lastX;
                downY = lastY;
                break;
            case MotionEvent.ACTION_MOVE:
                float currentXP = motionEvent.getX();
                float currentYP = motionEvent.getY();
                float xDiffP = Math.abs(currentXP - lastX);
                float yDiffP = Math.abs(currentYP - lastY);
                float xFinalDiffP = currentXP - downX;
                float yFinalDiffP = currentYP - downY;

                if (isVertical()) {
                    if (yDiffP > xDiffP && Math.abs(yFinalDiffP) > MIN_DISTANCE) {
                        lastY = currentYP;
                        return true;
                    }
                } else {
                    if (xDiffP > yDiffP && Math.abs(xFinalDiffP) > MIN_DISTANCE) {
                        lastX = currentXP;
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Returns true for every event, consuming it. ACTION_UP animates the rest of the way in the
     * last dragged direction; if the state is EXPANDED or COLLAPSED nothing animates.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (state == STATE.EXPANDING) {
                    expand();
                } else if (state == STATE.COLLAPSING) {
                    collapse();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive travel means the finger moved up (vertical) or left (horizontal), which
                // grows the layout; negative travel shrinks it.
                float xPos = downX - motionEvent.getX();
                float yPos = downY - motionEvent.getY();

                if (isVertical()) {
                    xPos = yPos;
                }

                if (Math.abs(xPos) > MIN_DISTANCE) {
                    // Each move adds an eighth of the total travel, which is never reset between
                    // moves, to the measured size: from 50 px with 80 px upward travel the next
                    // size is 50 + 10 = 60, capped at layoutSize; 80 px downward gives 40, floored
                    // at collapsedSize.
                    int nextSize = (int) (getCurrentPosition() + (xPos / 8));
                    if (xPos >= 0) {
                        nextSize = nextSize >= layoutSize ? layoutSize : nextSize;
                        state = STATE.EXPANDING;
                        if (listener != null) {
                            listener.onExpand(getLayoutParams().width, getLayoutParams().height);
                        }
                    } else {
                        nextSize = nextSize <= collapsedSize ? collapsedSize : nextSize;
                        state = STATE.COLLAPSING;
                        if (listener != null) {
                            listener.onCollapse(getLayoutParams().width, getLayoutParams().height);
                        }
                    }

                    setSize(nextSize);
                    requestLayout();
                }
                break;
        }
        return true;
    }

    public interface STATE {
        int EXPANDED = 2;
        int COLLAPSED = 8;
        int EXPANDING = 0;
        int COLLAPSING = 4;
    }

    /**
     * The width and height passed are layout params values, so the axis not being resized can
     * carry the MATCH_PARENT or WRAP_CONTENT constants.
     */
    interface OnExpandCollapseListener {
        void onExpanded();
        void onCollapsed();
        void onExpand(int width, int height);
        void onCollapse(int width, int height);
    }

    /**
     * Returns a new interpolator per call; codes outside the listed ones get a linear one, like
     * LINEAR_INTERPOLATOR, the attribute's default.
     */
    protected static class InterpolatorManager {
        static final int BOUNCE_INTERPOLATOR = 0;
        static final int ANTICIPATE_INTERPOLATOR = 1;
        static final int ANTICIPATE_OVERSHOOT_INTERPOLATOR = 2;
        static final int ACCELERATE_INTERPOLATOR = 3;
        static final int ACCELERATE_DECELERATE_INTERPOLATOR = 4;
        static final int DECELERATE_INTERPOLATOR = 5;
        static final int FAST_OUT_LINEAR_IN_INTERPOLATOR = 6;
        static final int FAST_OUT_SLOW_IN_INTERPOLATOR = 7;
        static final int OVERSHOOT_INTERPOLATOR = 8;
        static final int LINEAR_INTERPOLATOR = 9;
        static final int LINEAR_OUT_SLOW_IN_INTERPOLATOR = 10;

        static TimeInterpolator getInterpolator(@IntRange(from = BOUNCE_INTERPOLATOR,
                to = LINEAR_OUT_SLOW_IN_INTERPOLATOR) int type) {
            switch (type) {
                case BOUNCE_INTERPOLATOR:
                    return new BounceInterpolator();
                case ANTICIPATE_INTERPOLATOR:
                    return new AnticipateInterpolator();
                case ANTICIPATE_OVERSHOOT_INTERPOLATOR:
                    return new AnticipateOvershootInterpolator();
                case ACCELERATE_INTERPOLATOR:
                    return new AccelerateInterpolator();
                case ACCELERATE_DECELERATE_INTERPOLATOR:
                    return new AccelerateDecelerateInterpolator();
                case DECELERATE_INTERPOLATOR:
                    return new DecelerateInterpolator();
                case FAST_OUT_LINEAR_IN_INTERPOLATOR:
                    return new FastOutLinearInInterpolator();
                case FAST_OUT_SLOW_IN_INTERPOLATOR:
                    return new FastOutSlowInInterpolator();
                case OVERSHOOT_INTERPOLATOR:
                    return new OvershootInterpolator();
                case LINEAR_INTERPOLATOR:
                    return new LinearInterpolator();
                case LINEAR_OUT_SLOW_IN_INTERPOLATOR:
                    return new LinearOutSlowInInterpolator();
                default:
                    return new LinearInterpolator();
            }
        }
    }
}
