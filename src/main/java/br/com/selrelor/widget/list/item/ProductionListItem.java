/*
 * Binds one production record to a row of the list adapter. The base ListItem is given the adapter
 * and the element, getType and getLayoutRes tell it which view type and layout to inflate, and
 * createViewHolder wraps the inflated view in the nested ViewHolder. The holder looks up the seven
 * child views once. The public setters then write service, area and user text, date and time,
 * colors and three icon flags straight into those views. Callers fill a row through the setters
 * once a holder exists, and unbindView blanks the text when the row is released.
 */
package br.com.selrelor.widget.list.item;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.TextViewDate;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class ProductionListItem<M> extends ListItem<ProductionListItem<M>, ProductionListItem.ViewHolder<M>, M> {
    public ProductionListItem(ListAdapter<ProductionListItem<M>, M> adapter, M element) {
        super(adapter, element);
    }

    @Override
    public int getType() {
        // Distinct from the type ids of the other items in this package.
        return R.id.production_list_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_production_list_item;
    }

    public void setServiceText(String text) {
        // Writes through the holder, so the setters can only be called once a holder has been
        // created.
        holder.textViewService.setText(text);
    }

    public void setServiceTextColor(@ColorInt int color) {
        holder.textViewService.setTextColor(color);
    }

    public void setAreaText(String text) {
        holder.textViewArea.setText(text);
    }

    public void setAreaTextColor(@ColorInt int color) {
        holder.textViewArea.setTextColor(color);
    }

    public void setUserText(String text) {
        holder.textViewUser.setText(text);
    }

    public void setDateText(String text) {
        holder.textViewDate.setDateText(text);
    }

    public void setTimeText(String text) {
        holder.textViewDate.setTimeText(text);
    }

    public void setPhotosVisible(boolean visible) {
        // GONE, so a hidden icon also gives up its space in the layout, unlike the INVISIBLE done
        // icon of SvfListItem.
        holder.imageViewPhotos.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setObservationsVisible(boolean visible) {
        holder.imageViewObservations.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPlanningVisible(boolean visible) {
        holder.imageViewPlanning.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected ViewHolder<M> createViewHolder(@NonNull View view) {
        return new ViewHolder<>(view);
    }

    protected static class ViewHolder<M> extends ListItem.ViewHolder<ProductionListItem<M>, M> {
        TextView textViewService;
        TextView textViewArea;
        TextView textViewUser;
        TextViewDate textViewDate;
        ImageView imageViewPhotos;
        ImageView imageViewObservations;
        ImageView imageViewPlanning;

        /**
         * Each view is found once here so the setters can use the fields directly; a layout
         * without one of these ids leaves that field null.
         */
        public ViewHolder(View view) {
            super(view);

            textViewService = (TextView) view.findViewById(R.id.production_list_item_textview_service);
            textViewArea = (TextView) view.findViewById(R.id.production_list_item_textview_area);
            textViewUser = (TextView) view.findViewById(R.id.production_list_item_textview_user);
            textViewDate = (TextViewDate) view.findViewById(R.id.production_list_item_textview_date);
            imageViewPhotos = (ImageView) view.findViewById(R.id.production_list_item_imageview_photos);
            imageViewObservations = (ImageView) view.findViewById(R.id.production_list_item_imageview_observations);
            imageViewPlanning = (ImageView) view.findViewById(R.id.production_list_item_imageview_planning);
        }

        @Override
        public void unbindView(@NonNull ProductionListItem<M> item) {
            textViewService.setText(null);
            textViewArea.setText(null);
            textViewUser.setText(null);
            textViewDate.setDateText(null);
            textViewDate.setTimeText(null);
        }
    }
}
