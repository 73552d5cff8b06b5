package br.com.selrelor.controller.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.DcrDataActivity;
import br.com.selrelor.controller.presenter.DcrController;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.User;
import br.com.selrelor.view.DcrView;

import java.util.Date;

/**
 * One DCR: the header picks date, company and team; the tiles open the modules and the floating
 * menu finishes, reopens, approves, deletes or exports it.
 */
public class DcrActivity extends DcrDataActivity implements DcrController.DcrControllerListener {

    /**
     * Created in onInitView, which has to have run by the end of setContentView, since onCreate
     * uses it right after.
     */
    private DcrController dcrController;

    /**
     * The tiles are built by a background task, while the header reports its selection at once:
     * selections are forwarded only once the tiles exist.
     */
    private boolean modulesBuilt = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Date date = getDateExtra();
        Company company = getCompanyExtra();
        Team team = getTeamExtra();

        setCollapsingToolbar(true);
        setContentView(R.layout.activity_dcr);

        setTitle(R.string.dcr_title);

        dcrController.setup(company, team, date, this);
        dcrController.setupWithFloatingActionMenu(fabMenu);

        dcrDataController.setIconVisible(false);
        dcrDataController.setup(company, team, date);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        dcrController = new DcrController(this, (DcrView) findViewById(R.id.dcr_view));

        refreshMenu(User.getLoggedUser());
    }

    @Override
    public void onDcrSet(Company company, Team team, Date date) {
        // Ignored until the tiles exist. The first status change then refreshes with the header's
        // selection, so nothing picked earlier is lost.
        if (modulesBuilt) {
            dcrController.refresh(company, team, date);
        }
    }

    /**
     * The first call comes from the refresh that follows the building of the tiles. That refresh
     * used the extras, so it is redone with the header's selection, which may have been picked
     * automatically meanwhile.
     */
    @Override
    public void onStatusChanged(@Nullable Dcr.Status status) {
        // A null status leaves the header's colour and text as they were.
        if (status != null) {
            dcrDataController.setStatus(Color.parseColor(status.getColor()), status.getDescriptionResId());
        }

        if (!modulesBuilt) {
            // Set before posting, so later status changes never queue another catch-up refresh.
            modulesBuilt = true;

            // Posted so the new refresh starts after the current one has returned, not nested
            // inside it.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    dcrController.refresh(dcrDataController.getCompany(), dcrDataController.getTeam(),
                            dcrDataController.getDate());
                }
            });
        }
    }

    @Override
    public void onDcrUpdated(@Nullable Dcr dcr) {
        dcrDataController.setDcr(dcr, false);
    }

    /**
     * Back returns to the list of the header's day.
     */
    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
        }

        else {
            Intent intent = new Intent(this, DcrListActivity.class);
            Date date = dcrDataController.getDate();
            // With no date in the header, the list opens on the current day.
            intent.putExtra("EXTRA_DATE", date != null ? date.getTime() : System.currentTimeMillis());
            navigate(intent, true);
        }
    }

}
