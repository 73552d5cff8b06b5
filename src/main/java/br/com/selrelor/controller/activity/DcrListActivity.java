package br.com.selrelor.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.ToolbarActivity;
import br.com.selrelor.controller.presenter.DcrListController;
import br.com.selrelor.controller.util.ConnectivityHelper;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.User;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.sync.Synchronizer;
import br.com.selrelor.view.DcrListView;
import br.com.selrelor.widget.NavMenu;
import br.com.selrelor.widget.SimpleActionDialog;

import java.util.Date;

/**
 * Landing screen: the DCRs of a day. A long press starts multi-select for deleting; the toolbar
 * opens a new DCR, the day summary, the day's report (PDF) and a full synchronization.
 */
public class DcrListActivity extends ToolbarActivity implements DcrListController.DcrListControllerListener {

    /**
     * Created in onInitView, which has to have run by the end of setContentView, since onCreate
     * calls setup right after.
     */
    private DcrListController controller;
    /**
     * Mirrors the controller's mode. Only onMultiSelectEnabledChange sets it, and the options menu
     * is built from it.
     */
    private boolean multiSelectEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The drawer opens this screen without a date: today is shown then.
        Date date = new Date(getIntent().getLongExtra("EXTRA_DATE", System.currentTimeMillis()));

        setContentView(R.layout.activity_dcr_list);

        setTitle(R.string.dcr_list_title);
        setTabLayoutVisible(false);

        controller.setup(date, this);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        controller = new DcrListController(this, (DcrListView) findViewById(R.id.dcr_list_view));

        setMenuSelectedItem(NavMenu.ITEM_DCR_LIST);
        refreshMenu(User.getLoggedUser());
    }

    @Override
    public void onDcrListClick() {
        // Already here, so selecting the item only closes the drawer.
        closeDrawer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dcr_list, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In multi-select only delete shows; otherwise every item but delete shows.
        menu.findItem(R.id.action_new).setVisible(!multiSelectEnabled);
        menu.findItem(R.id.action_summary).setVisible(!multiSelectEnabled);
        menu.findItem(R.id.action_report).setVisible(!multiSelectEnabled);
        menu.findItem(R.id.action_sync).setVisible(!multiSelectEnabled);
        menu.findItem(R.id.action_delete).setVisible(multiSelectEnabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_new) {
            controller.navigateToDcrActivity(null);
            return true;
        }

        if (id == R.id.action_summary) {
            controller.navigateToDcrSummaryActivity();
            return true;
        }

        if (id == R.id.action_report) {
            report();
            return true;
        }

        if (id == R.id.action_sync) {
            synchronize();
            return true;
        }

        if (id == R.id.action_delete) {
            delete();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer goes to the base class first. Otherwise back while selecting only leaves
        // multi-select and stays on this screen.
        if (!isDrawerOpen() && multiSelectEnabled) {
            controller.setMultiSelectEnabled(false);
        }

        else {
            super.onBackPressed();
        }
    }

    private void delete() {
        confirmDelete(R.string.dialog_delete_title, R.string.dialog_delete_message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is read when the deletion is confirmed, not when the dialog opens.
                controller.delete(controller.getSelectedList());
            }
        });
    }

    /**
     * The day's consolidated report, asked for as DcrController exports one report: when a report
     * of the day has unsent changes, the primary action exports without sync, the secondary with.
     */
    private void report() {
        // The report comes from the server, so without a connection nothing is asked for and the
        // user is told.
        if (!ConnectivityHelper.hasConnection(this)) {
            toast(R.string.error_server_no_connection);
            return;
        }

        // An empty result means no report of the day has unsent changes, so it exports at once
        // without asking.
        if (Dcr.shouldSyncBeforeExport(controller.getList()).isEmpty()) {
            report(false);
        } else {
            new SimpleActionDialog.Builder(this)
                    .setTitle(R.string.dialog_export_title)
                    .setMessage(R.string.dialog_export_message)
                    .setPrimaryAction(R.string.dialog_export_button_primary, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            report(false);
                        }
                    })
                    .setSecondaryAction(R.string.dialog_export_button_secondary, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            report(true);
                        }
                    })
                    .show();
        }
    }

    private void report(boolean sync) {
        showProgress(R.string.progress_report);

        // The list sent is the one shown. sync is the dialog's choice, and false when nothing is
        // unsent.
        Dcr.getReport(UserConfiguration.getProject(), controller.getDate(), controller.getList(), new Dcr.ReportCallback() {
            @Override
            public void done(String report, Exception e) {
                // Hidden first on either outcome; with neither a report nor an error nothing more
                // is shown.
                hideProgress();

                if (report != null) {
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    // The answer is a URI opened as a PDF, and the chooser lets the user pick the
                    // viewer.
                    target.setDataAndType(Uri.parse(report), "application/pdf");
                    target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    navigate(Intent.createChooser(target, getString(R.string.dialog_export_title)));
                } else if (e != null) {
                    toast(e.getMessage());
                }
            }
        }, sync);
    }

    /**
     * Full synchronization: local changes are sent before the server's data comes down. The
     * progress texts come from the worker thread; the progress calls run them on the UI thread.
     */
    private void synchronize() {
        showProgress(R.string.progress_sync);

        new Synchronizer(this, new Synchronizer.Callback() {
            @Override
            public void onUpdate(String text) {
                setProgressMessage(text);
            }

            @Override
            public void onDone() {
                hideProgress();
                refreshMenu(User.getLoggedUser());
                // After the sync the menu and the list are rebuilt from the logged user and the
                // configured client and project, which the sync may have changed.
                controller.refresh(UserConfiguration.getClient(), UserConfiguration.getProject());
            }
        }, true).execute();
    }

    @Override
    public void onDcrListUpdated(int count) {
        // The list view shows the entries or its not-found text by itself.
    }

    @Override
    public void onMultiSelectEnabledChange(boolean enabled) {
        multiSelectEnabled = enabled;
        // Makes onPrepareOptionsMenu run again to swap the items.
        invalidateOptionsMenu();
    }

}
