package br.com.selrelor.controller.activity.base;

import android.content.Intent;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.DcrActivity;
import br.com.selrelor.controller.presenter.DcrDataController;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Team;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.view.DcrDataView;

import java.util.Date;

/**
 * Screen of one DCR module: the DCR header (date, company and team, R.id.dcr_data_view) above the
 * module's own view. A header change reaches the subclass through onDcrSet. Subclasses set up
 * their module presenter first and the header last, because the header fires onDcrSet at once.
 */
public abstract class DcrDataActivity extends ToolbarActivity implements DcrDataController.OnDcrSetListener {

    protected DcrDataController dcrDataController;

    @Override
    protected void onInitView() {
        super.onInitView();

        setTabLayoutVisible(false);

        dcrDataController = new DcrDataController(this, (DcrDataView) findViewById(R.id.dcr_data_view));
    }

    /**
     * EXTRA_DATE in epoch millis; missing or null (the drawer sends none) means today.
     */
    protected Date getDateExtra() {
        return new Date(getIntent().getLongExtra("EXTRA_DATE", System.currentTimeMillis()));
    }

    protected Company getCompanyExtra() {
        return Model.findByUuid(Company.class, getIntent().getStringExtra("EXTRA_COMPANY_ID"));
    }

    protected Team getTeamExtra() {
        return Model.findByUuid(Team.class, getIntent().getStringExtra("EXTRA_TEAM_ID"));
    }

    /**
     * Puts the header's date, company and team into an intent for another DCR screen.
     */
    protected Intent buildDcrIntent(Class<?> targetClass) {
        Intent intent = new Intent(this, targetClass);
        Date date = dcrDataController.getDate();
        Company company = dcrDataController.getCompany();
        Team team = dcrDataController.getTeam();

        intent.putExtra("EXTRA_DATE", date != null ? date.getTime() : System.currentTimeMillis());
        intent.putExtra("EXTRA_COMPANY_ID", company != null ? company.getUuid() : null);
        intent.putExtra("EXTRA_TEAM_ID", team != null ? team.getUuid() : null);

        return intent;
    }

    /**
     * Screens close when they open another, so Back rebuilds the parent: the DCR of the header.
     */
    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
        }

        else {
            navigate(buildDcrIntent(DcrActivity.class), true);
        }
    }

}
