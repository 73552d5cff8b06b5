package br.com.selrelor.widget.list.adapter;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.selrelor.util.VibratorUtils;
import br.com.selrelor.widget.list.item.ListItem;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItemAdapter;
import com.mikepenz.fastadapter.ISelectionListener;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.fastadapter.listeners.OnLongClickListener;
import com.mikepenz.fastadapter.utils.ComparableItemListImpl;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The class also acts as the filter predicate for itemAdapter, so subclasses decide which items
 * match a query by overriding filter(item, query).
 */
public abstract class ListAdapter<I extends ListItem<I, ?, M>, M> extends FastAdapter<I> implements IItemAdapter.Predicate<I> {
    private Context context;
    private RecyclerView recyclerView;

    /**
     * This is the only child adapter, registered at order 0 in the constructor; every add, remove,
     * clear and filter goes through it.
     */
    protected ItemAdapter<I> itemAdapter;
    /**
     * The constructor hands this list to ComparableItemListImpl as its backing list, and the
     * methods here read it as the adapter's current items; getAllItems returns this same object.
     */
    private List<I> items = new ArrayList<>();
    /**
     * Holds selected items in the order they were selected, with no duplicates; select, remove,
     * clear and clearSelected keep it in step.
     */
    private List<I> selectedItems = new ArrayList<>();
    private @ChoiceMode int choiceMode;
    private boolean multiSelectEnabled = false;

    /**
     * Holds the next stable identifier; see onCreateIdentifier.
     */
    private long count = 0;

    private OnItemClickListener<I, M> onItemClickListener;
    private OnItemLongClickListener<I, M> onItemLongClickListener;
    private OnItemSelectedListener<I, M> onItemSelectedListener;

    @IntDef({CHOICE_MODE_NULL, CHOICE_MODE_NONE, CHOICE_MODE_SINGLE, CHOICE_MODE_MULTIPLE, CHOICE_MODE_COMPOSITE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChoiceMode {
    }

    public static final int CHOICE_MODE_NULL = 0;
    public static final int CHOICE_MODE_NONE = 1;
    public static final int CHOICE_MODE_SINGLE = 2;
    public static final int CHOICE_MODE_MULTIPLE = 3;
    public static final int CHOICE_MODE_COMPOSITE = 4;

    public ListAdapter(@NonNull Context context) {
        this(context, new ArrayList<M>());
    }

    public ListAdapter(@NonNull Context context, @NonNull List<M> models) {
        this(context, models, CHOICE_MODE_NONE);
    }

    /**
     * The choice mode is applied before the item adapter exists, so its loops over items see an
     * empty list. Models are added only after the adapter is registered, and they are added
     * without notification.
     */
    public ListAdapter(@NonNull Context context, @NonNull List<M> models, @ChoiceMode int choiceMode) {
        this.context = context;

        setChoiceMode(choiceMode);

        // Comparator is an inner class, so it needs this instance, and it delegates every
        // comparison to the overridable sort method.
        ComparableItemListImpl<I> itemList = new ComparableItemListImpl<>(new Comparator(), items);
        itemAdapter = new ItemAdapter<>(itemList);
        itemAdapter.getItemFilter().withFilterPredicate(this);

        addAdapter(0, itemAdapter);
        // Stable ids depend on the unique identifiers that add assigns through onCreateIdentifier.
        setHasStableIds(true);

        add(models);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The view is kept only so adds and selections made with notifyChanges can scroll to the
        // affected position; it stays null until the adapter is attached.
        this.recyclerView = recyclerView;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Reads items by adapter position and throws when the position is out of range.
     */
    public M get(int position) {
        return items.get(position).m;
    }

    public List<M> getAll() {
        return getAll(items);
    }

    private List<M> getAll(List<I> items) {
        List<M> models = new ArrayList<>();
        for (I item : items) {
            models.add(item.m);
        }
        return models;
    }

    public List<M> getAllSelected() {
        return getAll(selectedItems);
    }

    /**
     * Searches linearly using the model's equals and returns the first match, or null when no item
     * wraps an equal model.
     */
    public I getItem(M model) {
        for (I item : items) {
            if (item.m.equals(model)) {
                return item;
            }
        }

        return null;
    }

    public List<I> getAllItems() {
        return items;
    }

    public List<I> getAllSelectedItems() {
        return selectedItems;
    }

    /**
     * Called once for each added model; add then gives the returned item its identifier and
     * selectable flag.
     */
    protected abstract I onCreateListItem(M model);

    public void add(M model) {
        add(model, false);
    }

    public void add(M model, boolean notifyChanges) {
        add(onCreateListItem(model), notifyChanges);
    }

    public void add(List<M> models) {
        add(models, false);
    }

    public void add(List<M> models, boolean notifyChanges) {
        for (M model : models) {
            add(model, notifyChanges);
        }
    }

    public void add(I item) {
        add(item, false);
    }

    /**
     * The identifier is set before the item enters itemAdapter, so stable ids hold from the start.
     * With notifyChanges the position is looked up after the add, and the list scrolls there if it
     * is attached.
     */
    public void add(I item, boolean notifyChanges) {
        item.withIdentifier(onCreateIdentifier(item, item.m));
        item.withSelectable(choiceMode != CHOICE_MODE_NULL);

        this.itemAdapter.add(item);

        if (notifyChanges) {
            int position = getPosition(item);

            notifyItemInserted(position);
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(position);
            }
        }
    }

    public void remove(M model) {
        remove(model, false);
    }

    /**
     * A model with no matching item is ignored.
     */
    public void remove(M model, boolean notifyChanges) {
        I itemToRemove = getItem(model);
        if (itemToRemove != null) {
            remove(itemToRemove, notifyChanges);
        }
    }

    public void remove(List<M> models) {
        remove(models, false);
    }

    public void remove(List<M> models, boolean notifyChanges) {
        for (M model : models) {
            remove(model, notifyChanges);
        }
    }

    public void remove(I item) {
        remove(item, false);
    }

    public void remove(I item, boolean notifyChanges) {
        remove(getPosition(item), notifyChanges);
    }

    public void remove(int position) {
        remove(position, false);
    }

    /**
     * Positions outside the list return with no change. The item is dropped from selectedItems
     * first, because after itemAdapter.remove it can no longer be read at this position.
     */
    public void remove(int position, boolean notifyChanges) {
        if (position < 0 || position >= items.size()) {
            return;
        }

        selectedItems.remove(items.get(position));
        itemAdapter.remove(position);

        if (notifyChanges) {
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        clear(false);
    }

    /**
     * Unlike clearSelected, this does not reset the items' selected flags, fire per-item callbacks
     * or call onSelectionCleared.
     */
    public void clear(boolean notifyChanges) {
        selectedItems.clear();
        itemAdapter.clear();

        if (notifyChanges) {
            notifyDataSetChanged();
        }
    }

    /**
     * Subclass hook that fills an item's view from its model.
     */
    public abstract void onBindView(I item, M model);

    /*
     * Selection
     */

    public void setSelected(M model, boolean selected) {
        setSelected(model, selected, false);
    }

    public void setSelected(M model, boolean selected, boolean notifyChanges) {
        setSelected(getItem(model), selected, notifyChanges);
    }

    public void setSelected(List<M> models, boolean selected) {
        setSelected(models, selected, false);
    }

    public void setSelected(List<M> models, boolean selected, boolean notifyChanges) {
        for (M model : models) {
            setSelected(model, selected, notifyChanges);
        }
    }

    public void setSelected(I item, boolean selected) {
        setSelected(item, selected, false);
    }

    /**
     * Null items and items not in the list are ignored. Both selectedItems and the item's own flag
     * are updated, but the redraw, the selection callback and the scroll happen only with
     * notifyChanges. In single mode, select clears the earlier selection with notification even
     * when notifyChanges is false.
     */
    public void setSelected(I item, boolean selected, boolean notifyChanges) {
        if (item == null || !items.contains(item)) {
            return;
        }

        select(item, selected);
        item.withSetSelected(selected);

        if (notifyChanges) {
            int position = getPosition(item);
            notifyItemChanged(position);
            onItemSelectionChanged(item, item.m, selected);
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(position);
            }
        }
    }

    public void setSelected(int position, boolean selected) {
        setSelected(position, selected, false);
    }

    public void setSelected(int position, boolean selected, boolean notifyChanges) {
        setSelected(getItem(position), selected, notifyChanges);
    }

    public void clearSelected() {
        clearSelected(false);
    }

    /**
     * Items are removed through the iterator so the loop can empty selectedItems while it walks
     * the list. onSelectionCleared runs once at the end, even when nothing was selected.
     */
    public void clearSelected(boolean notifyChanges) {
        for (Iterator<I> iterator = selectedItems.iterator(); iterator.hasNext(); ) {
            I item = iterator.next();
            item.withSetSelected(false);
            iterator.remove();

            if (notifyChanges) {
                notifyItemChanged(getPosition(item));
                onItemSelectionChanged(item, item.m, false);
            }
        }

        onSelectionCleared();
    }

    /**
     * Empty hook for subclasses, called at the end of every clearSelected.
     */
    protected void onSelectionCleared() {

    }

    /**
     * Updates only selectedItems, not the item's own flag. In single mode a new selection first
     * clears every earlier one with notification, so at most one item stays in the list.
     * Deselecting an item that is not in the list has no effect.
     */
    private void select(@NonNull I item, boolean selected) {
        if (selected) {
            if (choiceMode == CHOICE_MODE_SINGLE) {
                clearSelected(true);
            }

            // An item that is already selected is not added a second time.
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        } else {
            selectedItems.remove(item);
        }
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    /**
     * Resets every feature, then turns them back on in sequence. Example: CHOICE_MODE_MULTIPLE (3)
     * passes the checks against NULL, NONE and SINGLE, so clicks, selection and multi-select are
     * on, but it fails the check against MULTIPLE, so select on long click stays off.
     */
    public void setChoiceMode(@ChoiceMode int choiceMode) {
        this.choiceMode = choiceMode;

        resetChoiceMode();

        if (choiceMode != CHOICE_MODE_NULL) {
            withClickable(true);

            if (choiceMode != CHOICE_MODE_NONE) {
                withSelectable(true);

                if (choiceMode != CHOICE_MODE_SINGLE) {
                    withMultiSelect(true);

                    if (choiceMode != CHOICE_MODE_MULTIPLE) {
                        withSelectOnLongClick(true);
                    }
                }
            }
        }
    }

    /**
     * Needed so that switching to a lower mode removes the handlers a higher mode installed.
     */
    private void resetChoiceMode() {
        withClickable(false);
        withSelectable(false);
        withMultiSelect(false);
        withSelectOnLongClick(false);
    }

    /**
     * Installs or removes both click handlers and sets the selectable flag of every current item
     * to match.
     */
    public FastAdapter<I> withClickable(boolean clickable) {
        if (clickable) {
            withOnPreClickListener(new OnClickListener<I>() {
                @Override
                public boolean onClick(@Nullable View view, @NonNull IAdapter<I> listAdapter, @NonNull I item, int position) {
                    // In single mode, a click on the item that is already selected returns true,
                    // which consumes the click before FastAdapter handles it, so that item stays
                    // selected. Otherwise the result comes from onItemPreClick, which returns
                    // false by default.
                    return (choiceMode == CHOICE_MODE_SINGLE && item.isSelected()) || (choiceMode != CHOICE_MODE_NULL && onItemPreClick(listAdapter, item, view, item.m, position));
                }
            });

            withOnClickListener(new OnClickListener<I>() {
                @Override
                public boolean onClick(@Nullable View view, @NonNull IAdapter<I> listAdapter, @NonNull I item, int position) {
                    // onItemClick returns false by default, so the click is not reported as
                    // consumed.
                    return choiceMode != CHOICE_MODE_NULL && onItemClick(listAdapter, item, view, item.m, position);
                }
            });

            for (I item : items) {
                item.withSelectable(true);
            }
        } else {
            withOnPreClickListener(null);
            withOnClickListener(null);

            for (I item : items) {
                item.withSelectable(false);
            }
        }

        return this;
    }

    @Override
    public FastAdapter<I> withSelectable(boolean selectable) {
        if (selectable) {
            // Copies each FastAdapter selection change into selectedItems and fires
            // onItemSelectionChanged; NULL and NONE modes ignore the event.
            withSelectionListener(new ISelectionListener<I>() {
                @Override
                public void onSelectionChanged(@Nullable I item, boolean selected) {
                    if (choiceMode != CHOICE_MODE_NULL && choiceMode != CHOICE_MODE_NONE && item != null) {
                        select(item, selected);

                        // In composite mode, deselecting the last item leaves multi-select, which
                        // brings back long-click selecting.
                        if (choiceMode == CHOICE_MODE_COMPOSITE && selectedItems.size() == 0) {
                            setMultiSelectEnabled(false);
                        }

                        onItemSelectionChanged(item, item.m, selected);
                    }
                }
            });
        } else {
            withSelectionListener(null);
        }

        return super.withSelectable(selectable);
    }

    @Override
    public FastAdapter<I> withSelectOnLongClick(boolean selectOnLongClick) {
        return withSelectOnLongClick(selectOnLongClick, false);
    }

    /**
     * With override true, the long-click handlers stay as they are and only FastAdapter's own flag
     * changes.
     */
    public FastAdapter<I> withSelectOnLongClick(boolean selectOnLongClick, boolean override) {
        if (!override) {
            if (selectOnLongClick) {
                withOnPreLongClickListener(new OnLongClickListener<I>() {
                    @Override
                    public boolean onLongClick(@Nullable View view, @NonNull IAdapter<I> iAdapter, @NonNull I item, int position) {
                        // In composite mode a long click turns multi-select on, which removes
                        // these long-click handlers until multi-select is turned off; in other
                        // modes the long click passes through.
                        if (choiceMode == CHOICE_MODE_COMPOSITE) {
                            if (!isMultiSelectEnabled()) {
                                setMultiSelectEnabled(true);
                            }

                            return onItemPreLongClick(iAdapter, item, view, item.m, position);
                        }

                        return false;
                    }
                });

                withOnLongClickListener(new OnLongClickListener<I>() {
                    @Override
                    public boolean onLongClick(@Nullable View view, @NonNull IAdapter<I> iAdapter, @NonNull I item, int position) {
                        return choiceMode == CHOICE_MODE_COMPOSITE && onItemLongClick(iAdapter, item, view, item.m, position);
                    }
                });
            } else {
                withOnPreLongClickListener(null);
                withOnLongClickListener(null);
            }
        }

        return super.withSelectOnLongClick(selectOnLongClick);
    }

    /*
     * MultiSelect
     */

    public boolean isMultiSelectEnabled() {
        return multiSelectEnabled;
    }

    /**
     * Goes through onMultiSelectEnabledChange so that subclasses overriding it see every change.
     */
    public void setMultiSelectEnabled(boolean enabled) {
        onMultiSelectEnabledChange(enabled);
    }

    /**
     * Turning multi-select on vibrates and turns off select on long click, so plain clicks select
     * from then on. Turning it off clears the selection with notification and restores long-click
     * selecting. Overrides must call super, or the flag is not stored.
     */
    @CallSuper
    public void onMultiSelectEnabledChange(boolean enabled) {
        multiSelectEnabled = enabled;
        withSelectOnLongClick(!enabled);

        if (enabled) {
            VibratorUtils.vibrate(getContext());
        } else {
            clearSelected(true);
        }
    }

    /**
     * Returns 0, 1, 2 and so on in call order, one number per added item. Numbers are not reused
     * after a removal, and an item added again gets a new number.
     */
    protected long onCreateIdentifier(I item, M model) {
        return count++;
    }

    /**
     * Passes the query to itemAdapter's filter, which calls filter(item, query) below for each
     * item.
     */
    public void filter(@Nullable CharSequence charSequence) {
        itemAdapter.filter(charSequence);
    }

    /**
     * Predicate hook; the base version returns false for every item.
     */
    public boolean filter(@NonNull I item, @Nullable CharSequence charSequence) {
        return false;
    }

    @CallSuper
    protected boolean onItemPreClick(@NonNull IAdapter<I> listAdapter, @NonNull I item, @Nullable View view, @NonNull M model, int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemPreClick(listAdapter, item, view, model, position);
        }

        return false;
    }

    @CallSuper
    protected boolean onItemClick(@NonNull IAdapter<I> listAdapter, @NonNull I item, @Nullable View view, @NonNull M model, int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(listAdapter, item, view, model, position);
        }

        return false;
    }

    @CallSuper
    protected boolean onItemPreLongClick(@NonNull IAdapter<I> listAdapter, @NonNull I item, @Nullable View view, @NonNull M model, int position) {
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemPreLongClick(listAdapter, item, view, model, position);
        }
        return false;
    }

    @CallSuper
    protected boolean onItemLongClick(@NonNull IAdapter<I> listAdapter, @NonNull I item, @Nullable View view, @NonNull M model, int position) {
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(listAdapter, item, view, model, position);
        }

        return false;
    }

    /*
     * Callbacks
     */

    @CallSuper
    protected void onItemSelectionChanged(@NonNull I item, @NonNull M model, boolean selected) {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelectionChanged(item, model, selected);
        }

        if (selected) {
            onItemSelected(item, model);
        }
    }

    @CallSuper
    protected void onItemSelected(@NonNull I item, @NonNull M model) {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(item, model);
        }
    }

    /**
     * The item list's comparator uses this comparison; returning 0 treats every pair of items as
     * equal.
     */
    protected int sort(I item1, I item2) {
        return 0;
    }

    /*
     * Setters
     */

    public void setOnItemClickListener(OnItemClickListener<I, M> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<I, M> onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<I, M> onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /*
     * Comparator
     */

    public class Comparator implements java.util.Comparator<I>, Serializable {
        @Override
        public int compare(I item1, I item2) {
            return sort(item1, item2);
        }
    }

    /*
     * Listeners
     */

    public interface OnItemClickListener<I extends ListItem, M> {
        void onItemPreClick(@NonNull IAdapter<I> listAdapter, @NonNull I item, @Nullable View view, @NonNull M model, int position);

        void onItemClick(@NonNull IAdapter<I> listAdapter, @NonNull I item, @Nullable View view, @NonNull M model, int position);
    }

    public interface OnItemLongClickListener<I extends ListItem, M> {
        void onItemPreLongClick(@NonNull IAdapter<I> listAdapter, @NonNull I item, @Nullable View view, @NonNull M model, int position);

        void onItemLongClick(@NonNull IAdapter<I> listAdapter, @NonNull I item, @Nullable View view, @NonNull M model, int position);
    }

    public interface OnItemSelectedListener<I extends ListItem, M> {
        void onItemSelectionChanged(@NonNull I item, @NonNull M model, boolean selected);

        void onItemSelected(@NonNull I item, @NonNull M model);
    }
}
