/*
 * Drives the dashboard list screen by building the two dashboard adapters, handing them to the
 * view's list adapter, and keeping the selected range in the start and end fields. A date pick
 * stores the range and refreshes both adapters. A filter switch computes a new range and pushes it
 * to the view with setDates. The filter with id 0 asks the local database for the earliest and
 * latest report dates of the configured client and project. onViewCreated ends by setting a
 * seven-day range that ends today.
 */
package br.com.selrelor.controller.presenter;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Checkable;

import br.com.selrelor.controller.activity.dashboard.DashboardListActivity;
import br.com.selrelor.controller.adapter.dashboard.ProjectProgressCurveDashboardAdapter;
import br.com.selrelor.controller.adapter.dashboard.ProjectProgressDashboardAdapter;
import br.com.selrelor.controller.adapter.list.DashboardListAdapter;
import br.com.selrelor.controller.presenter.base.BaseController;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.util.DateHelper;
import br.com.selrelor.view.dashboard.DashboardListView;
import br.com.selrelor.widget.DashboardAdapter;
import br.com.selrelor.widget.DateRangePicker;
import br.com.selrelor.widget.SwitchGroup;

import com.orm.SugarContext;
import com.orm.SugarDb;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Presenter for the dashboard list: keeps the selected date range in start and end and forwards it
 * to the project progress and progress curve adapters.
 */
public class DashboardListController extends BaseController<DashboardListView> {

    /**
     * Current range, first assigned at the end of onViewCreated, then replaced by the pick
     * listener and replaced or changed in place by the filter listener.
     */
    private Date start;
    private Date end;

    private ProjectProgressDashboardAdapter projectProgressDashboardAdapter;
    private ProjectProgressCurveDashboardAdapter projectProgressCurveDashboardAdapter;

    public DashboardListController(@NonNull DashboardListActivity activity, @NonNull DashboardListView view) {
        super(activity, view);
    }

    @Override
    public void onViewCreated(final DashboardListView view) {

        projectProgressDashboardAdapter = new ProjectProgressDashboardAdapter(getContext());
        projectProgressCurveDashboardAdapter = new ProjectProgressCurveDashboardAdapter(getContext());

        List<DashboardAdapter> dashboardAdapters = new ArrayList<>();
        dashboardAdapters.add(projectProgressDashboardAdapter);
        dashboardAdapters.add(projectProgressCurveDashboardAdapter);

        view.setAdapter(new DashboardListAdapter((DashboardListActivity)getContext(), dashboardAdapters));
        view.setOnPickListener(new DateRangePicker.OnPickListener() {
            @Override
            public void onPick(@Nullable Date start, @Nullable Date end, int filter) {

                // A missing start becomes now and a missing end becomes a new Date equal to start,
                // so a one-sided pick gives a single-instant range and a later setTime on start
                // does not move end.
                DashboardListController.this.start = start != null ? start : new Date();
                DashboardListController.this.end = end != null ? end : new Date(DashboardListController.this.start.getTime());
                // The adapters get the picker's raw arguments, which may be null, not the
                // defaulted fields set just above.
                projectProgressDashboardAdapter.refresh(start, end);
                projectProgressCurveDashboardAdapter.refresh(start, end);
            }
        });

        view.setOnFilterCheckedChangedListener(new SwitchGroup.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(@Nullable Checkable checkable, int id) {
                // Ids 1, 2 and 3 choose 30, 15 and 7 days; id 0 instead takes the span of the
                // stored reports.
                int days = 0;
                if (id == 0){
                    Client client = UserConfiguration.getClient();
                    Project project = UserConfiguration.getProject();
                    Long f = null, l = null;
                    try {
                        // Sugar keeps its database handle private, so it is read by reflection
                        Field mDatabase = SugarContext.getSugarContext().getClass().getDeclaredField("sugarDb");
                        mDatabase.setAccessible(true);
                        SugarDb db = (SugarDb) mDatabase.get(SugarContext.getSugarContext());
                        // Reads the earliest and latest dates among non-deleted dcr rows of the
                        // current client and project; the ids are spliced into the SQL text
                        // exactly as getUuidForQuery returns them.
                        Cursor c = db.getDB().rawQuery(
                                "  select min(date) as FIRST, max(date) as LAST from dcr " +
                                " where  client_id  = " + client.getUuidForQuery() +
                                " and    project_id = " + project.getUuidForQuery() +
                                " and    deleted    = 0                                 ", null);
                        // An aggregate query without GROUP BY returns one row even when nothing
                        // matches, with NULL in both columns, so the isNull checks leave f and l
                        // null in that case.
                        if (c.moveToFirst()){
                            if (!c.isNull(c.getColumnIndex("FIRST")))
                                f = c.getLong(c.getColumnIndex("FIRST"));
                            if (!c.isNull(c.getColumnIndex("LAST")))
                                l = c.getLong(c.getColumnIndex("LAST"));
                        }
                        c.close();
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // The stored values are used as epoch milliseconds. start and end are changed
                    // in place, and each keeps its old value when its column was NULL or the
                    // reflective lookup failed.
                    if (f != null)
                        start.setTime(f);
                    if (l != null)
                        end.setTime(l);
                    view.setDates(start, end, false);
                } else {
                    if (id == 1) {
                        days = 30;
                    } else if (id == 2) {
                        days = 15;
                    } else if (id == 3) {
                        days = 7;
                    }
                    // Counts back from end so that both ends fall inside the range: for id 1,
                    // start is end plus (1 - 30) = -29 days, which spans 30 calendar days.
                    start = DateHelper.add(end, Calendar.DAY_OF_YEAR, 1 - days);
                    view.setDates(start, end);
                }
            }
        });

        end = new Date();
        // Minus six days gives a seven-day range that includes today, the same span as the 7-day
        // filter.
        start = DateHelper.add(end, Calendar.DAY_OF_YEAR, -6);
        view.setDates(start, end);
    }
}
