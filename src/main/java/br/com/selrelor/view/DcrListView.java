/*
 * Shows a calendar above a RecyclerView, or a not-found message in place of the list, by inflating
 * view_dcr_list into this RelativeLayout. onFinishInflate binds the children and configures the
 * list with a vertical LinearLayoutManager, default item animations and a ListItemDivider. The
 * public methods forward to those children.
 */
package br.com.selrelor.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.CalendarView;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.decoration.ListItemDivider;

import java.util.Date;

public class DcrListView extends RelativeLayout {

    private CalendarView calendarView;
    private RecyclerView recyclerView;
    private TextView textViewNotFound;

    public DcrListView(Context context) {
        this(context, null);
        // Code-built instances never get onFinishInflate from the framework, so it is called here.
        onFinishInflate();
    }

    public DcrListView(Context context, AttributeSet attrs) {
        // With no explicit style attribute, the theme's dashboardListViewStyle supplies defaults.
        this(context, attrs, R.attr.dashboardListViewStyle);
    }

    public DcrListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null inflater leaves the view empty, so the lookups in onFinishInflate would find
        // nothing.
        if (inflater != null) inflater.inflate(R.layout.view_dcr_list, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        calendarView = (CalendarView) findViewById(R.id.dcr_list_calendarview);
        recyclerView = (RecyclerView) findViewById(R.id.dcr_list_recyclerview);
        textViewNotFound = (TextView) findViewById(R.id.dcr_list_textview_not_found);
        // Fixed size tells RecyclerView that adapter changes never alter its own dimensions, so
        // item updates can skip a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ListItemDivider(getContext()));
    }

    public void setCalendarDate(Date date) {
        calendarView.scrollToDate(date);
    }

    public void setAdapter(ListAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setOnDateChangedListener(CalendarView.OnDateChangedListener listener) {
        calendarView.setOnDateChangedListener(listener);
    }

    public void setDcrFound(boolean found) {
        if (found) {
            recyclerView.setVisibility(VISIBLE);
            textViewNotFound.setVisibility(GONE);
        } else {
            recyclerView.setVisibility(GONE);
            textViewNotFound.setVisibility(VISIBLE);
        }
    }

    public void refresh() {
        // This only jumps to the first item; it does not reload data or notify the adapter.
        recyclerView.scrollToPosition(0);
    }

}
