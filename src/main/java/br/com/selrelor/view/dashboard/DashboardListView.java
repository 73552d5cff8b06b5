/*
 * Combines a date range picker, a four-button filter group and a vertical list, and keeps the
 * picker and the filter in step. A picked range of 7, 15 or 30 days checks the weekly, biweekly or
 * monthly button, and any other range clears the check. Two flags are set false only for the
 * length of a setter call, to stop that coupling or the forwarding to the outer filter listener,
 * then put back to true. Outer listeners get picks and filter changes after the view has updated
 * itself.
 */
package br.com.selrelor.view.dashboard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.util.GravitySnapHelper;
import br.com.selrelor.widget.DateRangePicker;
import br.com.selrelor.widget.SwitchGroup;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.decoration.ListItemVerticalSpace;

import java.util.Calendar;
import java.util.Date;

public class DashboardListView extends LinearLayout {

    private RecyclerView recyclerView;
    private DateRangePicker datePicker;
    private SwitchGroup switchGroupFilter;
    private DateRangePicker.OnPickListener onPickListener;
    private SwitchGroup.OnCheckedChangedListener onFilterCheckedChangedListener;
    /**
     * watchFilter gates forwarding of filter changes to onFilterCheckedChangedListener;
     * watchFilterCheck gates the automatic filter choice made from a picked range.
     */
    private boolean watchFilter = true, watchFilterCheck = true;

    public DashboardListView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public DashboardListView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dashboardListViewStyle);
    }

    public DashboardListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            inflater.inflate(R.layout.view_dashboard_list, this, true);
        }

        setFitsSystemWindows(true);
        setOrientation(VERTICAL);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus(FOCUS_UP);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.datePicker = (DateRangePicker) findViewById(R.id.dashboard_list_date_picker);
        this.switchGroupFilter = (SwitchGroup) findViewById(R.id.dashboard_list_switch_group_filter);
        this.recyclerView = (RecyclerView) findViewById(R.id.dashboard_list_recyclerview);

        this.datePicker.setOnPickListener(new DateRangePicker.OnPickListener() {
            @Override
            public void onPick(@Nullable Date startDate, @Nullable Date endDate, int range) {
                // The picker's range is raised by one before any check and before it is forwarded,
                // so the outer listener gets the adjusted value; e.g. a reported 6 becomes 7 and
                // checks button 3, weekly.
                ++range;
                // Weekly, biweekly and monthly ranges select their matching filter button
                if (watchFilterCheck) {
                    if (range == 7) {
                        setFilterChecked(3);
                    }
                    else if (range == 15) {
                        setFilterChecked(2);
                    }
                    else if (range == 30) {
                        setFilterChecked(1);
                    }
                    else {
                        // -1 clears the checked button. These calls go through
                        // setFilterChecked(int), which passes watch false, so the outer filter
                        // listener is not told of a change the picker caused.
                        setFilterChecked(-1);
                    }
                }

                if (onPickListener != null) {
                    onPickListener.onPick(startDate, endDate, range);
                }
            }
        });

        // Index i holds the title of the button whose id is i: 0 all, 1 monthly, 2 biweekly, 3
        // weekly; checked ids must be -1 to 3 or the lookup below throws
        // ArrayIndexOutOfBoundsException.
        final TextView[] switchGroupFilterTitles = new TextView[4];
        switchGroupFilterTitles[0] = (TextView) findViewById(R.id.dashboard_list_switch_group_button_all_title);
        switchGroupFilterTitles[1] = (TextView) findViewById(R.id.dashboard_list_switch_group_button_monthly_title);
        switchGroupFilterTitles[2] = (TextView) findViewById(R.id.dashboard_list_switch_group_button_biweekly_title);
        switchGroupFilterTitles[3] = (TextView) findViewById(R.id.dashboard_list_switch_group_button_weekly_title);

        // A one-element array lets the anonymous listener replace the remembered title, since
        // captured locals must be effectively final.
        final TextView[] checkedFilterButton = { null };
        this.switchGroupFilter.setOnCheckedChangedListener(new SwitchGroup.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(@Nullable Checkable parent, int checkedId) {

                // The previous title is made INVISIBLE, keeping its space, before the new one is
                // shown; with -1 no title stays visible.
                if (checkedFilterButton[0] != null) {
                    checkedFilterButton[0].setVisibility(INVISIBLE);
                }

                if (checkedId != -1) {
                    checkedFilterButton[0] = switchGroupFilterTitles[checkedId];
                    checkedFilterButton[0].setVisibility(VISIBLE);
                }

                // Titles update even when watchFilter is false; only the outer callback is
                // skipped.
                if (onFilterCheckedChangedListener != null && watchFilter) {
                    onFilterCheckedChangedListener.onCheckedChanged(parent, checkedId);
                }
            }
        });

        // Items are stacked vertically with a margin_medium gap between them, and a
        // GravitySnapHelper built with Gravity.TOP is attached to the list.
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.addItemDecoration(
                new ListItemVerticalSpace(
                        (int) getContext()
                                .getResources()
                                .getDimension(R.dimen.margin_medium))
        );

        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.TOP);
        snapHelper.attachToRecyclerView(this.recyclerView);
    }

    public void setDates(Calendar startCalendar, Calendar endCalendar) {
        datePicker.setDates(startCalendar, endCalendar);
    }

    /**
     * watch false suppresses the automatic filter choice if the picker reports the new range
     * during this call; the flag is true again afterwards. The overloads without watch leave it
     * true.
     */
    public void setDates(Calendar startCalendar, Calendar endCalendar, boolean watch) {
        watchFilterCheck = watch;
        datePicker.setDates(startCalendar, endCalendar);
        watchFilterCheck = true;
    }

    public void setDates(Date startDate, Date endDate) {
        datePicker.setDates(startDate, endDate);
    }

    public void setDates(Date startDate, Date endDate, boolean watch) {
        watchFilterCheck = watch;
        datePicker.setDates(startDate, endDate);
        watchFilterCheck = true;
    }

    public void setFilterChecked(int checkedId) {
        setFilterChecked(checkedId, false);
    }

    /**
     * watch decides whether this change reaches onFilterCheckedChangedListener; the one-argument
     * overload passes false, so programmatic checks are silent by default.
     */
    public void setFilterChecked(int checkedId, boolean watch) {
        watchFilter = watch;
        switchGroupFilter.setChecked(checkedId, true);
        watchFilter = true;
    }

    public void setOnPickListener(DateRangePicker.OnPickListener listener) {
        onPickListener = listener;
    }

    public void setOnFilterCheckedChangedListener(SwitchGroup.OnCheckedChangedListener listener) {
        onFilterCheckedChangedListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        this.recyclerView.setAdapter(adapter);
    }

    /**
     * Only scrolls back to the first item; the adapter data is not reloaded here.
     */
    public void refresh() {
        this.recyclerView.scrollToPosition(0);
    }
}
