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
 * Coordinator layout that holds the production list as a single vertical RecyclerView with dividers
 * between items.
 */
public class ProductionListView extends CoordinatorLayout {

    private RecyclerView recyclerView;

    public ProductionListView(Context context) {
        // The two-argument constructor inflates the layout first, so the RecyclerView exists when
        // onFinishInflate runs below.
        this(context, null);
        // Runs onFinishInflate by hand so that recyclerView is set up for views built in code.
        onFinishInflate();
    }

    public ProductionListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ProductionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater no children are added, and onFinishInflate then finds no
        // RecyclerView to set up.
        if (inflater != null) {
            inflater.inflate(R.layout.view_production_list, this, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Initialize views
        recyclerView = (RecyclerView) findViewById(R.id.production_list_recyclerview);

        // Initialize the RecyclerView with the desired params
        recyclerView.setHasFixedSize(true);
        // LinearLayoutManager lays the items out vertically by default.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ListItemDivider(getContext()));
    }

    /**
     * Sets the RecyclerView adapter
     * @param adapter The RecyclerView adapter
     */
    public void setAdapter(ListAdapter adapter) {
        // Needs onFinishInflate to have run; before that recyclerView is null.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Scrolls the list back to the top
     */
    public void refresh() {
        // Only moves to the first item, without animation; the data is not reloaded here.
        recyclerView.scrollToPosition(0);
    }
}
