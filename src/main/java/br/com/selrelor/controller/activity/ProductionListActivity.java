package br.com.selrelor.controller.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.DcrDataActivity;
import br.com.selrelor.controller.presenter.ProductionListController;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.DcrProduction;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.User;
import br.com.selrelor.view.ProductionListView;
import br.com.selrelor.widget.NavMenu;

import java.util.Date;

/**
 * Planned and recorded productions of the DCR chosen in the header.
 */
public class ProductionListActivity extends DcrDataActivity
        implements ProductionListController.ProductionListControllerListener {

    private ProductionListController controller;
    private boolean multiSelectEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Date date = getDateExtra();
        Company company = getCompanyExtra();
        Team team = getTeamExtra();

        setContentView(R.layout.activity_production_list);

        setTitle(R.string.dcr_module_production);

        controller.setup(company, team, date, this);

        dcrDataController.setModuleIcon(R.drawable.ic_production_48dp);
        dcrDataController.setup(company, team, date);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        controller = new ProductionListController(this, (ProductionListView) findViewById(R.id.production_list_view));

        setMenuSelectedItem(NavMenu.ITEM_PRODUCTION);
        refreshMenu(User.getLoggedUser());
    }

    @Override
    public void onProductionClick() {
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
            controller.newProduction(dcrDataController.getCompany(), dcrDataController.getTeam(),
                    dcrDataController.getDate());
            return true;
        }

        if (id == R.id.action_delete) {
            confirmDelete(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (DcrProduction production : controller.getSelectedList()) {
                        production.setDeleted(true);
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
    public void onProductionListUpdated(int productionCount) {
        // The list shows the entries by itself.
    }

    @Override
    public void onMultiSelectEnabledChange(boolean value) {
        multiSelectEnabled = value;
        invalidateOptionsMenu();
    }

}
