/*
 * Lists DCR factual models by description and code, with text search and ordering by description.
 * ListAdapter creates a FactualModelListItem per model, fills it in onBindView, keeps the rows for
 * which filter returns true and orders them with sort.
 */
package br.com.selrelor.controller.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.selrelor.model.DcrFactualModel;
import br.com.selrelor.util.ListAdapterFilterHelper;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.item.FactualModelListItem;

import java.util.List;

public class FactualModelListAdapter<M extends DcrFactualModel> extends ListAdapter<FactualModelListItem<M>, M> {

    public FactualModelListAdapter(@NonNull Context context, @NonNull List<M> objects, int choiceMode) {
        super(context, objects, choiceMode);
    }

    @Override
    protected FactualModelListItem<M> onCreateListItem(M model) {
        return new FactualModelListItem<>(this, model);
    }

    @Override
    public void onBindView(FactualModelListItem<M> item, M model) {
        item.setDescription(model.getDescription());
        item.setCode(model.getCode());
    }

    @Override
    public boolean filter(@NonNull  FactualModelListItem<M> item, @Nullable CharSequence filter) {
        M model = item.m;

        // Only the description is searched, not the code. The filter is turned into text with
        // String.valueOf, so a null filter arrives as "null", and a single space is passed as the
        // helper's last argument.
        return ListAdapterFilterHelper.filter(
                new String[]{model.getDescription()},
                String.valueOf(filter),
                " "
        );
    }

    @Override
    protected int sort(FactualModelListItem<M> left, FactualModelListItem<M> right) {
        // Case-sensitive ordering by description.
        return left.m.getDescription().compareTo(right.m.getDescription());
    }

}
