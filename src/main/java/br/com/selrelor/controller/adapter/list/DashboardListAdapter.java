/*
 * Shows a list of dashboard cards that the user can reorder by dragging. Each card is built from a
 * DashboardAdapter that supplies its content view, title and an optional target activity.
 * ListAdapter calls onCreateListItem to wrap each model in a DashboardCardView and onBindView to
 * fill it. Attaching to a RecyclerView installs an ItemTouchHelper whose drag callback reports
 * moves back to itemTouchOnMove, which reorders the underlying item adapter.
 */
package br.com.selrelor.controller.adapter.list;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import br.com.selrelor.widget.DashboardAdapter;
import br.com.selrelor.widget.DashboardCardView;
import br.com.selrelor.widget.list.adapter.ListAdapter;

import com.mikepenz.fastadapter_extensions.drag.ItemTouchCallback;
import com.mikepenz.fastadapter_extensions.drag.SimpleDragCallback;
import com.mikepenz.fastadapter_extensions.utilities.DragDropUtil;

import java.util.List;

public class DashboardListAdapter extends ListAdapter<DashboardCardView, DashboardAdapter> implements
        ItemTouchCallback {

    /**
     * Kept as an Activity rather than a Context because the open action starts activities with
     * scene transition options, and those need an Activity.
     */
    private Activity activity;

    public DashboardListAdapter(@NonNull Activity activity, @NonNull List<DashboardAdapter> objects) {
        // Choice mode is fixed at 0 for dashboards.
        super(activity, objects, 0);
        this.activity = activity;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The drag callback gets this adapter as its ItemTouchCallback, so every drag step lands
        // in itemTouchOnMove.
        SimpleDragCallback callback = new SimpleDragCallback(this);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected DashboardCardView onCreateListItem(DashboardAdapter model) {
        return new DashboardCardView(this, model);
    }

    @Override
    public void onBindView(final DashboardCardView item, DashboardAdapter adapter) {
        if (adapter != null) {
            item.setContentView(adapter.getView());
            item.setTitle(adapter.getTitle());

            // A card whose adapter returns no transition activity gets no open listener here.
            final Class transitionActivity = adapter.getTransitionActivity();

            if (transitionActivity != null)
                item.setOnOpenListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, transitionActivity);
                        // The card's content view is shared under the name "dashboard_view", so
                        // the target activity needs a view with that transition name for the
                        // animation to match.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                activity, item.getContentView(), "dashboard_view");

                        activity.startActivity(intent, options.toBundle());
                    }

                });

            // Called after the title and content are set, so the DashboardAdapter can make final
            // changes to the card.
            adapter.onBindView(item);
        }
    }

    @Override
    public boolean itemTouchOnMove(int from, int to) {
        DragDropUtil.onMove(itemAdapter, from, to);
        // Returning true tells the drag callback that the move was accepted.
        return true;
    }

    @Override
    public void itemTouchDropped(int position, int previous) {
    }

}
