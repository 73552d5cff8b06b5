/*
 * Shows one record as a row with service, area, count, user, date and time, plus a done icon. The
 * base ListItem gets the adapter and element, and the type id and layout choose what is inflated.
 * createViewHolder returns a holder that keeps the six child views for the setters to write to.
 */
package br.com.selrelor.widget.list.item;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.TextViewDate;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class SvfListItem<M> extends ListItem<SvfListItem<M>, SvfListItem.ViewHolder<M>, M> {
    public SvfListItem(ListAdapter<SvfListItem<M>, M> adapter, M element) {
        super(adapter, element);
    }

    @Override
    public int getType() {
        return R.id.svf_list_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_svf_list_item;
    }

    public void setServiceText(String text) {
        // Like the other setters, this writes through the holder and needs one to exist.
        holder.textViewService.setText(text);
    }

    public void setAreaText(String text) {
        holder.textViewArea.setText(text);
    }

    public void setCountText(String text) {
        holder.textViewCount.setText(text);
    }

    public void setUserText(String text) {
        holder.textViewUser.setText(text);
    }

    public void setDateText(String text) {
        // Date and time go into the same TextViewDate through separate setters, so either can
        // change without the other.
        holder.textViewDate.setDateText(text);
    }

    public void setTimeText(String text) {
        holder.textViewDate.setTimeText(text);
    }

    public void setDoneVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the icon keeps its space and the row's layout does not
        // move when it hides.
        holder.imageViewDone.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected ViewHolder<M> createViewHolder(@NonNull View view) {
        return new ViewHolder<>(view);
    }

    protected static class ViewHolder<M> extends ListItem.ViewHolder<SvfListItem<M>, M> {
        TextView textViewService;
        TextView textViewArea;
        TextView textViewCount;
        TextView textViewUser;
        TextViewDate textViewDate;
        ImageView imageViewDone;

        /**
         * One lookup per inflated view; each cast needs the layout id to point at a view of that
         * type.
         */
        public ViewHolder(View view) {
            super(view);

            textViewService = (TextView) view.findViewById(R.id.svf_list_item_textview_service);
            textViewArea = (TextView) view.findViewById(R.id.svf_list_item_textview_area);
            textViewCount = (TextView) view.findViewById(R.id.svf_list_item_textview_count);
            textViewUser = (TextView) view.findViewById(R.id.svf_list_item_textview_user);
            textViewDate = (TextViewDate) view.findViewById(R.id.svf_list_item_textview_date);
            imageViewDone = (ImageView) view.findViewById(R.id.svf_list_item_imageview_done);
        }

        @Override
        public void unbindView(@NonNull SvfListItem<M> item) {
            textViewService.setText(null);
            textViewArea.setText(null);
            textViewCount.setText(null);
            textViewUser.setText(null);
            textViewDate.setDateText(null);
            textViewDate.setTimeText(null);
        }
    }
}
