package br.com.selrelor.controller.activity.base;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Team;
import br.com.selrelor.netlib.model.Model;

import java.util.Date;
import java.util.List;

/**
 * DCR module screen that lists the module's entries of the header's DCR: "new" in the toolbar and,
 * in multi-select, "delete"; Back leaves multi-select first.
 */
public abstract class ModuleListActivity<M extends Model> extends DcrDataActivity {

    private boolean multiSelectEnabled = false;

    protected abstract void refresh(Company company, Team team, Date date);

    protected abstract void newEntry(Company company, Team team, Date date);

    protected abstract List<M> getSelectedList();

    protected abstract void setMultiSelectEnabled(boolean value);

    @Override
    public void onDcrSet(Company company, Team team, Date date) {
        refresh(company, team, date);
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
            newEntry(dcrDataController.getCompany(), dcrDataController.getTeam(), dcrDataController.getDate());
            return true;
        }

        if (id == R.id.action_delete) {
            confirmDelete(R.string.dialog_delete_entries_title, R.string.dialog_delete_entries_message, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (M entry : getSelectedList()) {
                        entry.setDeleted(true);
                    }

                    refresh(dcrDataController.getCompany(), dcrDataController.getTeam(), dcrDataController.getDate());
                }
            });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!isDrawerOpen() && multiSelectEnabled) {
            setMultiSelectEnabled(false);
        }

        else {
            super.onBackPressed();
        }
    }

    public void onMultiSelectEnabledChange(boolean value) {
        multiSelectEnabled = value;
        invalidateOptionsMenu();
    }

}
