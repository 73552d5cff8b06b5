/*
 * Hides the clicked item: a click removes it from the list, restores the item hidden by the
 * previous click, and records the clicked model as the selection. Selection can also be set in
 * code by position, item or model, all of which go through the same click path. Item creation and
 * binding are empty here.
 */
package br.com.selrelor.widget.list.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import br.com.selrelor.widget.list.item.ListItem;

import com.mikepenz.fastadapter.IAdapter;

import java.util.List;

public class SimpleToggleListAdapter<I extends ListItem<I, ?, M>, M> extends ListAdapter<I, M> {
    private I removed;
    private M selected;

    public SimpleToggleListAdapter(@NonNull Context context, @NonNull List<M> models) {
        super(context, models);
    }

    @Override
    protected boolean onItemClick(@NonNull IAdapter<I> listAdapter, @NonNull I item, @Nullable View view, @NonNull M model, int position) {
        toggleSelectedItem(item, model);

        return super.onItemClick(listAdapter, item, view, model, position);
    }

    /**
     * The earlier item goes back first, appended through add with a new identifier, and only then
     * is the clicked item removed. Neither call notifies, so one full refresh follows.
     */
    private void toggleSelectedItem(@NonNull I item, @NonNull M model) {
        if (removed != null) {
            add(removed);
        }

        removed = item;
        selected = model;

        remove(item);

        notifyAdapterDataSetChanged();
    }

    public void setItemSelected(int position) {
        if (position >= 0 && position < getItemCount()) {
            // Runs the same path as a user click, but with no view.
            onItemClick(itemAdapter, getItem(position), null, get(position), position);
        }
    }

    public void setItemSelected(I item) {
        setItemSelected(getPosition(item));
    }

    public void setItemSelected(M model) {
        setItemSelected(getItem(model));
    }

    public M getSelected() {
        return selected;
    }

    @Override
    protected I onCreateListItem(M model) {
        return null;
    }

    @Override
    public void onBindView(I item, M model) {

    }
}
