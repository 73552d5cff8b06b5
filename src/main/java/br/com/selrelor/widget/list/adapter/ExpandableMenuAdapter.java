/*
 * Binds each model to an ExpandableMenuListItem and fills its menu view with fixed primary text,
 * empty secondary and tertiary text, and an icon with a set background, color and text. On every
 * selection change it runs the base callbacks first and then marks the view as selected or not.
 */
package br.com.selrelor.widget.list.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import br.com.selrelor.R;
import br.com.selrelor.widget.ExpandableMenuItem;
import br.com.selrelor.widget.list.item.ExpandableMenuListItem;

import java.util.List;

public class ExpandableMenuAdapter<M> extends ListAdapter<ExpandableMenuListItem<M>, M> {

    public ExpandableMenuAdapter(@NonNull Context context, @NonNull List<M> models, @ChoiceMode int choiceMode) {
        super(context, models, choiceMode);
    }

    @Override
    protected ExpandableMenuListItem<M> onCreateListItem(M model) {
        return new ExpandableMenuListItem<M>(this, model);
    }

    @Override
    public void onBindView(ExpandableMenuListItem<M> item, M model) {
        ExpandableMenuItem expandableMenuItem = item.getItem();
        expandableMenuItem.setPrimaryText("List Item");
        expandableMenuItem.setSecondaryText(null);
        expandableMenuItem.setTertiaryText(null);

        expandableMenuItem.setIconBackground(R.drawable.bg_expandable_menu_item_icon);
        // The color resource is resolved through the adapter's context, so it follows the
        // context's theme and configuration.
        expandableMenuItem.setIconBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_deep_orange_400));
        expandableMenuItem.setIconText("LI");
    }

    @Override
    protected void onItemSelectionChanged(@NonNull ExpandableMenuListItem<M> item, @NonNull M model, boolean selected) {
        super.onItemSelectionChanged(item, model, selected);
        // This runs after super, so listeners hear of the change before the view's selected state
        // is set.
        item.getItem().setSelected(selected);
    }

}
