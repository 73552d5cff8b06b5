/*
 * Simple list row whose single text view can be restyled at runtime: text, caps, text appearance,
 * line limit, padding and auto-size. It shares its type id and layout with SimpleListItem and
 * SimpleHighlightListItem. createViewHolder gives it a holder that keeps the one text view.
 */
package br.com.selrelor.widget.list.item;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.widget.TextViewCompat;
import android.view.View;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class SimpleEditableListItem<M> extends ListItem<SimpleEditableListItem<M>, SimpleEditableListItem.ViewHolder<M>, M> {
    public SimpleEditableListItem(ListAdapter<SimpleEditableListItem<M>, M> adapter, M element) {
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
        holder.textView.setText(text);
    }

    public void setTextAllCaps(boolean allCaps) {
        holder.textView.setAllCaps(allCaps);
    }

    @SuppressWarnings("deprecation")
    public void setTextAppearance(@StyleRes int style) {
        // setTextAppearance(int) exists from API 23; older devices need the deprecated form that
        // takes a context, hence the suppressed warning.
        if (Build.VERSION.SDK_INT >= 23) {
            holder.textView.setTextAppearance(style);
        } else {
            holder.textView.setTextAppearance(getContext(), style);
        }
    }

    public void setTextMaxLines(int maxLines) {
        holder.textView.setMaxLines(maxLines);
    }

    public void setTextPadding(int padding) {
        // One value for all four sides, e.g. 8 gives left, top, right and bottom of 8.
        setTextPadding(padding, padding, padding, padding);
    }

    public void setTextPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        // The padding goes on the row's root view, not on the text view itself.
        holder.itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void setTextAutoSize(int minSize, int maxSize) {
        // Only the two sizes are offered, so the text is drawn at maxSize when it fits and
        // otherwise at minSize, never in between; e.g. (12, 20) gives either 20 or 12.
        TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes(holder.textView, new int[]{minSize, maxSize}, 1);
    }

    @Override
    protected ViewHolder<M> createViewHolder(@NonNull View view) {
        return new ViewHolder<>(view);
    }

    protected static class ViewHolder<M> extends ListItem.ViewHolder<SimpleEditableListItem<M>, M> {
        TextView textView;

        public ViewHolder(View view) {
            super(view);

            textView = (TextView) view.findViewById(R.id.simple_list_item_textview);
        }

        @Override
        public void unbindView(@NonNull SimpleEditableListItem<M> item) {
            textView.setText(null);
        }
    }
}
