package br.com.selrelor.controller.activity;

import android.os.Bundle;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.ModuleListActivity;
import br.com.selrelor.controller.presenter.ProductionListController;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.DcrProduction;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.User;
import br.com.selrelor.view.ProductionListView;
import br.com.selrelor.widget.NavMenu;

import java.util.Date;
import java.util.List;

/**
 * Planned and recorded productions of the DCR chosen in the header.
 */
public class ProductionListActivity extends ModuleListActivity<DcrProduction>
        implements ProductionListController.ProductionListControllerListener {

    private ProductionListController controller;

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
    protected void refresh(Company company, Team team, Date date) {
        controller.refresh(company, team, date);
    }

    @Override
    protected void newEntry(Company company, Team team, Date date) {
        controller.newProduction(company, team, date);
    }

    @Override
    protected List<DcrProduction> getSelectedList() {
        return controller.getSelectedList();
    }

    @Override
    protected void setMultiSelectEnabled(boolean value) {
        controller.setMultiSelectEnabled(value);
    }

    @Override
    public void onProductionListUpdated(int productionCount) {
        // The list shows the entries by itself.
    }

}
