/*
 * Adds to ListAdapter a text description for each model, which subclasses must supply, and
 * optional start and end drawables that default to none.
 */
package br.com.selrelor.widget.list.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import br.com.selrelor.widget.list.item.ListItem;

import java.util.List;

public abstract class SpinnerListAdapter<I extends ListItem<I, ?, M>, M> extends ListAdapter<I, M> {

    public SpinnerListAdapter(@NonNull Context context) {
        super(context);
    }

    public SpinnerListAdapter(@NonNull Context context, @NonNull List<M> models) {
        super(context, models);
    }

    public SpinnerListAdapter(@NonNull Context context, @NonNull List<M> models, @ChoiceMode int choiceMode) {
        super(context, models, choiceMode);
    }

    public abstract String getDescription(M model);

    /**
     * Null means no drawable; subclasses override this method to show one.
     */
    public Drawable getDrawableStart(M model) {
        return null;
    }

    public Drawable getDrawableEnd(M model) {
        return null;
    }
}
