/*
 * Lists the verifications for a company, team and date read from the intent extras. Every
 * ModuleListActivity hook (refresh, new entry, selection, multi-select) is passed to one
 * SvfListController. The header's dcrDataController gets the same three values, so the list and
 * the header show the same DCR.
 */
package br.com.selrelor.controller.activity;

import android.os.Bundle;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.ModuleListActivity;
import br.com.selrelor.controller.presenter.SvfListController;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.DcrVerificationService;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.User;
import br.com.selrelor.view.SvfListView;
import br.com.selrelor.widget.NavMenu;

import java.util.Date;
import java.util.List;

/**
 * Service verifications of the DCR chosen in the header.
 */
public class SvfListActivity extends ModuleListActivity<DcrVerificationService>
        implements SvfListController.SvfListControllerListener {

    /**
     * Built in onInitView and used by onCreate and every hook below.
     */
    private SvfListController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the layout is set so that both controllers get the same values.
        Date date = getDateExtra();
        Company company = getCompanyExtra();
        Team team = getTeamExtra();

        setContentView(R.layout.activity_svf_list);

        setTitle(R.string.dcr_module_svf);

        // Passes this activity as the listener for click and update callbacks.
        controller.setup(company, team, date, this);

        dcrDataController.setModuleIcon(R.drawable.ic_svf_48dp);
        dcrDataController.setup(company, team, date);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        controller = new SvfListController(this, (SvfListView) findViewById(R.id.svf_list_view));

        // Marks the verification item in the navigation menu and rebuilds the menu for the
        // logged-in user.
        setMenuSelectedItem(NavMenu.ITEM_SVF);
        refreshMenu(User.getLoggedUser());
    }

    /**
     * The verification item opens this screen, which is already showing, so the drawer only
     * closes.
     */
    @Override
    public void onSvfClick() {
        closeDrawer();
    }

    @Override
    protected void refresh(Company company, Team team, Date date) {
        controller.refresh(company, team, date);
    }

    /**
     * The header's current company, team and date are passed on so the new verification belongs to
     * that DCR.
     */
    @Override
    protected void newEntry(Company company, Team team, Date date) {
        controller.newSvf(company, team, date);
    }

    @Override
    protected List<DcrVerificationService> getSelectedList() {
        return controller.getSelectedList();
    }

    @Override
    protected void setMultiSelectEnabled(boolean value) {
        controller.setMultiSelectEnabled(value);
    }

    @Override
    public void onSvfListUpdated(int svfCount) {
        // The list shows the entries by itself.
    }

}
