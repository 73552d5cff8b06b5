/*
 * Lists the interferences of a DCR for the company, team and date taken from the intent, and hands
 * the list work to InterferenceListController. The base ModuleListActivity calls refresh,
 * newEntry, getSelectedList and setMultiSelectEnabled, and each of them forwards to the
 * controller. The controller reports back through InterferenceListControllerListener. onInitView
 * must create the controller before onCreate calls setup on it.
 */
package br.com.selrelor.controller.activity;

import android.os.Bundle;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.ModuleListActivity;
import br.com.selrelor.controller.presenter.InterferenceListController;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.DcrInterference;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.User;
import br.com.selrelor.view.InterferenceListView;
import br.com.selrelor.widget.NavMenu;

import java.util.Date;
import java.util.List;

/**
 * Interferences of the DCR chosen in the header.
 */
public class InterferenceListActivity extends ModuleListActivity<DcrInterference>
        implements InterferenceListController.InterferenceListControllerListener {

    /**
     * Assigned in onInitView and null until then. Every override below uses it.
     */
    private InterferenceListController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Date date = getDateExtra();
        Company company = getCompanyExtra();
        Team team = getTeamExtra();

        setContentView(R.layout.activity_interference_list);

        setTitle(R.string.dcr_module_interference);

        // Depends on onInitView having already run, because the controller is only assigned there.
        controller.setup(company, team, date, this);

        // The header's dcrDataController gets its module icon, then its setup with the same
        // company, team and date as the list.
        dcrDataController.setModuleIcon(R.drawable.ic_interferences_48dp);
        dcrDataController.setup(company, team, date);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        controller = new InterferenceListController(this, (InterferenceListView) findViewById(R.id.interference_list_view));

        setMenuSelectedItem(NavMenu.ITEM_INTERFERENCE);
        refreshMenu(User.getLoggedUser());
    }

    @Override
    public void onInterferenceClick() {
        // Tapping an entry closes the navigation drawer.
        closeDrawer();
    }

    @Override
    protected void refresh(Company company, Team team, Date date) {
        controller.refresh(company, team, date);
    }

    @Override
    protected void newEntry(Company company, Team team, Date date) {
        controller.newInterference(company, team, date);
    }

    @Override
    protected List<DcrInterference> getSelectedList() {
        return controller.getSelectedList();
    }

    @Override
    protected void setMultiSelectEnabled(boolean value) {
        controller.setMultiSelectEnabled(value);
    }

    @Override
    public void onInterferenceListUpdated(int count) {
        // The list shows the entries by itself.
    }

    @Override
    public void onMultiSelectedEnabledChange(boolean value) {
        // Forwards the controller's change to the base activity's multi-select handler, whose name
        // is spelled differently.
        onMultiSelectEnabledChange(value);
    }

}
