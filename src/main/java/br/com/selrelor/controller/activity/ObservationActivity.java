package br.com.selrelor.controller.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.DcrDataActivity;
import br.com.selrelor.controller.presenter.ObservationController;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.User;
import br.com.selrelor.view.ObservationView;
import br.com.selrelor.widget.NavMenu;

import java.util.Date;

/**
 * Observation note of the DCR chosen in the header. Saving returns to the DCR.
 */
public class ObservationActivity extends DcrDataActivity implements ObservationController.ObservationControllerListener {

    private ObservationController controller;
    /**
     * Kept so that back can read the typed note.
     */
    private ObservationView observationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Date date = getDateExtra();
        Company company = getCompanyExtra();
        Team team = getTeamExtra();

        setContentView(R.layout.activity_observation);

        setTitle(R.string.dcr_module_observation);

        // The controller is created in onInitView, which has to have run by the end of
        // setContentView.
        controller.setup(company, team, date);

        dcrDataController.setModuleIcon(R.drawable.ic_observations_48dp);
        dcrDataController.setup(company, team, date);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        observationView = findViewById(R.id.observation_view);
        controller = new ObservationController(this, observationView);
        controller.setObservationControllerListener(this);

        setMenuSelectedItem(NavMenu.ITEM_OBSERVATION);
        refreshMenu(User.getLoggedUser());
    }

    @Override
    public void onObservationClick() {
        closeDrawer();
    }

    @Override
    public void onDcrSet(Company company, Team team, Date date) {
        // Each header change reloads the note of the newly chosen DCR.
        controller.refresh(company, team, date);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.form, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item comes from the form menu; saving is the controller's job.
        if (item.getItemId() == R.id.action_save) {
            controller.save();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
        }

        // A DCR without a note counts as edited from the start; an empty note has nothing to lose.
        else {
            // Whether the user is asked or not, leaving opens DcrActivity.
            confirmUndo(controller.isEdited() && !observationView.getEditTextNote().trim().isEmpty(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigate(buildDcrIntent(DcrActivity.class), true);
                }
            });
        }
    }

    @Override
    public void onEdited(boolean edited) {
        // Back reads the state from the controller and asks before dropping edits.
    }

}
