/*
 * Shows one service entry as a row with a description, a code and an executed text whose color can
 * be set. The base ListItem takes the adapter and element, and the type id and layout tell it what
 * to inflate. createViewHolder supplies a holder with the three text fields that the setters write
 * to.
 */
package br.com.selrelor.widget.list.item;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class ServiceListItem<M> extends ListItem<ServiceListItem<M>, ServiceListItem.ViewHolder<M>, M> {
    public ServiceListItem(ListAdapter<ServiceListItem<M>, M> adapter, M element) {
        super(adapter, element);
    }

    @Override
    public int getType() {
        return R.id.service_list_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_service_list_item;
    }

    public void setDescriptionText(String text) {
        holder.textViewDescription.setText(text);
    }

    public void setCodeText(String text) {
        holder.textViewCode.setText(text);
    }

    public void setExecutedText(String text) {
        holder.textViewExecuted.setText(text);
    }

    public void setExecutedTextColor(@ColorInt int color) {
        // unbindView does not reset the color, so it stays on the view until this is called again.
        holder.textViewExecuted.setTextColor(color);
    }

    @Override
    protected ViewHolder<M> createViewHolder(@NonNull View view) {
        return new ViewHolder<>(view);
    }

    protected static class ViewHolder<M> extends ListItem.ViewHolder<ServiceListItem<M>, M> {
        TextView textViewDescription;
        TextView textViewCode;
        TextView textViewExecuted;

        /**
         * Looks up the three text views once per inflated layout, so the setters never search the
         * view tree.
         */
        public ViewHolder(View view) {
            super(view);

            textViewDescription = (TextView) view.findViewById(R.id.service_list_item_textview_description);
            textViewCode = (TextView) view.findViewById(R.id.service_list_item_textview_code);
            textViewExecuted = (TextView) view.findViewById(R.id.service_list_item_textview_executed);
        }

        @Override
        public void unbindView(@NonNull ServiceListItem<M> item) {
            textViewDescription.setText(null);
            textViewCode.setText(null);
            textViewExecuted.setText(null);
        }
    }
}
