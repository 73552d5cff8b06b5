/*
 * The base for list rows built on FastAdapter's AbstractItem. Each item keeps its adapter, its
 * context and its model m. getViewHolder builds the subclass holder and hands it the adapter, and
 * bindView records the holder so subclass setters can reach its views. The holder's own bindView
 * gives selectable items a ripple background and then calls the adapter's onBindView with the item
 * and its model.
 */
package br.com.selrelor.widget.list.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import br.com.selrelor.R;
import br.com.selrelor.widget.list.adapter.ListAdapter;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.commons.utils.FastAdapterUIUtils;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.materialize.util.UIUtils;

import java.util.List;

public abstract class ListItem<I extends ListItem<I, ?, M>, VH extends ListItem.ViewHolder<I, M>, M> extends AbstractItem<ListItem, VH> {

    public ListItem(ListAdapter<I, M> listAdapter, M m) {

        // The context comes from the adapter, so subclasses can resolve colours through
        // getContext.
        context = listAdapter.getContext();

        this.listAdapter = listAdapter;
        this.m = m;
    }

    private Context context;

    public Context getContext() { return context; }

    private ListAdapter<I, M> listAdapter;
    /**
     * This public model is passed by the holder to the adapter's onBindView.
     */
    public M m;

    @Override
    abstract public int getLayoutRes();

    @Override
    abstract public int getType();

    abstract protected VH createViewHolder(@NonNull View view);

    @Override
    @NonNull
    public VH getViewHolder(@NonNull View view) {

        VH holder = createViewHolder(view);

        // The holder needs the adapter before its bindView runs, because that method calls
        // listAdapter.onBindView.
        holder.setListAdapter(listAdapter);

        return holder;
    }

    /**
     * This holds the holder from the most recent bind. It is null until then, and subclass setters
     * dereference it.
     */
    protected VH holder;

    @Override
    public void bindView(@NonNull VH holder, @NonNull List<Object> payloads) {

        super.bindView(holder, payloads);

        // Holders are recycled, so this reference points at whichever holder last bound this item.
        this.holder = holder;
    }

    public static abstract class ViewHolder <I extends ListItem<I, ?, M>, M> extends FastAdapter.ViewHolder<I> {

        public ViewHolder(View view) {

            super(view);

            this.view = view;
        }

        private View view;

        private ListAdapter<I, M> listAdapter;

        void setListAdapter(ListAdapter<I, M> listAdapter) { this.listAdapter = listAdapter; }

        @Override
        public void bindView(@NonNull I item, @NonNull List<Object> payloads) {

            Context context = itemView.getContext();

            // Non-selectable items keep the background from their layout. A selectable item gets a
            // ripple in the primary ripple colour.
            if (item.isSelectable()) {

                Drawable background = FastAdapterUIUtils.getSelectableBackground(
                        context,
                        ContextCompat.getColor(context, R.color.ripple_primary),
                        false);

                UIUtils.setBackground(view, background);
            }

            // The adapter fills in the row content here, after the background is set.
            listAdapter.onBindView(item, item.m);
        }

        /**
         * Subclasses clear their views here so a recycled holder shows nothing stale.
         */
        @Override
        public abstract void unbindView(@NonNull I item);
    }
}
