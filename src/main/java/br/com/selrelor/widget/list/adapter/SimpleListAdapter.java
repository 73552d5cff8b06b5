/*
 * Creates SimpleListItem items for models, shows each model's description as the item's text, and
 * filters items by that same description, so a subclass only has to supply getDescription.
 */
package br.com.selrelor.widget.list.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import br.com.selrelor.util.ListAdapterFilterHelper;
import br.com.selrelor.widget.list.item.SimpleListItem;

import java.util.List;

import javax.annotation.Nullable;

public abstract class SimpleListAdapter<M> extends SpinnerListAdapter<SimpleListItem<M>, M> {

    public SimpleListAdapter(@NonNull Context context) {
        super(context);
    }

    public SimpleListAdapter(@NonNull Context context, @NonNull List<M> models) {
        super(context, models);
    }

    public SimpleListAdapter(@NonNull Context context, @NonNull List<M> models, @ChoiceMode int choiceMode) {
        super(context, models, choiceMode);
    }

    @Override
    protected SimpleListItem<M> onCreateListItem(M model) {
        return new SimpleListItem<>(this, model);
    }

    @Override
    public void onBindView(SimpleListItem<M> item, M model) {
        item.setText(getDescription(model));
    }

    @Override
    public boolean filter(@NonNull SimpleListItem<M> item, @Nullable CharSequence charSequence) {
        // Searches the same description that onBindView shows, and passes a space as the separator
        // argument to ListAdapterFilterHelper.
        return ListAdapterFilterHelper.filter(new String[]{getDescription(item.m)}, String.valueOf(charSequence), " ");
    }

}
