package br.com.selrelor.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import br.com.selrelor.R;
import br.com.selrelor.widget.ListDialog;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.decoration.ListItemDivider;
import br.com.selrelor.widget.list.item.ListItem;

/**
 * Coordinator layout with the factual quantities list and a list dialog for adding models to it.
 */
public class FactualView extends CoordinatorLayout {

    /**
     * Factual quantities list.
     */
    private RecyclerView recyclerView;

    /**
     * Dialog with the models that can be added to the list.
     */
    private ListDialog listDialog;

    /**
     * Activity listener.
     */
    private FactualViewListener listener;

    public FactualView(Context context) {
        this(context, null);
        // Runs onFinishInflate by hand so that the list and dialog are set up for views built in
        // code.
        onFinishInflate();
    }

    public FactualView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FactualView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            // With attachToRoot true, the views of view_factual become direct children of this
            // CoordinatorLayout.
            inflater.inflate(R.layout.view_factual, this, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recyclerView = (RecyclerView) findViewById(R.id.factual_recyclerview);

        // Initialize the RecyclerView with the desired params
        recyclerView.setHasFixedSize(true);
        // LinearLayoutManager lays items out vertically by default. setHasFixedSize above means
        // item changes do not resize the RecyclerView itself, so its size must come from the
        // layout and not from its items.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ListItemDivider(getContext()));

        // Only Done confirms the models picked in the dialog; back and fling restore the previous
        // selection.
        listDialog = new ListDialog(getContext());
        // Each FactualView owns its own dialog, created here with a fixed title.
        listDialog.setTitle(R.string.factual_dialog_title);
        listDialog.setOnDismissListener(new ListDialog.OnDismissListener() {
            @Override
            public void onDismiss(int reason) {
                // Any other dismiss reason is ignored. The listener is read at dismiss time, so a
                // listener set after this setup still receives the callback.
                if (reason == ListDialog.DISMISS_DONE && listener != null) {
                    listener.onDoneClick();
                }
            }
        });
    }

    /**
     * Sets the RecyclerView adapter
     * @param adapter The RecyclerView adapter
     */
    public void setAdapter(ListAdapter adapter) {
        // The adapter is a raw type, so its item types are not checked here, unlike in
        // setListDialogAdapter.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets the adapter of the dialog that adds models to the list
     * @param adapter Adapter with the models not yet in the list
     */
    public <I extends ListItem<I, ?, M>, M> void setListDialogAdapter(@NonNull ListAdapter<I, M> adapter) {
        // The dialog shows whichever adapter was set most recently.
        listDialog.setAdapter(adapter);
    }

    /**
     * Shows the dialog that adds models to the list
     */
    public void showListAdapter() {
        // The dialog shows no rows until setListDialogAdapter has given it an adapter.
        listDialog.show();
    }

    /**
     * Scrolls the list back to the top
     */
    public void refresh() {
        // This only moves the scroll position and does not reload the adapter data.
        recyclerView.scrollToPosition(0);
    }

    /**
     * Changes activity listener.
     *
     * @param listener Activity listener.
     */
    public void setFactualViewListener(@Nullable FactualViewListener listener) {
        // Null is allowed and turns off the Done callback.
        this.listener = listener;
    }

    /**
     * Activity listener.
     */
    public interface FactualViewListener {
        /**
         * Notifies that the models picked in the dialog have been confirmed.
         */
        void onDoneClick();
    }
}
