/*
 * Full-screen view of the project progress curve, opened from the curve dashboard card. It builds
 * its own ProjectProgressCurveDashboardAdapter, adds that adapter's view to the layout and runs
 * it, then slides the content up from the bottom as the enter transition.
 */
package br.com.selrelor.controller.activity.dashboard;

import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.BaseActivity;
import br.com.selrelor.controller.adapter.dashboard.ProjectProgressCurveDashboardAdapter;

public class ProjectProgressCurveDashboardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dashboard_production);

		// Opened from the curve card, whose adapter has loaded the curve: a new adapter shows it
		// from the shared cache.
		ProjectProgressCurveDashboardAdapter adapter = new ProjectProgressCurveDashboardAdapter(this);
		((ViewGroup) findViewById(R.id.dashboard_production)).addView(adapter.getView());
		adapter.run();

		Slide slide = new Slide( Gravity.BOTTOM );
		// Only the dashboard container slides; the rest of the window is left out of the enter
		// animation.
		slide.addTarget(R.id.dashboard_production);
		slide.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.interpolator.linear_out_slow_in));
		slide.setDuration(getResources().getInteger(R.integer.animation_duration));
		getWindow().setEnterTransition(slide);
	}

	/**
	 * Left empty so this screen skips the base class's orientation handling.
	 */
	@Override
	protected void setOrientation() {
	}

	@Override
	public void onBackPressed() {
		// Closes through the window transition, so the slide plays in reverse before the activity
		// ends.
		finishAfterTransition();
	}

}
