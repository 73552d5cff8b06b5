/*
 * Minimal list row that shows one string. The base ListItem inflates the shared simple layout
 * under the shared simple type id, the holder keeps the one text view, and setText writes to it.
 */
package br.com.selrelor.widget.list.item;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class SimpleListItem<M> extends ListItem<SimpleListItem<M>, SimpleListItem.ViewHolder<M>, M> {
    public SimpleListItem(ListAdapter<SimpleListItem<M>, M> adapter, M element) {
        super(adapter, element);
    }

    @Override
    public int getType() {
        return R.id.simple_list_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_simple_list_item;
    }

    public void setText(String text) {
        // Writes through the holder, so call this only after a holder has been created.
        holder.textView.setText(text);
    }

    @Override
    protected ViewHolder<M> createViewHolder(@NonNull View view) {
        return new ViewHolder<>(view);
    }

    protected static class ViewHolder<M> extends ListItem.ViewHolder<SimpleListItem<M>, M> {
        TextView textView;

        public ViewHolder(View view) {
            super(view);

            textView = (TextView) view.findViewById(R.id.simple_list_item_textview);
        }

        @Override
        public void unbindView(@NonNull SimpleListItem<M> item) {
            // Null text leaves the row blank before its next element is bound.
            textView.setText(null);
        }
    }
}
