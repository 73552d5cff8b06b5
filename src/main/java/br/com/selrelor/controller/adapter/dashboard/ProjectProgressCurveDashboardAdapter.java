/*
 * Builds the cumulative project progress curve: the planned project value and one running-total
 * point per production day. The results live in static fields shared by every instance, so the
 * card and its full-screen activity show the same data. run either applies the cached data
 * straight to the view without animation or starts a background load. doInBackground fills the
 * cache and onPostExecute applies it with animation. A global Refresh flag and a per-instance
 * refresh flag force reloads.
 */
package br.com.selrelor.controller.adapter.dashboard;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.view.View;

import br.com.selrelor.controller.activity.dashboard.ProjectProgressCurveDashboardActivity;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.sync.Refresh;
import br.com.selrelor.util.DateHelper;
import br.com.selrelor.view.dashboard.ProjectProgressCurveDashboard;
import br.com.selrelor.widget.DashboardAdapter;

import com.orm.SugarContext;
import com.orm.SugarDb;

import java.lang.reflect.Field;
import java.util.Date;

public class ProjectProgressCurveDashboardAdapter extends DashboardAdapter {

	/**
	 * Planned project value: quantity times unit value summed over non-deleted services. It is
	 * static, so any new adapter reuses what an earlier one loaded.
	 */
	private static Float total;
	/**
	 * Cumulative curve points, replaced on every background load.
	 */
	private static ProjectProgressCurveDashboard.DataSet progress;

	private ProjectProgressCurveDashboard view;

	/**
	 * Set by refresh so the next run reloads instead of using the cache; cleared in setup.
	 */
	private boolean refresh = false;
	private Date progressInitialDate;
	private Date progressFinalDate;

	public ProjectProgressCurveDashboardAdapter(Context context) {
		super(context);
	}

	@Override
	protected View createView() {
		view = new ProjectProgressCurveDashboard(getContext());
		return view;
	}

	@Override
	public void onBindView() {
		run();
	}

	@Override
	public void run() {

		// The cached path is taken only when no refresh is pending and both static values exist.
		// Otherwise a load starts unless one is already running and not cancelled, so repeated
		// binds do not stack loads.
		if (!Refresh.ProjectProgressDashboardCurveAdapter && !this.refresh && total != null && progress != null) {
			setup(false);
		} else if (!isRunning() || isCancelled()) {
			super.run();
		}
	}

	private void setup(boolean animate) {
		if (view != null) {
			view.setData(progress);
			view.recalculate(animate);
			// Clearing the global flag here means the first adapter with a view to apply data also
			// ends the forced reload for other instances.
			Refresh.ProjectProgressDashboardCurveAdapter = false;
			refresh = false;
		}
	}

	/**
	 * Stores the window that marks which curve points count as inside the range; null bounds are
	 * resolved in doInBackground. If the view does not exist yet, nothing runs now and the pending
	 * flag waits for the next run.
	 */
	public  void refresh(@Nullable Date pInitialDate, @Nullable Date pFinalDate) {
		refresh = true;
		progressInitialDate = pInitialDate;
		progressFinalDate = pFinalDate;
		if (view != null) {
			run();
		}
	}

	/**
	 * Also raises the global flag, so the planned total is re-queried and not only the curve.
	 */
	public void refreshAll(@Nullable Date pInitialDate, @Nullable Date pFinalDate) {
		Refresh.ProjectProgressDashboardCurveAdapter = true;
		refresh(pInitialDate, pFinalDate);
	}

	@Override
	protected void doInBackground() {
		Client client = UserConfiguration.getClient();
		Project project = UserConfiguration.getProject();

		// A null start becomes now and a null end becomes the start, giving a single-day window.
		// These defaults are written back to the fields and stay for later runs.
		if (progressInitialDate == null) {
			progressInitialDate = new Date();
		}

		if (progressFinalDate == null) {
			progressFinalDate = progressInitialDate;
		}

		if (client != null && project != null) {
			Cursor cursor = null;

			try {
				// SugarContext does not expose its database, so the private field is read directly
				final Field field = SugarContext.getSugarContext().getClass().getDeclaredField("sugarDb");
				field.setAccessible(true);
				final SugarDb sugarDb = (SugarDb) field.get(SugarContext.getSugarContext());

				// The total is only re-queried when it is missing or a global refresh is pending;
				// a plain refresh reuses it.
				if (Refresh.ProjectProgressDashboardCurveAdapter || total == null) {
					cursor = sugarDb.getDB().rawQuery( "" +
							"  select sum(total_quantity * fixed_unit_value) as TOTAL " +
							"  from service_project" +
							"  where  client_id  = " + client.getUuidForQuery() +
							" and    project_id = " + project.getUuidForQuery() +
							" and    deleted    = 0                                                       ", null);
					if (cursor.moveToFirst()) {
						total = cursor.getFloat( cursor.getColumnIndex("TOTAL") );
					}
					cursor.close();
				}

				progress = new ProjectProgressCurveDashboard.DataSet();
				// With a zero total no points are added, which also keeps the percentage below
				// from dividing by zero.
				if (total > 0) {
					// Dates are stored in milliseconds, so dividing by 1000 lets SQLite group
					// production by UTC calendar day.
					cursor = sugarDb.getDB().rawQuery("" +
							"  select DP.date as DATE, sum(DP.quantity * SP.fixed_unit_value) as QUANTITY" +
							" from dcr_production DP" +
							"        join service_project as SP" +
							"          on   DP.client_id  = SP.client_id" +
							"         and  DP.project_id = SP.project_id" +
							"         and  DP.service_id = SP.service_id" +
							"   where DP.client_id  = " + client.getUuidForQuery() +
							" and   DP.project_id = " + project.getUuidForQuery() +
							" and   DP.deleted    = 0" +
							"   group by date(DP.date / 1000, 'unixepoch')" +
							"    ", null);
					// The running sum turns daily values into a cumulative curve: days worth 200
					// and 300 against a total of 1000 give points 200 (20%) and 500 (50%).
					float accumulated = 0;
					while (cursor.moveToNext()) {
						Date date = new Date( cursor.getLong( cursor.getColumnIndex("DATE") ) );
						accumulated += cursor.getFloat( cursor.getColumnIndex("QUANTITY") );
						boolean dateIsBetween = DateHelper.isBetween(date, progressInitialDate, progressFinalDate, false, false);
						// Every point is kept; the flag only marks whether its date falls inside
						// the requested window.
						progress.addData(new ProjectProgressCurveDashboard.Data( date, accumulated, (accumulated / total) * 100 ), dateIsBetween);
					}
				}

				if (cursor!=null) cursor.close();

			} catch (NoSuchFieldException | IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	protected void onPostExecute() {
		super.onPostExecute();
		// A real load is applied with animation, unlike the cached path in run.
		setup(true);
	}

	@Override
	public Class<?> getTransitionActivity() {
		return ProjectProgressCurveDashboardActivity.class;
	}

	@Override
	public String getTitle() {
		return "Project progress curve";
	}
}
