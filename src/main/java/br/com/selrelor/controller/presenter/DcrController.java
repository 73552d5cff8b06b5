/*
 * Runs the Dcr screen for one company, team and date. setup reads the configured client and
 * project, then runs SetupTask in the background to look up the user's permission flags. When that
 * finishes, the module tiles are built and refresh loads the matching Dcr through setDcr. setDcr
 * reports its status to the listener, sets which floating buttons show and fills the tile
 * counters. The buttons change the status through updateStatus, mark the Dcr deleted, or export it
 * as a PDF report. onViewCreated must run before setup because SetupTask shows the progress dialog
 * it creates. setupWithFloatingActionMenu must run before any button action, since the buttons and
 * fabMenu only exist after it.
 */
package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.FactualEquipmentActivity;
import br.com.selrelor.controller.activity.FactualFunctionActivity;
import br.com.selrelor.controller.activity.InterferenceListActivity;
import br.com.selrelor.controller.activity.ObservationActivity;
import br.com.selrelor.controller.activity.ProductionListActivity;
import br.com.selrelor.controller.activity.ShiftActivity;
import br.com.selrelor.controller.activity.SvfListActivity;
import br.com.selrelor.controller.activity.WorkforceTeamActivity;
import br.com.selrelor.controller.presenter.base.BaseController;
import br.com.selrelor.controller.util.ConnectivityHelper;
import br.com.selrelor.controller.util.Permission;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrFactualEquipment;
import br.com.selrelor.model.DcrFactualFunction;
import br.com.selrelor.model.DcrInterference;
import br.com.selrelor.model.DcrObservation;
import br.com.selrelor.model.DcrProduction;
import br.com.selrelor.model.DcrShift;
import br.com.selrelor.model.DcrVerificationService;
import br.com.selrelor.model.DcrWorkforceEmployee;
import br.com.selrelor.model.Planning;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.User;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.model.UserFunctionality;
import br.com.selrelor.view.DcrView;
import br.com.selrelor.widget.Fab;
import br.com.selrelor.widget.FabMenu;
import br.com.selrelor.widget.Module;
import br.com.selrelor.widget.ProgressDialog;
import br.com.selrelor.widget.SimpleActionDialog;

import java.util.Date;

public class DcrController extends BaseController<DcrView> {

    /**
     * Callback that SetupTask runs from onPostExecute, on the main thread, after the permission
     * lookup ends.
     */
    private interface OnSetupListener {
        void onSetup();
    }

    /**
     * Static nested task holding an explicit controller reference. It writes the controller's
     * permission flags in doInBackground and hands control back through the listener.
     */
    private static class SetupTask extends AsyncTask<Void, Void, Void> {

        private final DcrController controller;
        private final OnSetupListener listener;

        SetupTask(DcrController controller, @NonNull OnSetupListener listener) {
            this.controller = controller;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            controller.progressDialog.show(R.string.progress_load);
        }

        @Override
        protected Void doInBackground(Void... params) {

            Project project = controller.project;
            // The flags are looked up only when a project is configured and isDcrActionPermission
            // is false. Otherwise they keep their default true, so with no project every button is
            // allowed by permission.
            if (project != null && !project.isDcrActionPermission()) {
                User user = User.getLoggedUser();
                Client client = controller.client;

                // Each flag is true when the logged user has that permission code for the
                // configured client.
                controller.canReopenPending = UserFunctionality.exists(user, client, Permission.Dcr.REOPEN_PENDING.getCode());
                controller.canReopenApproved = UserFunctionality.exists(user, client, Permission.Dcr.REOPEN_APPROVED.getCode());
                controller.canFinish = UserFunctionality.exists(user, client, Permission.Dcr.FINISH.getCode());
                controller.canApprove = UserFunctionality.exists(user, client, Permission.Dcr.APPROVE.getCode());
                controller.canDelete = UserFunctionality.exists(user, client, Permission.Dcr.DELETE.getCode());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The listener runs before dismiss, so buildModules and refresh complete while the
            // progress dialog is still showing.
            listener.onSetup();
            controller.progressDialog.dismiss();
        }
    }

    /**
     * Callbacks for the hosting screen. onStatusChanged fires each time setSelectedStatus runs,
     * including with null when no Dcr is found. onDcrUpdated fires after a successful export with
     * the Dcr read again from storage.
     */
    public interface DcrControllerListener {

        void onStatusChanged(@Nullable Dcr.Status status);
        void onDcrUpdated(@Nullable Dcr dcr);
    }

    /**
     * Tiles created in buildModules. moduleWorkforce stays null unless the project has a
     * performance plan, which the null check in updateModuleCount(Module, int) covers.
     */
    private Module moduleProduction;
    private Module moduleWorkforce;
    private Module moduleFactualWorkforce;
    private Module moduleFactualEquipment;
    private Module moduleInterference;
    private Module moduleSvf;
    private Module moduleEquipment;
    private Module moduleShift;
    private Module moduleObservation;

    /**
     * Buttons created by buildFloatingActionMenu; they stay null until setupWithFloatingActionMenu
     * is called.
     */
    private FabMenu fabMenu;
    private Fab fabFinish;
    private Fab fabReopen;
    private Fab fabApprove;
    private Fab fabDelete;

    private ProgressDialog progressDialog;

    private Company company;
    private Team team;
    private Date date;
    /**
     * Status of the shown Dcr. It is set only through setSelectedStatus, from setDcr or
     * updateStatus, so a non-null status implies a non-null dcr.
     */
    private Dcr.Status status;
    private Dcr dcr;
    private Client client;
    private Project project;

    private DcrControllerListener listener;

    /**
     * Permission flags, default true, that only SetupTask can set to false; updateStatusList reads
     * them to decide button visibility.
     */
    private boolean canReopenPending = true;
    private boolean canReopenApproved = true;
    private boolean canFinish = true;
    private boolean canApprove = true;
    private boolean canDelete = true;

    public DcrController(Context context, DcrView view) {
        super(context, view);
    }

    @Override
    public void onViewCreated(DcrView view) {
        progressDialog = new ProgressDialog(getContext());
    }

    /**
     * client and project are read before the task starts so doInBackground sees them. AsyncTask is
     * started from the main thread and posts onPostExecute back to it, so listener is already
     * assigned when refresh leads to onStatusChanged.
     */
    public void setup(final Company company, final Team team, final Date date, DcrControllerListener listener) {

        client = UserConfiguration.getClient();
        project = UserConfiguration.getProject();

        new SetupTask(this, new OnSetupListener() {
            @Override
            public void onSetup() {

                buildModules();
                refresh(company, team, date);
            }
        }).execute();

        this.listener = listener;
    }

    /**
     * Builds the five buttons and applies the current status at once. Called before setup
     * finishes, status is still null and the menu button is hidden; the later setDcr call updates
     * it.
     */
    public void setupWithFloatingActionMenu(FabMenu fabMenu) {

        this.fabMenu = fabMenu;

        buildFloatingActionMenu();
        updateStatusList();
    }

    /**
     * A found Dcr brings its status and shows the menu button; null clears the status, which hides
     * the menu in updateStatusList.
     */
    private void setDcr(Dcr dcr) {

        this.dcr = dcr;
        if (dcr != null) {
            setSelectedStatus(dcr.getStatus());
            if (fabMenu != null) {
                fabMenu.showMenuButton(true);
            }
        } else {
            setSelectedStatus(null);
        }

        updateStatusList();
        updateModuleCount();
    }

    private void setStatus(Dcr.Status status) {
        this.status = status;
    }

    private void setSelectedStatus(Dcr.Status status) {

        setStatus(status);

        if (this.listener != null) {
            listener.onStatusChanged(status);
        }
    }

    /**
     * Does nothing without a current status, with a null target, or when the code is unchanged.
     * For example, pressing finish while already PENDING does not save. The listener is told of
     * the new status before the Dcr is saved.
     */
    private void updateStatus(Dcr.Status status) {

        if (this.status == null || status == null || this.status.getCode() == status.getCode()) {
            return;
        }

        setSelectedStatus(status);

        // Marked edited before saving so the change is treated as a local edit; a local dcr is not
        // on the server yet, so it stays new and goes out through postRdo, which gives its code.
        dcr.setDcrStatusId(status.getId());
        dcr.setEdited(!dcr.isLocal());
        dcr.save();

        updateStatusList();
    }

    /**
     * Each status branch shows only the moves it allows, and each of those still needs its
     * permission flag. OPEN and REVISION allow finish, approve and delete. PENDING allows reopen
     * with canReopenPending, approve and delete. APPROVED allows reopen with canReopenApproved and
     * delete. A status outside these branches leaves the buttons as they were. The report button
     * is never touched here.
     */
    private void updateStatusList() {

        if (fabMenu == null) return;

        if (status == null) {
            fabMenu.hideMenuButton(true);
            return;
        }

        int statusCode = status.getCode();
        if (statusCode == Dcr.Status.OPEN.getCode() || statusCode == Dcr.Status.REVISION.getCode()) {
            fabFinish.show(false, canFinish ? View.VISIBLE : View.GONE);
            fabReopen.hide(false, View.GONE);
            fabApprove.show(false, canApprove ? View.VISIBLE : View.GONE);
            fabDelete.show(false, canDelete ? View.VISIBLE : View.GONE);

        } else if (statusCode == Dcr.Status.PENDING.getCode()) {
            fabFinish.hide(false, View.GONE);
            fabReopen.show(false, canReopenPending ? View.VISIBLE : View.GONE);
            fabApprove.show(false, canApprove ? View.VISIBLE : View.GONE);
            fabDelete.show(false, canDelete ? View.VISIBLE : View.GONE);

        } else if (statusCode == Dcr.Status.APPROVED.getCode()) {
            fabFinish.hide(false, View.GONE);
            fabReopen.show(false, canReopenApproved ? View.VISIBLE : View.GONE);
            fabApprove.hide(false, View.GONE);
            fabDelete.show(false, canDelete ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Fills each tile's counter from the stored child records of the shown Dcr, casting the long
     * results to int. The factual tiles use sums rather than record counts. Observations only set
     * a checked mark here.
     */
    private void updateModuleCount() {

        if (dcr != null) {
            updateModuleCount(moduleProduction, (int) DcrProduction.count(dcr));
            updateModuleCount(moduleWorkforce, (int) DcrWorkforceEmployee.count(dcr));
            updateModuleCount(moduleFactualWorkforce, (int) DcrFactualFunction.sum(dcr));
            updateModuleCount(moduleFactualEquipment, (int) DcrFactualEquipment.sum(dcr));
            updateModuleCount(moduleInterference, (int) DcrInterference.count(dcr));
            updateModuleCount(moduleSvf, (int) DcrVerificationService.count(dcr));

            moduleInterference.setWarningVisible(DcrInterference.getStatus(dcr));
            moduleObservation.setCheckedVisible((int) DcrObservation.count(dcr) > 0);

            // No shift clears the tile, a finished shift shows the checked mark, an unfinished one
            // shows the warning. The shift count is only reset when there is no shift.
            int shiftStatus = DcrShift.getStatus(dcr);

            if (shiftStatus == DcrShift.STATUS_NULL) {
                updateModuleCount(moduleShift, 0);
                moduleShift.setCheckedVisible(false);
                moduleShift.setWarningVisible(false);

            } else if (shiftStatus == DcrShift.STATUS_FINISHED) {
                moduleShift.setCheckedVisible(true);
                moduleShift.setWarningVisible(false);

            } else if (shiftStatus == DcrShift.STATUS_UNFINISHED) {
                moduleShift.setCheckedVisible(false);
                moduleShift.setWarningVisible(true);

            }

        } else {
            // With no Dcr every counter is zeroed and every mark cleared.
            updateModuleCount(moduleProduction, 0);
            updateModuleCount(moduleWorkforce, 0);
            updateModuleCount(moduleFactualWorkforce, 0);
            updateModuleCount(moduleFactualEquipment, 0);
            updateModuleCount(moduleInterference, 0);
            updateModuleCount(moduleSvf, 0);
            updateModuleCount(moduleShift, 0);
            updateModuleCount(moduleObservation, 0);

            moduleShift.setWarningVisible(false);
            moduleShift.setCheckedVisible(false);

            moduleObservation.setCheckedVisible(false);
            moduleInterference.setWarningVisible(false);
        }

        // The production tile's second counter comes from Planning and needs the four context
        // values, whether or not a Dcr was found.
        if (project != null && company != null && team != null && date != null) {
            moduleProduction.setEntryCountAlt((int)Planning.count(project, dcr, company, team, date));
        } else {
            moduleProduction.setEntryCountAlt(0);
        }


    }

    private void updateModuleCount(Module module, int count) {
        if (module != null) {
            module.setEntryCount(count);
        }
    }

    /**
     * Keeps the context for navigateTo and export, then looks the Dcr up only when all five keys
     * are present; any missing key shows the empty state.
     */
    public void refresh(Company company, Team team, Date date) {

        this.company = company;
        this.team = team;
        this.date = date;

        if (client != null && project != null && this.company != null && this.team != null && this.date != null) {
            setDcr(Dcr.find(client, project, this.company, this.team, this.date));
        } else {
            setDcr(null);
        }
    }

    private void export() {

        // The connection check comes first, so offline nothing else happens, not even the sync
        // dialog.
        if (!ConnectivityHelper.hasConnection(getContext())) {
            toast(R.string.error_server_no_connection);
            return;
        }

        if (dcr != null) {
            // When a sync is due the user chooses: the primary action exports without syncing, the
            // secondary one syncs first.
            if (dcr.shouldSyncBeforeExport()) {
                new SimpleActionDialog.Builder(getContext())
                        .setTitle(R.string.dialog_export_title)
                        .setMessage(R.string.dialog_export_message)
                        .setPrimaryAction(R.string.dialog_export_button_primary, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                export(dcr, false);
                            }
                        })
                        .setSecondaryAction(R.string.dialog_export_button_secondary, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                export(dcr, true);
                            }
                        })
                        .show();
            } else {
                export(dcr, false);
            }
        }
    }

    /**
     * Closes the menu and shows progress; the callback always hides progress before handling the
     * result.
     */
    private void export(Dcr dcr, boolean sync) {

        fabMenu.close(true);

        showProgress(R.string.progress_report);

        Dcr.getReport(dcr, new Dcr.ReportCallback() {
            @Override
            public void done(@Nullable String report, @Nullable Exception e) {

                hideProgress();

                // On success the Dcr is read again with the stored context and passed to
                // onDcrUpdated. The report string is then opened as a PDF URI through a chooser.
                // NEW_TASK is added to the view intent.
                if (report != null) {
                    if (listener != null && client != null && project != null && company != null && team != null && date != null) {
                        listener.onDcrUpdated(Dcr.find(client, project, company, team, date));
                    }
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    target.setDataAndType(Uri.parse(report), "application/pdf");
                    target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    String title = getResources().getString(R.string.dialog_export_title);
                    Intent chooser = Intent.createChooser(target, title);
                    navigate(chooser);

                } else if (e != null) {
                    toast(e.getMessage());
                }
            }
        }, sync);
    }

    /**
     * Asks for confirmation first. The primary action marks the shown Dcr deleted and calls
     * refresh, which sets the screen from whatever Dcr.find then returns; the secondary action has
     * no listener.
     */
    private void delete() {

        if (dcr != null) {

            new SimpleActionDialog.Builder(getContext())
                    .setTitle(R.string.dialog_delete_title)
                    .setMessage(R.string.dialog_delete_message)
                    .setPrimaryAction(R.string.dialog_delete_button_primary, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dcr.setDeleted(true);
                            fabMenu.close(true);
                            refresh(company, team, date);
                        }
                    })
                    .setSecondaryAction(R.string.dialog_delete_button_secondary, null)
                    .show();
        }
    }

    /**
     * One builder makes all five buttons, and each chain sets the label, colours, icon and click
     * action again. The add order gives the menu order: approve, reopen, finish, delete, report.
     */
    private void buildFloatingActionMenu() {

        Fab.Builder fabBuilder = new Fab.Builder(getContext());

        fabFinish = fabBuilder
                .setLabel(R.string.dcr_fab_finish)
                .setBackgroundColor(R.color.primary)
                .setIcon(R.drawable.ic_lock_outline_24dp)
                .setIconTint(R.color.white_primary)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Finish moves the Dcr to PENDING, reopen to REVISION and approve to
                        // APPROVED, each through updateStatus and then closing the menu.
                        updateStatus(Dcr.Status.PENDING);
                        fabMenu.close(true);
                    }
                }).build();

        fabReopen = fabBuilder
                .setLabel(R.string.dcr_fab_reopen)
                .setBackgroundColor(R.color.primary)
                .setIcon(R.drawable.ic_lock_open_24dp)
                .setIconTint(R.color.white_primary)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        updateStatus(Dcr.Status.REVISION);
                        fabMenu.close(true);
                    }
                }).build();

        fabApprove = fabBuilder
                .setLabel(R.string.dcr_fab_approve)
                .setBackgroundColor(R.color.primary)
                .setIcon(R.drawable.ic_done_24dp)
                .setIconTint(R.color.white_primary)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        updateStatus(Dcr.Status.APPROVED);
                        fabMenu.close(true);
                    }
                }).build();

        fabDelete = fabBuilder
                .setLabel(R.string.dcr_fab_delete)
                .setBackgroundColor(R.color.primary)
                .setIcon(R.drawable.ic_delete_forever_24dp)
                .setIconTint(R.color.white_primary)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        delete();
                    }
                }).build();

        // The report button is kept only in the menu, so updateStatusList never hides it.
        Fab fabReport = fabBuilder
                .setLabel(R.string.dcr_fab_export)
                .setBackgroundColor(R.color.white_primary)
                .setIcon(R.drawable.ic_pdf_24dp)
                .setIconTint(R.color.accent)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        export();
                    }
                }).build();

        fabMenu.addMenuButton(fabApprove);
        fabMenu.addMenuButton(fabReopen);
        fabMenu.addMenuButton(fabFinish);
        fabMenu.addMenuButton(fabDelete);
        fabMenu.addMenuButton(fabReport);
    }

    /**
     * Tiles are built in the order they appear. Each click opens its screen through navigateTo
     * with the current context.
     */
    private void buildModules() {

        DcrView.Builder builder = new DcrView.Builder(view);

        moduleProduction = builder
                .setTitle(R.string.dcr_module_production)
                .setIcon(R.drawable.ic_production_48dp)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigateTo(ProductionListActivity.class);
                    }
                }).build();

        // The workforce tile exists only when isPerformancePlan is Boolean true. Checking for null
        // first avoids unboxing a null.
        if (project != null && project.isPerformancePlan() != null && project.isPerformancePlan()) {
            moduleWorkforce = builder
                    .setTitle(R.string.dcr_module_workforce)
                    .setIcon(R.drawable.ic_workforce_24dp)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            navigateTo(WorkforceTeamActivity.class);
                        }
                    }).build();
        }

        moduleFactualWorkforce = builder
                .setTitle(R.string.dcr_module_factual_workforce)
                .setIcon(R.drawable.ic_factual_workforce_48dp)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigateTo(FactualFunctionActivity.class);
                    }
                }).build();

        moduleFactualEquipment = builder
                .setTitle(R.string.dcr_module_factual_equipment)
                .setIcon(R.drawable.ic_factual_equipment_48dp)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigateTo(FactualEquipmentActivity.class);
                    }
                }).build();

        moduleInterference = builder
                .setTitle(R.string.dcr_module_interference)
                .setIcon(R.drawable.ic_interferences_48dp)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigateTo(InterferenceListActivity.class);
                    }
                }).build();

        moduleSvf = builder
                .setTitle(R.string.dcr_module_svf)
                .setIcon(R.drawable.ic_svf_48dp)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigateTo(SvfListActivity.class);
                    }
                }).build();

        moduleShift = builder
                .setTitle(R.string.dcr_module_shift)
                .setIcon(R.drawable.ic_shift_48dp)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigateTo(ShiftActivity.class);
                    }
                }).build();

        moduleObservation = builder
                .setTitle(R.string.dcr_module_observation)
                .setIcon(R.drawable.ic_observations_48dp)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigateTo(ObservationActivity.class);
                    }
                }).build();

    }

    /**
     * Passes the date as epoch milliseconds and the company and team uuids, so the opened screen
     * works on the same Dcr context; a missing value is put as null.
     */
    @Override
    public void navigateTo(Class<?> targetClass) {
        Intent intent = new Intent(getContext(), targetClass);
        intent.putExtra("EXTRA_DATE", date != null ? date.getTime() : null);
        intent.putExtra("EXTRA_COMPANY_ID", company != null ? company.getUuid() : null);
        intent.putExtra("EXTRA_TEAM_ID", team != null ? team.getUuid() : null);
        navigate(intent, true);
    }
}
