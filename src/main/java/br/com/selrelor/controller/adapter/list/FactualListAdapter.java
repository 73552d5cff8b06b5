/*
 * Abstract list of DCR factual entries, each shown with description, code and an editable
 * quantity. Picking a number on a row writes the quantity back into its model and then calls the
 * subclass hook onNumberPicked. Subclasses therefore react to edits after the model has already
 * been updated.
 */
package br.com.selrelor.controller.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;

import br.com.selrelor.model.DcrFactual;
import br.com.selrelor.widget.NumberPicker;
import br.com.selrelor.widget.Picker;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.item.FactualListItem;

import java.util.List;

public abstract class FactualListAdapter<M extends DcrFactual> extends ListAdapter<FactualListItem<M>, M> {

    /**
     * Fixed at construction and applied to every bound item through setEnabled.
     */
    private boolean enabled;

    public FactualListAdapter(@NonNull Context context, @NonNull List<M> objects, int choiceMode, boolean enabled) {
        super(context, objects, choiceMode);

        this.enabled = enabled;
    }

    @Override
    protected FactualListItem<M> onCreateListItem(M model) {
        return new FactualListItem<>(this, model);
    }

    @Override
    public void onBindView(FactualListItem<M> item, final M model) {
        item.setDescription(model.getDescription());
        item.setCode(model.getCode());
        item.setQuantity(model.getQuantity());
        item.setEnabled(enabled);
        item.setOnNumberPickListener(new Picker.OnPickListener() {

            @Override
            public void onPicked(Picker picker, String value) {
                // A null or empty value stores 0.0F, and any other text is parsed, so "2.5" stores
                // 2.5F. Text that is not a number makes Float.valueOf throw NumberFormatException.
                model.setQuantity(value != null && !value.isEmpty() ? Float.valueOf(value) : 0.0F);

                // The picker is cast to NumberPicker, so this listener expects the item's picker
                // to be one.
                onNumberPicked((NumberPicker) picker, value);
            }

        });
    }

    @Override
    protected int sort(FactualListItem<M> left, FactualListItem<M> right) {
        // Ordered by description with String.compareTo, which is case-sensitive.
        return left.m.getDescription().compareTo(right.m.getDescription());
    }

    protected abstract void onNumberPicked(NumberPicker picker, String value);

}
