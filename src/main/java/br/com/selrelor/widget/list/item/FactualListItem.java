/*
 * A row that pairs a description and a code with a number picker for a quantity. The texts sit
 * inside a nested card view that is found first, while the picker is found from the row root. The
 * text setters hide their view when given null, and all setters write through the holder set at
 * bind time.
 */
package br.com.selrelor.widget.list.item;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.NumberPicker;
import br.com.selrelor.widget.Picker;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class FactualListItem<M> extends ListItem<FactualListItem<M>, FactualListItem.ViewHolder<M>, M> {

    public FactualListItem(ListAdapter<FactualListItem<M>, M> listAdapter, M m) {

        super(listAdapter, m);
    }

    @Override
    public int getType() {

        return R.id.factual_list_item;
    }

    @Override
    public int getLayoutRes() {

        return R.layout.widget_factual_list_item;
    }

    public void setDescription(String description) {

        holder.textViewDescription.setText(description);

        // GONE rather than INVISIBLE, so a missing description frees its space in the layout.
        holder.textViewDescription.setVisibility(description != null ? View.VISIBLE : View.GONE);
    }

    public void setCode(String code) {

        holder.textViewCode.setText(code);

        holder.textViewCode.setVisibility(code != null ? View.VISIBLE : View.GONE);
    }

    public void setQuantity(float quantity) {

        // The picker takes text, so the float is formatted by String.valueOf: 2 becomes "2.0" and
        // 1.5 becomes "1.5".
        holder.numberPicker.setValue(String.valueOf(quantity));
    }

    public void setEnabled(boolean enabled) {
        holder.numberPicker.setEnabled(enabled);
    }

    /**
     * unbindView does not clear this listener, so each bind should set it again on the recycled
     * picker.
     */
    public void setOnNumberPickListener(Picker.OnPickListener listener) {

        holder.numberPicker.setOnPickListener(listener);
    }

    @Override
    protected ViewHolder<M> createViewHolder(@NonNull View view) {

        return new ViewHolder<>(view);
    }

    protected static class ViewHolder<M> extends ListItem.ViewHolder<FactualListItem<M>, M> {

        TextView textViewDescription;

        TextView textViewCode;

        NumberPicker numberPicker;

        public ViewHolder(View view) {

            super(view);

            // Both text views are looked up inside this card child, while the picker is looked up
            // from the row root.
            View card = view.findViewById(R.id.factual_list_item_model);

            textViewDescription = (TextView) card.findViewById(R.id.factual_model_list_item_textview_description);
            textViewCode = (TextView) card.findViewById(R.id.factual_model_list_item_textview_code);

            numberPicker = (NumberPicker) view.findViewById(R.id.factual_list_item_number_picker);
        }

        /**
         * Visibility and the enabled state are not reset here. The setters restore them on the
         * next bind.
         */
        @Override
        public void unbindView(@NonNull FactualListItem<M> item) {

            textViewDescription.setText(null);
            textViewCode.setText(null);

            numberPicker.setValue(null);
        }
    }
}
