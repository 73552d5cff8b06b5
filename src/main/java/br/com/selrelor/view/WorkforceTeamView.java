/*
 * A CoordinatorLayout that inflates view_workforce_team and sets up its single RecyclerView as a
 * vertical list with item dividers and the default item animations. Callers supply the list's
 * contents through setAdapter, and refresh scrolls back to the first row. onFinishInflate must run
 * first, because it finds the RecyclerView that both methods use.
 */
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

public class WorkforceTeamView extends CoordinatorLayout {
    
    private RecyclerView recyclerView;

    public WorkforceTeamView(Context context) {
        this(context, null);
        // Views built in code never get onFinishInflate from the framework, so it is called here
        // to find recyclerView.
        onFinishInflate();
    }

    public WorkforceTeamView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WorkforceTeamView(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if (inflater != null) {
            inflater.inflate(R.layout.view_workforce_team, this, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        recyclerView = (RecyclerView) findViewById(R.id.workforce_team_recyclerview);
        
        // Initialize the RecyclerView with the desired params
        recyclerView.setHasFixedSize(true);
        // A LinearLayoutManager with no orientation given lays the items out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Each call adds one more decoration, so onFinishInflate must run only once per view or
        // dividers would be drawn twice.
        recyclerView.addItemDecoration(new ListItemDivider(getContext()));
    }

    /**
     * Sets the RecyclerView adapter
     * @param adapter The RecyclerView adapter
     */
    public void setAdapter(ListAdapter adapter) {
        // Replaces any previous adapter. The layout manager and dividers set up earlier stay in
        // place.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Scrolls the list back to the top
     */
    public void refresh() {
        // Jumps to position 0 without animation and leaves the adapter's data unchanged.
        recyclerView.scrollToPosition(0);
    }
}
