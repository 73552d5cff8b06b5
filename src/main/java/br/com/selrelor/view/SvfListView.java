package br.com.selrelor.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import br.com.selrelor.R;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.decoration.ListItemDivider;

/**
 * Coordinator layout that holds a single vertical RecyclerView list with dividers between items.
 */
public class SvfListView extends CoordinatorLayout {

    private RecyclerView recyclerView;

    public SvfListView(Context context) {
        // Views created in code never get onFinishInflate from the framework, so it is called
        // here to initialize recyclerView before setAdapter or refresh.
        this(context, null);
        onFinishInflate();
    }

    public SvfListView(Context context, AttributeSet attrs) {
        // -1 is passed as the default style attribute instead of a theme attribute.
        this(context, attrs, -1);
    }

    public SvfListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            inflater.inflate(R.layout.view_svf_list, this, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Initialize views
        recyclerView = (RecyclerView) findViewById(R.id.svf_list_recyclerview);

        // Initialize the RecyclerView with the desired params
        recyclerView.setHasFixedSize(true);
        // setHasFixedSize(true) assumes that changes to the adapter never change the size of the
        // RecyclerView itself.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ListItemDivider(getContext()));
    }

    /**
     * Sets the RecyclerView adapter
     * @param adapter The RecyclerView adapter
     */
    public void setAdapter(ListAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Scrolls the list back to the top
     */
    public void refresh() {
        // Jumps without animation to the first item. Calling it before an adapter is set is
        // allowed.
        recyclerView.scrollToPosition(0);
    }
}
