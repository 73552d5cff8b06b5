/*
 * Shows the team roster for the company, team and date from the intent extras, through one
 * WorkforceTeamController that is also bound to the base's floating action menu. Header changes
 * arrive in onDcrSet and refresh the controller, and changes the controller reports go back to the
 * header in onDcrUpdated.
 */
package br.com.selrelor.controller.activity;

import android.os.Bundle;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.DcrDataActivity;
import br.com.selrelor.controller.presenter.WorkforceTeamController;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.User;
import br.com.selrelor.view.WorkforceTeamView;
import br.com.selrelor.widget.NavMenu;

import java.util.Date;

/**
 * Team roster and working hours of the DCR chosen in the header; the floating menu sets the team
 * up and opens the time-slot grid.
 */
public class WorkforceTeamActivity extends DcrDataActivity
        implements WorkforceTeamController.WorkforceTeamControllerListener {

    /**
     * Built in onInitView; onCreate calls setup on it afterwards.
     */
    private WorkforceTeamController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Date date = getDateExtra();
        Company company = getCompanyExtra();
        Team team = getTeamExtra();

        setCollapsingToolbar(true);
        setContentView(R.layout.activity_workforce_team);

        setTitle(R.string.dcr_module_workforce);

        controller.setup(company, team, date, this);
        // fabMenu belongs to the DcrDataActivity base; the controller adds the team setup and
        // time-slot grid actions to it.
        controller.setupWithFloatingActionMenu(fabMenu);

        dcrDataController.setModuleIcon(R.drawable.ic_workforce_24dp);
        dcrDataController.setup(company, team, date);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        controller = new WorkforceTeamController(this, (WorkforceTeamView) findViewById(R.id.workforce_team_view));

        // Highlights the workforce item and rebuilds the menu for the logged-in user.
        setMenuSelectedItem(NavMenu.ITEM_WORKFORCE);
        refreshMenu(User.getLoggedUser());
    }

    /**
     * The workforce item leads to this screen, so the drawer only closes.
     */
    @Override
    public void onWorkforceClick() {
        closeDrawer();
    }

    /**
     * Picking another DCR in the header reloads the roster for that company, team and date.
     */
    @Override
    public void onDcrSet(Company company, Team team, Date date) {
        controller.refresh(company, team, date);
    }

    /**
     * Passes the controller's updated DCR back to the header with the flag set to false.
     */
    @Override
    public void onDcrUpdated(Dcr dcr) {
        dcrDataController.setDcr(dcr, false);
    }

}
