package br.com.selrelor.controller.activity;

import android.content.Intent;
import android.os.Bundle;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.ToolbarActivity;
import br.com.selrelor.controller.presenter.DcrSummaryController;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.User;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.view.DcrSummaryView;

import java.util.Date;

/**
 * Production and factual totals of a day across the chosen companies and teams.
 */
public class DcrSummaryActivity extends ToolbarActivity {

    /**
     * Created in onInitView, which has to have run by the end of setContentView, since onCreate
     * calls setup after it.
     */
    private DcrSummaryController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a date extra the summary is of today.
        Date date = new Date(getIntent().getLongExtra("EXTRA_DATE", System.currentTimeMillis()));
        // Company and team arrive as UUID extras and are looked up. allTeams is false when its
        // extra is absent.
        Company company = Model.findByUuid(Company.class, getIntent().getStringExtra("EXTRA_COMPANY_ID"));
        Team team = Model.findByUuid(Team.class, getIntent().getStringExtra("EXTRA_TEAM_ID"));
        boolean allTeams = getIntent().getBooleanExtra("EXTRA_ALL_TEAMS", false);

        setContentView(R.layout.activity_dcr_summary);

        setTitle(R.string.dcr_summary_title);
        setTabLayoutVisible(false);

        controller.setup(date, company, team, allTeams);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        controller = new DcrSummaryController(this, (DcrSummaryView) findViewById(R.id.dcr_summary_view));

        refreshMenu(User.getLoggedUser());
    }

    /**
     * Back returns to the list of the day shown.
     */
    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
        }

        else {
            Intent intent = new Intent(this, DcrListActivity.class);
            Date date = controller.getDate();
            // A null date falls back to today, like the list's own default.
            intent.putExtra("EXTRA_DATE", date != null ? date.getTime() : System.currentTimeMillis());
            navigate(intent, true);
        }
    }

}
