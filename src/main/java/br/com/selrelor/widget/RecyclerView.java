/*
 * Extends the support RecyclerView with item click dispatch and several selection modes. The outer
 * view stores the click listeners and choice mode and copies them into its Adapter whenever one is
 * set, so they can be configured before or after setAdapter. At bind time the Adapter registers
 * itself as each ViewHolder's listener. A tap on an Item then goes to ViewHolder.onClick, then
 * Adapter.onItemClick, which updates the selection for the current mode before calling the outer
 * listener. Selection lives in the Adapter as a boolean array indexed by position, a sparse array
 * of selected Item views and one single selected Item with its position, and Item draws the
 * highlight.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import br.com.selrelor.R;

import java.util.List;

public class RecyclerView extends android.support.v7.widget.RecyclerView {

    /**
     * With this mode onBindViewHolder attaches no click or long-click listeners, so rows do not
     * react to touches at all.
     */
    public static final int CHOICE_MODE_NULL = 0;

    /**
     * Default mode: listeners are attached and clicks reach the outer listener, but onItemClick
     * changes no selection.
     */
    public static final int CHOICE_MODE_NONE = 1;

    public static final int CHOICE_MODE_SINGLE = 2;

    public static final int CHOICE_MODE_MULTIPLE = 3;

    /**
     * Taps select one row until a long press turns on multi-select; multi-select turns off again
     * when one selected row remains.
     */
    public static final int CHOICE_MODE_COMPOSITE = 4;

    /**
     * Taps do nothing to the selection until a long press starts multi-select, which ends once no
     * row is selected.
     */
    public static final int CHOICE_MODE_COMPOSITE_MULTI = 5;

    private Adapter adapter;

    private OnItemClickListener onItemClickListener;

    private OnItemLongClickListener onItemLongClickListener;

    /**
     * Kept here as well as in the Adapter, so a mode chosen before setAdapter is copied to it
     * later; the Adapter's own field starts at 0, which is CHOICE_MODE_NULL.
     */
    private int choiceMode = CHOICE_MODE_NONE;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Re-applies the stored listeners and mode after the new adapter is attached, so settings made
     * earlier are not lost.
     */
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        setOnItemClickListener(onItemClickListener);
        setOnItemLongClickListener(onItemLongClickListener);
        setChoiceMode(choiceMode);
    }

    /**
     * Returns the typed field rather than the superclass value, so callers get this file's Adapter
     * type.
     */
    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (adapter != null) {
            adapter.setOnItemClickListener(onItemClickListener);
        }
    }

    public void setOnItemLongClickListener(@Nullable OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
        if (adapter != null) {
            adapter.setOnItemLongClickListener(onItemLongClickListener);
        }
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    /**
     * Only stores the mode; listeners are attached in onBindViewHolder, so a change to or from
     * CHOICE_MODE_NULL shows once rows are bound again.
     */
    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
        if (adapter != null) {
            adapter.setChoiceMode(choiceMode);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (adapter != null) {
            adapter.setEnabled(enabled);
        }
    }

    /**
     * Not stored here, unlike the choice mode, so it has no effect when called before an adapter
     * is set.
     */
    public void setMultiSelectEnabled(boolean multiSelectEnabled) {
        if (adapter != null) {
            adapter.setMultiSelectEnabled(multiSelectEnabled);
        }
    }

    @Nullable
    public Item getSelectedItem() {
        if (adapter != null) {
            return adapter.getSelectedItem();
        }
        return null;
    }

    /**
     * Only updates the Adapter's arrays; call refresh so that bound rows redraw their highlight.
     */
    public void setSelectedItem(int position) {
        if (adapter != null) {
            adapter.setSelectedItem(position);
        }
    }

    public void setSelectedItems(@NonNull boolean[] selectedItems) {
        if (adapter != null) {
            adapter.setSelectedItems(selectedItems);
        }
    }

    public void clear() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * Rebinds every row, which is how selection changes made without a notify call become visible.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(Item item, T object, int position);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(Item item, T object, int position);
    }

    /**
     * Bridges an Item view to the Adapter: it registers itself as the Item's click and long-click
     * listener and forwards events with the bound object and the adapter position at the moment of
     * the click.
     */
    public static abstract class ViewHolder<T> extends android.support.v7.widget.RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        private OnItemClickListener<T> onItemClickListener;

        private OnItemLongClickListener<T> onItemLongClickListener;

        private boolean enabled = true;

        private Item item;

        private T obj;

        protected ViewHolder(Item item) {
            super(item);
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // The enabled flag is set on each bind from the Adapter, so a disabled list ignores
            // taps without removing listeners.
            if (onItemClickListener != null && enabled) {
                onItemClickListener.onItemClick(item, obj, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press; with no listener or when disabled it returns
            // false and the event is left unhandled.
            if (onItemLongClickListener != null && enabled) {
                onItemLongClickListener.onItemLongClick(item, obj, getAdapterPosition());
                return true;
            }
            return false;
        }

        /**
         * Registers this holder on the Item, which through Item.setOnClickListener also makes the
         * Item clickable and shows its ripple foreground.
         */
        void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            item.setOnClickListener(this);
        }

        void setOnItemLongClickListener(OnItemLongClickListener<T> onItemLongClickListener) {
            this.onItemLongClickListener = onItemLongClickListener;
            item.setOnLongClickListener(this);
        }

        public Item getItem() {
            return item;
        }

        /**
         * The stored object is what listeners receive; if a subclass never calls this, they get
         * null.
         */
        @CallSuper
        protected void setObject(T obj) {
            this.obj = obj;
        }

        void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Row container that draws its own selection state: a solid background color when selected and
     * the theme's selectable-item ripple as foreground while it is clickable.
     */
    public static abstract class Item extends FrameLayout {

        private Drawable selectableItemForeground;
        private boolean selected = false;

        public Item(@NonNull Context context) {
            super(context);

            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // Resolves the theme's selectableItemBackground once per Item and keeps it for
            // setClickable to attach or remove.
            TypedArray typedArray = context
                    .obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
            selectableItemForeground = typedArray.getDrawable(0);
            typedArray.recycle();

            setClickable(false);
        }

        /**
         * Keeps its own flag and does not call the superclass, so View's built-in selected state
         * is left unchanged; only the background color changes.
         */
        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
            setBackgroundColor(selected
                    ? ContextCompat.getColor(getContext(), R.color.ripple_primary)
                    : Color.TRANSPARENT);
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
            super.setOnClickListener(onClickListener);
            // Clickability follows whichever listener was set last, so clearing either listener
            // with null removes the ripple and focusability.
            setClickable(onClickListener != null);
        }

        @Override
        public void setOnLongClickListener(@Nullable View.OnLongClickListener onLongClickListener) {
            super.setOnLongClickListener(onLongClickListener);
            setClickable(onLongClickListener != null);
        }

        @Override
        public void setClickable(boolean clickable) {
            // The guard skips redundant calls, so the foreground and focusable state change only
            // when clickability actually flips.
            if (isClickable() != clickable) {
                super.setClickable(clickable);
                setForeground(clickable ? selectableItemForeground : null);
                setFocusable(clickable);
            }
        }
    }

    /**
     * Holds all selection state and implements both listener interfaces itself, so it sees every
     * click before the outer listener does. Subclasses supply holders and rows, and must call
     * super in the CallSuper methods so selection keeps working.
     */
    public static abstract class Adapter<VH extends ViewHolder<T>, T>
            extends android.support.v7.widget.RecyclerView.Adapter<VH>
            implements OnItemClickListener<T>, OnItemLongClickListener<T> {

        boolean enabled = true;
        int choiceMode;
        Item selectedItem;
        /**
         * Selected Item views keyed by position; used by the multiple and composite modes, and its
         * size decides when composite modes leave multi-select.
         */
        SparseArray<Item> selectedItemsList;
        /**
         * One flag per position, sized from the list when the Adapter is built and when clear or
         * the multi-select reset rebuilds it.
         */
        protected boolean[] selectedItems;
        /**
         * -1 means no single selection; onItemClickSingle uses it to clear the previous flag.
         */
        protected int selectedItemPos = -1;
        private OnItemClickListener<T> onItemClickListener;
        private OnItemLongClickListener<T> onItemLongClickListener;
        private boolean multiSelectEnabled = false;

        private final List<T> original;

        protected Adapter(List<T> original) {
            this.original = original;
            selectedItems = new boolean[original.size()];
            selectedItemsList = new SparseArray<>();
        }

        @CallSuper
        @Override
        public void onBindViewHolder(VH viewHolder, int position) {
            // Without listeners the holder never makes its Item clickable, which is what
            // distinguishes CHOICE_MODE_NULL from CHOICE_MODE_NONE.
            if (choiceMode != CHOICE_MODE_NULL) {
                viewHolder.setOnItemClickListener(this);
                viewHolder.setOnItemLongClickListener(this);
            }
            viewHolder.setEnabled(enabled);
            // Rows are recycled, so the highlight is taken from the position's flag on every bind
            // rather than kept on the view.
            viewHolder.getItem().setSelected(selectedItems[position]);
            // Re-points selectedItem at whichever recycled view now shows the selected position,
            // so a later single-choice tap clears the highlight on the visible view; this covers a
            // selection made through setSelectedItem.
            if (selectedItems[position]
                    && (choiceMode == CHOICE_MODE_SINGLE
                    || choiceMode == CHOICE_MODE_COMPOSITE && !multiSelectEnabled)) {
                selectedItem = viewHolder.getItem();
            }
        }

        /**
         * Updates the selection for the current mode first, so the outer listener already sees the
         * new state; CHOICE_MODE_NONE and CHOICE_MODE_NULL fall through to the listener only.
         */
        @CallSuper
        @Override
        public void onItemClick(Item item, T object, int position) {
            if (choiceMode == CHOICE_MODE_SINGLE) {
                onItemClickSingle(item, position);
            } else if (choiceMode == CHOICE_MODE_MULTIPLE) {
                onItemClickMultiple(item, position);
            } else if (choiceMode == CHOICE_MODE_COMPOSITE) {
                onItemClickComposite(item, position);
            } else if (choiceMode == CHOICE_MODE_COMPOSITE_MULTI) {
                onItemClickCompositeMulti(item, position);
            }
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item, object, position);
            }
        }

        /**
         * Clears the previous view and flag before marking the new one; tapping the already
         * selected row leaves it selected.
         */
        private void onItemClickSingle(Item item, int position) {
            if (selectedItem != null) {
                selectedItem.setSelected(false);
                selectedItems[selectedItemPos] = false;
            }
            selectedItem = item;
            selectedItem.setSelected(true);
            selectedItems[position] = true;
            selectedItemPos = position;
        }

        /**
         * Toggles on the view's own selected flag, so the array, the sparse array and the
         * highlight change together.
         */
        private void onItemClickMultiple(Item item, int position) {
            if (!item.isSelected()) {
                selectedItems[position] = true;
                selectedItemsList.put(position, item);
                item.setSelected(true);
            } else {
                selectedItems[position] = false;
                selectedItemsList.remove(position);
                item.setSelected(false);
            }
        }

        private void onItemClickComposite(Item item, int position) {
            if (!multiSelectEnabled) {
                onItemClickSingle(item, position);
            } else {
                onItemClickMultiple(item, position);
            }
            // Example: a long press on row 3 leaves {3} selected, a tap on row 5 gives {3, 5}, and
            // tapping 5 again gives {3}; size 1 turns multi-select off, which clears all and
            // restores row 3 as the single selection.
            if (selectedItemsList.size() == 1) {
                setMultiSelectEnabled(false);
            }
        }

        private void onItemClickCompositeMulti(Item item, int position) {
            if (multiSelectEnabled) {
                onItemClickMultiple(item, position);
            }
            // After the last selected row is tapped off, multi-select ends and the reset rebuilds
            // the flag array.
            if (selectedItemsList.size() == 0) {
                setMultiSelectEnabled(false);
            }
        }

        @Override
        public void onItemLongClick(Item item, T object, int position) {
            // Long presses do nothing in other modes, and the outer long-click listener is only
            // called in the two composite modes.
            if (choiceMode == CHOICE_MODE_COMPOSITE
                    || choiceMode == CHOICE_MODE_COMPOSITE_MULTI) {
                if (!multiSelectEnabled) {
                    setMultiSelectEnabled(true);
                    if (choiceMode == CHOICE_MODE_COMPOSITE) {
                        onItemClickSingle(item, position);
                        // In composite mode the pressed row also becomes selectedItem, so it is
                        // the one restored when multi-select later ends.
                        selectedItemsList.put(position, item);
                    } else if (choiceMode == CHOICE_MODE_COMPOSITE_MULTI) {
                        onItemClickMultiple(item, position);
                    }
                } else {
                    onItemClickMultiple(item, position);
                }
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(item, object, position);
                }
            }
        }

        /**
         * Subclasses must call super, which rebuilds selectedItems. In composite mode a previous
         * single selection is restored, when there is one.
         */
        @CallSuper
        public void onMultiSelectEnabledChange(boolean enabled) {
            if (!enabled) {
                // Leaving multi-select: drop the selection, keeping only the single selected item in composite mode
                selectedItems = new boolean[original.size()];
                for (int i = 0; i < selectedItemsList.size(); i++) {
                    selectedItemsList.valueAt(i).setSelected(false);
                }
                selectedItemsList.clear();
                // The restored entry is put back in the sparse array, so in composite mode its
                // size is 1 again after leaving multi-select.
                if (choiceMode == CHOICE_MODE_COMPOSITE && selectedItem != null) {
                    selectedItems[selectedItemPos] = true;
                    selectedItemsList.put(selectedItemPos, selectedItem);
                    selectedItem.setSelected(true);
                }
            }
        }

        void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        void setOnItemLongClickListener(OnItemLongClickListener<T> onItemLongClickListener) {
            this.onItemLongClickListener = onItemLongClickListener;
        }

        void setChoiceMode(int choiceMode) {
            this.choiceMode = choiceMode;
        }

        /**
         * Rebinding all rows is how the new flag reaches every bound holder.
         */
        void setEnabled(boolean enabled) {
            this.enabled = enabled;
            notifyDataSetChanged();
        }

        /**
         * Always runs the change hook, even when the value is unchanged.
         */
        void setMultiSelectEnabled(boolean multiSelectEnabled) {
            this.multiSelectEnabled = multiSelectEnabled;
            onMultiSelectEnabledChange(multiSelectEnabled);
        }

        @Nullable
        Item getSelectedItem() {
            return selectedItem;
        }

        SparseArray<Item> getSelectedItems() {
            return selectedItemsList;
        }

        /**
         * Applies only in single mode and sets the flag and position but not selectedItem;
         * onBindViewHolder fills that in when the row is next bound.
         */
        protected void setSelectedItem(int position) {
            if (choiceMode == CHOICE_MODE_SINGLE) {
                if (selectedItemPos != -1) {
                    selectedItems[selectedItemPos] = false;
                }
                selectedItems[position] = true;
                selectedItemPos = position;
            }
        }

        /**
         * Applies only in multiple mode; the caller's array is stored as it is, the sparse array
         * is not updated, and rows redraw only after a rebind.
         */
        void setSelectedItems(@NonNull boolean[] selectedItems) {
            if (choiceMode == CHOICE_MODE_MULTIPLE) {
                this.selectedItems = selectedItems;
            }
        }

        /**
         * Resets every piece of selection state and rebinds all rows before calling the onClear
         * hook.
         */
        void clear() {
            selectedItem = null;
            selectedItemPos = -1;
            selectedItems = new boolean[original.size()];
            selectedItemsList = new SparseArray<>();
            notifyDataSetChanged();
            onClear();
        }

        /**
         * Empty hook called at the end of clear, after the rows have been rebound.
         */
        public void onClear() {

        }

        protected final List<T> getOriginal() {
            return original;
        }

        /**
         * Empty by default; subclasses may override it to narrow the data, using getOriginal as
         * the source.
         */
        public void filter(String query) {

        }
    }
}
