/*
 * Creates SimpleHighlightListItem items for models and filters them by the text that a subclass
 * supplies through getDescription. Binding views is left to subclasses.
 */
package br.com.selrelor.widget.list.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import br.com.selrelor.util.ListAdapterFilterHelper;
import br.com.selrelor.widget.list.item.SimpleHighlightListItem;

import java.util.List;

import javax.annotation.Nullable;

public abstract class SimpleHighlightListAdapter<M> extends SpinnerListAdapter<SimpleHighlightListItem<M>, M> {

    public SimpleHighlightListAdapter(@NonNull Context context) {
        super(context);
    }

    public SimpleHighlightListAdapter(@NonNull Context context, @NonNull List<M> models) {
        super(context, models);
    }

    public SimpleHighlightListAdapter(@NonNull Context context, @NonNull List<M> models, @ChoiceMode int choiceMode) {
        super(context, models, choiceMode);
    }

    @Override
    protected SimpleHighlightListItem<M> onCreateListItem(M model) {
        return new SimpleHighlightListItem<>(this, model);
    }

    @Override
    public boolean filter(@NonNull SimpleHighlightListItem<M> item, @Nullable CharSequence charSequence) {
        // The description is the only field searched; the query is passed as text, with a space as
        // the separator argument to ListAdapterFilterHelper.
        return ListAdapterFilterHelper.filter(new String[]{getDescription(item.m)}, String.valueOf(charSequence), " ");
    }
}
