/*
 * Shows the dashboard list screen under a toolbar, titled with the configured project's
 * description or a default string when no project is set. The list itself is handed to a
 * DashboardListController built once the view is initialised.
 */
package br.com.selrelor.controller.activity.dashboard;

import android.os.Bundle;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.ToolbarActivity;
import br.com.selrelor.controller.presenter.DashboardListController;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.User;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.view.dashboard.DashboardListView;

public class DashboardListActivity extends ToolbarActivity {

	private DashboardListController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dashboard_list);

		Project project = UserConfiguration.getProject();
		setTitle( project == null ? getString(R.string.appbar_collapsing_content_title) : project.getDescription());
		setTabLayoutVisible(false);
	}

	@Override
	protected void onInitView() {
		super.onInitView();
		controller = new DashboardListController(this, (DashboardListView)findViewById(R.id.dashboard_view));
		setMenuSelectedItem(100);
		// The drawer menu is rebuilt for whichever user is currently logged in.
		refreshMenu(User.getLoggedUser());
	}

	@Override
	public void onDashboardClick() {
		// Choosing the dashboard entry while on this screen only closes the drawer and opens
		// nothing new.
		closeDrawer();
	}

}
