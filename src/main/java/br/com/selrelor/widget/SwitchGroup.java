/*
 * A row of Checkable children that acts as a single-choice group. Tapping a child checks it and
 * unchecks the one checked before, and the group records the choice as that child's index.
 * Children get equal widths as they are added. Both the click path and the index-based setters end
 * in one private method that toggles the old and the new child. Because the group changes child
 * states only through toggle, it relies on each child's checked state matching its own record.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class SwitchGroup extends LinearLayout implements View.OnClickListener {

    /**
     * Index value meaning no child is checked.
     */
    public static final int CHECKED_NONE = -1;

    /**
     * Index of checkedButton among the children, or CHECKED_NONE; kept in step with checkedButton.
     */
    private int checked = CHECKED_NONE;
    private Checkable checkedButton;
    private OnCheckedChangedListener onCheckedChangedListener;

    public SwitchGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SwitchGroup(Context context) {
        this(context, null);
        // A group built in code has no inflation pass, so onFinishInflate is called directly.
        onFinishInflate();
    }

    public SwitchGroup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, CHECKED_NONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        setupChild(child, params);
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        setupChild(child, params);
        super.addView(child, index, params);
    }

    /**
     * Rejects any child that is not Checkable. The params must be LinearLayout.LayoutParams. Zero
     * width with weight 1 splits the width equally, so three children each get a third.
     */
    private void setupChild(View child, ViewGroup.LayoutParams params) {
        if (!(child instanceof Checkable)) {
            throw new IllegalArgumentException("Child must implement Checkable");
        }
        params.width = 0;
        ((LinearLayout.LayoutParams)params).weight = 1;
        child.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A disabled group ignores taps. Tapping the child that is already checked hits the early
        // return in the private setter, so a tap never unchecks.
        if (isEnabled()) {
            setChecked((Checkable) v, true);
        }
    }

    public int getChecked() {
        return checked;
    }

    /**
     * @param id starts from zero.
     */
    public void setChecked(@IntRange(from = CHECKED_NONE) int id) {
        setChecked(id, false);
    }

    /**
     * @param id starts from zero.
     */
    public void setChecked(@IntRange(from = CHECKED_NONE) int id, boolean notifyChange) {
        // Out-of-range ids are ignored: with three children, id 3 changes nothing. CHECKED_NONE
        // maps to a null button, which unchecks the current child.
        if (id >= getChildCount()) return;
        Checkable button = (id != CHECKED_NONE || checkedButton == null) ?
                ((Checkable)getChildAt(id)) : null;
        setChecked(button, notifyChange);
    }

    private void setChecked(Checkable button) {
        setChecked(button, false);
    }

    private void setChecked(Checkable button, boolean notifyChange) {
        // When the button is already the checked one, nothing changes and no listener runs.
        if (checkedButton == button) return;
        if (button == null) {
            checked = CHECKED_NONE;
            // This branch is reached only while a button is checked, because a null button with a
            // null checkedButton returns above.
            checkedButton.toggle();
            checkedButton = null;
        } else {
            checked = indexOfChild((View) button);
            if (checkedButton != null) {
                checkedButton.toggle();
            }
            checkedButton = button;
            checkedButton.toggle();
        }
        // On clearing, the listener receives a null Checkable and CHECKED_NONE.
        if (onCheckedChangedListener != null && notifyChange) {
            onCheckedChangedListener.onCheckedChanged(checkedButton, checked);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Children are updated only when the enabled state really changes.
        if (enabled != isEnabled()) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setEnabled(enabled);
            }
        }
        super.setEnabled(enabled);
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
        this.onCheckedChangedListener = onCheckedChangedListener;
    }

    public interface OnCheckedChangedListener {
        /**
         * @param id Id of the checked button. If none is checked, id is CHECKED_NONE.
         */
        void onCheckedChanged(@Nullable Checkable group, @IntRange(from = CHECKED_NONE) int id);
    }
}
