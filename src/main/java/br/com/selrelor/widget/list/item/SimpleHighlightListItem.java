/*
 * Plain text row that can switch between a highlighted look and a muted one. It reuses the simple
 * row's type id and layout. setHighlight turns a flag into a color and a bold or normal typeface
 * on the single text view.
 */
package br.com.selrelor.widget.list.item;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class SimpleHighlightListItem<M> extends ListItem<SimpleHighlightListItem<M>, SimpleHighlightListItem.ViewHolder<M>, M> {
    /**
     * The last state given to setHighlight; it starts true, but the view is only styled once
     * setHighlight is called.
     */
    private boolean highlight;

    public SimpleHighlightListItem(ListAdapter<SimpleHighlightListItem<M>, M> adapter, M element) {
        super(adapter, element);
        highlight = true;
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

    /**
     * Sets the text and the highlight style in one call.
     */
    public void setText(String text, boolean highlight) {
        holder.textView.setText(text);
        setHighlight(highlight);
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;

        // true gives text_secondary in bold, and false gives text_tertiary in normal weight.
        int color = highlight ?
                ContextCompat.getColor(getContext(), R.color.text_secondary) :
                ContextCompat.getColor(getContext(), R.color.text_tertiary);
        int style = highlight ? Typeface.BOLD : Typeface.NORMAL;

        holder.textView.setTextColor(color);
        // A null typeface with a style picks the default font family in that style.
        holder.textView.setTypeface(null, style);
    }

    @Override
    protected ViewHolder<M> createViewHolder(@NonNull View view) {
        return new ViewHolder<>(view);
    }

    protected static class ViewHolder<M> extends ListItem.ViewHolder<SimpleHighlightListItem<M>, M> {
        TextView textView;

        public ViewHolder(View view) {
            super(view);

            textView = (TextView) view.findViewById(R.id.simple_list_item_textview);
        }

        @Override
        public void unbindView(@NonNull SimpleHighlightListItem<M> item) {
            // Only the text is cleared; the color and weight stay until setHighlight runs again.
            textView.setText(null);
        }
    }
}
