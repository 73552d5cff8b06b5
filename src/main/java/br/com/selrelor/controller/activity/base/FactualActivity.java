package br.com.selrelor.controller.activity.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.presenter.FactualController;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.User;
import br.com.selrelor.view.FactualView;

import java.util.Date;

/**
 * Factual headcount screen (functions or equipment families) of the DCR chosen in the header.
 * Edit mode shows every item of the project with a quantity picker and lets more be added;
 * saving or leaving it shows the recorded ones again.
 */
public abstract class FactualActivity extends DcrDataActivity implements FactualController.FactualControllerListener {

    private FactualController<?, ?, ?> controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Date date = getDateExtra();
        Company company = getCompanyExtra();
        Team team = getTeamExtra();

        setContentView(R.layout.activity_factual);

        setTitle(getTitleResId());

        controller.setup(company, team, date);

        dcrDataController.setModuleIcon(getIconResId());
        dcrDataController.setup(company, team, date);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        controller = createController((FactualView) findViewById(R.id.factual_view));
        controller.setFactualControllerListener(this);

        setMenuSelectedItem(getMenuItem());
        refreshMenu(User.getLoggedUser());
    }

    protected abstract FactualController<?, ?, ?> createController(FactualView view);

    protected abstract int getTitleResId();

    protected abstract int getIconResId();

    /**
     * The drawer item of this screen; the subclass overrides its click to only close the drawer.
     */
    protected abstract int getMenuItem();

    @Override
    public void onDcrSet(Company company, Team team, Date date) {
        controller.refresh(company, team, date);
        invalidateOptionsMenu();
    }

    private void setEditMode(boolean enabled) {
        controller.setEnabled(enabled);
        dcrDataController.setDcrDataEnabled(!enabled);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.module_edit, menu);
        menu.removeItem(R.id.action_delete);
        return true;
    }

    /**
     * Editing needs a company and a team, since saving creates the DCR for them.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean enabled = controller.isEnabled();
        boolean selected = dcrDataController.getCompany() != null && dcrDataController.getTeam() != null;

        menu.findItem(R.id.action_edit).setVisible(!enabled && selected);
        menu.findItem(R.id.action_add).setVisible(enabled);
        menu.findItem(R.id.action_save).setVisible(enabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_edit) {
            setEditMode(true);
            return true;
        }

        if (id == R.id.action_add) {
            controller.showDialog();
            return true;
        }

        if (id == R.id.action_save) {
            controller.save();
            setEditMode(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!isDrawerOpen() && controller.isEnabled()) {
            confirmUndo(controller.isEdited(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setEditMode(false);
                }
            });
        }

        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onEdited(boolean edited) {
        // Leaving edit mode reads the state from the controller and asks before dropping edits.
    }

    @Override
    public void onDcrUpdated(Dcr dcr) {
        dcrDataController.setDcr(dcr, false);
    }

}
