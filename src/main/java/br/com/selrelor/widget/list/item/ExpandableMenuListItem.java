/*
 * A list row whose root view is an ExpandableMenuItem. The holder keeps that view, getItem exposes
 * it so callers can fill it in, and setSelected toggles the root view's selected state.
 */
package br.com.selrelor.widget.list.item;

import android.support.annotation.NonNull;
import android.view.View;

import br.com.selrelor.R;
import br.com.selrelor.widget.ExpandableMenuItem;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class ExpandableMenuListItem<M> extends ListItem<ExpandableMenuListItem<M>, ExpandableMenuListItem.ViewHolder<M>, M> {

    public ExpandableMenuListItem(ListAdapter<ExpandableMenuListItem<M>, M> listAdapter, M m) {

        super(listAdapter, m);
    }

    @Override
    public int getType() {

        return R.id.widget_expandable_menu_item_list_item;
    }

    @Override
    public int getLayoutRes() {

        return R.layout.widget_expandable_menu_list_item;
    }

    public ExpandableMenuItem getItem() {

        // Returns the view of the holder bound last. It is null before any bind.
        return holder.item;
    }

    public void setSelected(boolean selected) {

        holder.itemView.setSelected(selected);
    }

    @Override
    protected ViewHolder<M> createViewHolder(@NonNull View view) {

        // The layout's root must be an ExpandableMenuItem, or this cast throws ClassCastException.
        return new ViewHolder<>((ExpandableMenuItem) view);
    }

    protected static class ViewHolder<M> extends ListItem.ViewHolder<ExpandableMenuListItem<M>, M> {

        ExpandableMenuItem item;

        ViewHolder(ExpandableMenuItem view) {

            super(view);
            item = view;
        }

        /**
         * Every text and icon slot is reset so a recycled row does not keep another entry's
         * content.
         */
        @Override
        public void unbindView(@NonNull ExpandableMenuListItem<M> item) {

            // this.item is the held view. The parameter with the same name is the list item and is
            // not read.
            this.item.setPrimaryText(null);
            this.item.setSecondaryText(null);
            this.item.setTertiaryText(null);

            this.item.setIconText(null);
            this.item.setIconSrc(null);
            this.item.setIconSrcColor(null);
            this.item.setIconBackground(null);
            this.item.setIconBackgroundColor(null);
        }
    }
}
