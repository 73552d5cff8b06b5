package br.com.selrelor.controller.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.DcrDataActivity;
import br.com.selrelor.controller.presenter.SvfListController;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.DcrVerificationService;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.User;
import br.com.selrelor.view.SvfListView;
import br.com.selrelor.widget.NavMenu;

import java.util.Date;

/**
 * Service verifications of the DCR chosen in the header.
 */
public class SvfListActivity extends DcrDataActivity
        implements SvfListController.SvfListControllerListener {

    private SvfListController controller;
    private boolean multiSelectEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Date date = getDateExtra();
        Company company = getCompanyExtra();
        Team team = getTeamExtra();

        setContentView(R.layout.activity_svf_list);

        setTitle(R.string.dcr_module_svf);

        controller.setup(company, team, date, this);

        dcrDataController.setModuleIcon(R.drawable.ic_svf_48dp);
        dcrDataController.setup(company, team, date);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        controller = new SvfListController(this, (SvfListView) findViewById(R.id.svf_list_view));

        setMenuSelectedItem(NavMenu.ITEM_SVF);
        refreshMenu(User.getLoggedUser());
    }

    @Override
    public void onSvfClick() {
        closeDrawer();
    }

    @Override
    public void onDcrSet(Company company, Team team, Date date) {
        controller.refresh(company, team, date);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.module_list, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_new).setVisible(!multiSelectEnabled);
        menu.findItem(R.id.action_delete).setVisible(multiSelectEnabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_new) {
            controller.newSvf(dcrDataController.getCompany(), dcrDataController.getTeam(),
                    dcrDataController.getDate());
            return true;
        }

        if (id == R.id.action_delete) {
            confirmDelete(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (DcrVerificationService svf : controller.getSelectedList()) {
                        svf.setDeleted(true);
                    }

                    controller.refresh(dcrDataController.getCompany(), dcrDataController.getTeam(),
                            dcrDataController.getDate());
                }
            });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!isDrawerOpen() && multiSelectEnabled) {
            controller.setMultiSelectEnabled(false);
        }

        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSvfListUpdated(int svfCount) {
        // The list shows the entries by itself.
    }

    @Override
    public void onMultiSelectEnabledChange(boolean value) {
        multiSelectEnabled = value;
        invalidateOptionsMenu();
    }

}
