/*
 * A row that shows only a description and a code, each hidden with GONE when its value is null.
 * FactualListItem looks up these same text view ids inside its card.
 */
package br.com.selrelor.widget.list.item;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class FactualModelListItem<M> extends ListItem<FactualModelListItem<M>, FactualModelListItem.ViewHolder<M>, M> {

    public FactualModelListItem(ListAdapter<FactualModelListItem<M>, M> listAdapter, M m) {

        super(listAdapter, m);
    }

    @Override
    public int getType() {

        return R.id.factual_model_list_item;
    }

    @Override
    public int getLayoutRes() {

        return R.layout.widget_factual_model_list_item;
    }

    public void setDescription(String description) {

        holder.textViewDescription.setText(description);

        // Null hides the view, and any non-null text, even an empty one, shows it.
        holder.textViewDescription.setVisibility(description != null ? View.VISIBLE : View.GONE);
    }

    public void setCode(String code) {

        holder.textViewCode.setText(code);

        holder.textViewCode.setVisibility(code != null ? View.VISIBLE : View.GONE);
    }

    @Override
    protected ViewHolder<M> createViewHolder(@NonNull View view) {

        return new ViewHolder<>(view);
    }

    protected static class ViewHolder<M> extends ListItem.ViewHolder<FactualModelListItem<M>, M> {

        TextView textViewDescription;

        TextView textViewCode;

        public ViewHolder(View view) {

            super(view);

            textViewDescription = (TextView) view.findViewById(R.id.factual_model_list_item_textview_description);
            textViewCode = (TextView) view.findViewById(R.id.factual_model_list_item_textview_code);
        }

        /**
         * Only the texts are cleared. A view hidden by a null value stays GONE until the next
         * setter call.
         */
        @Override
        public void unbindView(@NonNull FactualModelListItem<M> item) {

            textViewDescription.setText(null);
            textViewCode.setText(null);
        }
    }
}
