/*
 * Wraps a subclass layout inside a navigation drawer and routes drawer menu clicks to other
 * screens. setContentView only remembers the requested layout and installs the drawer shell.
 * onInitView later inflates the remembered layout into the drawer and wires both listeners, so
 * setContentView must run before onInitView. A background SetupTask then checks whether the logged
 * user may see the dashboard, and its callback toggles the dashboard and workforce menu items
 * while a progress dialog covers the load. Subclasses use the protected helpers to lock, open,
 * close or refresh the drawer.
 */
package br.com.selrelor.controller.activity.base;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.DcrListActivity;
import br.com.selrelor.controller.activity.FactualEquipmentActivity;
import br.com.selrelor.controller.activity.FactualFunctionActivity;
import br.com.selrelor.controller.activity.InterferenceListActivity;
import br.com.selrelor.controller.activity.LoginActivity;
import br.com.selrelor.controller.activity.ObservationActivity;
import br.com.selrelor.controller.activity.ProductionListActivity;
import br.com.selrelor.controller.activity.ShiftActivity;
import br.com.selrelor.controller.activity.SvfListActivity;
import br.com.selrelor.controller.activity.WorkforceTeamActivity;
import br.com.selrelor.controller.activity.dashboard.DashboardListActivity;
import br.com.selrelor.controller.util.AboutDialogHelper;
import br.com.selrelor.controller.util.Permission;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.User;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.model.UserFunctionality;
import br.com.selrelor.widget.ActionDialog;
import br.com.selrelor.widget.NavMenu;
import br.com.selrelor.widget.ProgressDialog;

public abstract class NavigationActivity extends BaseFragmentActivity implements NavMenu.NavMenuListener,
        DrawerLayout.DrawerListener {

    private DrawerLayout drawer;
    private NavMenu menu;
    /**
     * Layout requested by the subclass through setContentView; it is inflated into the drawer
     * during onInitView.
     */
    private int layoutResId;
    /**
     * When false, the home button no longer opens the drawer and the drawer is locked closed; see
     * setDrawerVisible.
     */
    private boolean drawerVisible = true;

    protected ProgressDialog progressDialog;

    @Override
    public void setContentView(int layoutResID) {
        // The subclass layout is only stored here and the shell is installed instead, so subclass
        // views exist only after onInitView inflates them.
        this.layoutResId = layoutResID;

        super.setContentView(R.layout.activity_navigation);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        this.drawer = findViewById(R.id.base_drawer);
        this.menu = findViewById(R.id.navigation_menu);

        final View view = getLayoutInflater().inflate(layoutResId, null, false);

        // Added at index 0 so it is the drawer layout's first child, which the drawer layout
        // treats as main content, with the menu kept above it.
        drawer.addView(view, 0);

        drawer.addDrawerListener(this);
        menu.setNavMenuListener(this);

        progressDialog = new ProgressDialog(this);

        // Menu visibility depends on a permission lookup done off the main thread. The progress
        // dialog is shown before the lookup starts and dismissed in onSetup once the result is
        // back.
        new SetupTask(new OnSetupListener() {
            @Override
            public void onPreExecute() {
                progressDialog.show(R.string.progress_load);
            }

            @Override
            public void onSetup(boolean dashboardVisible) {
                menu.setItemDashboardVisible(dashboardVisible);

                final Project project = UserConfiguration.getProject();
                // isPerformancePlan returns a nullable Boolean, so null is checked before
                // unboxing. A missing project or a null flag both hide the workforce item.
                final boolean isWorkforceVisible = project != null && project.isPerformancePlan() != null &&
                        project.isPerformancePlan();

                menu.setItemWorkforcecVisible(isWorkforceVisible);

                progressDialog.dismiss();
            }
        }).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button opens the drawer, and the event is consumed even when the drawer
        // is hidden; every other item returns false.
        if (item.getItemId() == android.R.id.home) {
            if (drawerVisible) {
                drawer.openDrawer(Gravity.START);
            }

            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (isDrawerOpen()) {
            closeDrawer();
        }

        else {
            super.onBackPressed();
        }
    }

    protected void setDrawerLockMode(int lockMode) {
        drawer.setDrawerLockMode(lockMode);
    }

    protected void setDrawerVisible(boolean drawerVisible) {
        this.drawerVisible = drawerVisible;
        // Locking the drawer closed also blocks the edge swipe, so together with the flag the
        // drawer cannot be opened by gesture or by the home button.
        setDrawerLockMode(drawerVisible ? DrawerLayout.LOCK_MODE_UNLOCKED :
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    protected boolean isDrawerVisible() {
        return drawerVisible;
    }

    protected boolean isDrawerOpen() {
        return drawer.isDrawerOpen(Gravity.START);
    }

    protected void closeDrawer() {
        drawer.closeDrawer(Gravity.START);
    }

    protected void openDrawer() {
        drawer.openDrawer(Gravity.START);
    }

    protected void refreshMenu(User user) {
        // A null user leaves the header as it was.
        if (user != null) {
            menu.setUserFullname(user.getName());
            menu.setHeaderBackgroundImage(R.drawable.ic_sample_project_build_silhouette);
        }
    }

    protected void setMenuSelectedItem(int id) {
        menu.setSelectedItem(id);
    }

    @Override
    public void onDashboardClick() {
        // Each menu handler closes the drawer before moving to its target screen.
        closeDrawer();
        navigateTo(DashboardListActivity.class, true);
    }

    @Override
    public void onDcrListClick() {
        closeDrawer();
        navigateTo(DcrListActivity.class, true);
    }

    @Override
    public void onProductionClick() {
        closeDrawer();
        navigateTo(ProductionListActivity.class, true);
    }

    @Override
    public void onWorkforceClick() {
        closeDrawer();
        navigateTo(WorkforceTeamActivity.class, true);
    }

    @Override
    public void onFactualWorkforceClick() {
        closeDrawer();
        navigateTo(FactualFunctionActivity.class, true);
    }

    @Override
    public void onFactualEquipmentClick() {
        closeDrawer();
        navigateTo(FactualEquipmentActivity.class, true);
    }

    @Override
    public void onInterferenceClick() {
        closeDrawer();
        navigateTo(InterferenceListActivity.class, true);
    }

    @Override
    public void onSvfClick() {
        closeDrawer();
        navigateTo(SvfListActivity.class, true);
    }

    @Override
    public void onShiftClick() {
        closeDrawer();
        navigateTo(ShiftActivity.class, true);
    }

    @Override
    public void onObservationClick() {
        closeDrawer();
        navigateTo(ObservationActivity.class, true);
    }

    @Override
    public void onHelpClick() {
        closeDrawer();

        // The anonymous dialog sets its title and a primary button with no listener once its view
        // is built.
        new ActionDialog(this, R.style.AppTheme_ActionDialog, R.layout.widget_help_dialog) {
            @Override
            protected void onInitView() {
                super.onInitView();

                setTitle(R.string.dialog_help_title);
                setPrimaryAction(R.string.dialog_help_button_primary, null);
            }
        }.show();
    }

    @Override
    @SuppressLint("LogConditional")
    public void onAboutClick() {
        closeDrawer();

        AboutDialogHelper.build(this).show();
    }

    @Override
    public void onLogoutClick() {
        // The session is cleared before moving to the login screen.
        User.logout();

        navigateTo(LoginActivity.class, true);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Nothing to do...
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Nothing to do...
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Nothing to do...
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // Nothing to do...
    }

    /**
     * Callback pair used by SetupTask. onPreExecute runs before the background work and onSetup
     * receives its result, both on the main thread.
     */
    interface OnSetupListener {
        void onPreExecute();
        void onSetup(boolean dashboardVisible);
    }

    private static class SetupTask extends AsyncTask<Void, Void, Void> {
        private final OnSetupListener listener;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order,
         * so the value is set when it is delivered.
         */
        private boolean dashboardPermission;

        SetupTask(@NonNull OnSetupListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            listener.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            final User user = User.getLoggedUser();
            final Client client = UserConfiguration.getClient();
            // False when no user is logged in or no client is configured; in that case the lookup
            // is skipped and the dashboard item is hidden.
            dashboardPermission = (user != null && client != null) && UserFunctionality.exists(user, client,
                    Permission.Module.DASHBOARD.getCode());

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listener.onSetup(dashboardPermission);
        }
    }

}
