/*
 * Loads the figures for the project progress card and caches them in static fields shared by every
 * instance. These are the planned value, the value produced to date, the value produced within a
 * date window, and the project's start and end dates. run applies the cache without animation
 * unless a global or per-instance refresh is pending or a value is missing. In that case it starts
 * a background load unless one is already running. doInBackground refreshes the cache, and
 * onPostExecute pushes it into the view with animation.
 */
package br.com.selrelor.controller.adapter.dashboard;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.sync.Refresh;
import br.com.selrelor.view.dashboard.ProjectProgressDashboard;
import br.com.selrelor.widget.DashboardAdapter;

import com.orm.SugarContext;
import com.orm.SugarDb;

import java.lang.reflect.Field;
import java.util.Date;

public class ProjectProgressDashboardAdapter extends DashboardAdapter {

	/**
	 * All five static values must be non-null before run will skip a load.
	 */
	private static Float total;
	private static Float sum;
	private static Float progress;
	private static Date deadlineInitialDate;
	private static Date deadlineFinalDate;

	private ProjectProgressDashboard view;

	/**
	 * Set by refresh to force the next run to load; cleared in setup.
	 */
	private boolean refresh = false;
	private Date progressInitialDate;
	private Date progressFinalDate;

	public ProjectProgressDashboardAdapter(Context context) {
		super(context);
	}

	@Override
	protected View createView() {
		view = new ProjectProgressDashboard(getContext());
		return view;
	}

	@Override
	public String getTitle() {
		return getContext().getResources().getString(R.string.dashboard_project_progress_title);
	}

	@Override
	public void onBindView() {
		// The open control is hidden because getTransitionActivity returns null, so this card has
		// no full-screen screen.
		getItem().setOpenVisibility(View.GONE);
		run();
	}

	@Override
	public void run() {

		// Uses the cache only when no refresh is pending and all five values exist. Otherwise it
		// loads, unless a load is already running and not cancelled.
		if (!Refresh.ProjectProgressDashboardAdapter && !this.refresh &&
				total != null && sum != null && progress != null && deadlineInitialDate != null && deadlineFinalDate != null) {
			setup(false);
		} else if (!isRunning() || isCancelled()) {
			super.run();
		}
	}


	private void setup(boolean animate) {
		if (view != null) {
			view.setTotal(total);
			view.setProgress(progress, sum);
			view.setDeadline(deadlineInitialDate, deadlineFinalDate);
			view.recalculate(animate);
			// Clearing the global flag here ends a refreshAll for every instance once one adapter
			// has applied fresh data.
			Refresh.ProjectProgressDashboardAdapter = false;
			refresh = false;
		}
	}

	/**
	 * The dates set the window for the progress query; nulls are resolved in doInBackground.
	 * Without a view yet, the pending flag waits for the next run.
	 */
	public  void refresh(@Nullable Date pInitialDate, @Nullable Date pFinalDate) {
		refresh = true;
		progressInitialDate = pInitialDate;
		progressFinalDate = pFinalDate;
		if (view != null) {
			run();
		}
	}

	public void refreshAll(@Nullable Date pInitialDate, @Nullable Date pFinalDate) {
		// The global flag also forces the planned total and the overall produced value to be
		// re-queried.
		Refresh.ProjectProgressDashboardAdapter = true;
		refresh(pInitialDate, pFinalDate);
	}

	@Override
	protected void doInBackground() {
		Client client = UserConfiguration.getClient();
		Project project = UserConfiguration.getProject();

		// A null start becomes now and a null end becomes the start, a one-day window. The
		// defaults stay in the fields for later runs.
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


				// The total is re-queried only when missing or when a global refresh is pending.
				if (Refresh.ProjectProgressDashboardAdapter || total == null) {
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

				// Overall produced value with no date filter, so it changes only on the first load
				// or a global refresh.
				if (Refresh.ProjectProgressDashboardAdapter || sum == null) {
					cursor = sugarDb.getDB().rawQuery("" +
							"  select DP.date as DATE, sum(DP.quantity * SP.fixed_unit_value) as SUM" +
							" from dcr_production DP" +
							"        join service_project as SP" +
							"          on   DP.client_id  = SP.client_id" +
							"         and  DP.project_id = SP.project_id" +
							"         and  DP.service_id = SP.service_id" +
							"   where DP.client_id  = " + client.getUuidForQuery() +
							" and   DP.project_id = " + project.getUuidForQuery() +
							" and   DP.deleted    = 0" +
							"    ", null);
					if (cursor.moveToFirst()) {
						sum = cursor.getFloat( cursor.getColumnIndex("SUM") );
					}
					cursor.close();
				}

				// The window value is re-queried on every load because it depends on the dates.
				// Both bounds compare UTC calendar days and are inclusive, so a start and end on
				// the same day count that whole day's production.
				cursor = sugarDb.getDB().rawQuery( "" +
						"  select sum(DP.quantity * SP.fixed_unit_value) as PROGRESS" +
						" from dcr_production DP" +
						"        join service_project as SP" +
						"          on   DP.client_id  = SP.client_id" +
						"         and  DP.project_id = SP.project_id" +
						"         and  DP.service_id = SP.service_id" +
						"   where DP.client_id  = " + client.getUuidForQuery() +
						" and   DP.project_id = " + project.getUuidForQuery() +
						" and   date(DP.date / 1000, 'unixepoch') >= date(" + progressInitialDate.getTime() + " / 1000, 'unixepoch') " +
						" and   date(DP.date / 1000, 'unixepoch') <= date(" + progressFinalDate.getTime() + " / 1000, 'unixepoch') " +
						" and   DP.deleted    = 0" +
						"    ", null);
				if (cursor.moveToFirst()) {
					progress = cursor.getFloat( cursor.getColumnIndex("PROGRESS") );
				}

				if (cursor!=null) cursor.close();

			} catch (NoSuchFieldException | IllegalAccessException e) {
				e.printStackTrace();
			}

			// The deadline dates sit outside the try block, so they are taken from the project on
			// every load with a client and project set, even when the queries fail.
			deadlineInitialDate = project.getStartDate();
			deadlineFinalDate = project.getEndDate();
		}
	}


	@Override
	protected void onPostExecute() {
		super.onPostExecute();
		// A fresh load is shown with animation, unlike the cached path in run.
		setup(true);
	}

	@Override
	public Class<?> getTransitionActivity() {
		return null;
	}
}
