/*
 * Runs one background synchronization pass between the local SugarRecord tables and the server
 * through Netlib, reporting localized progress text through Callback. doInBackground checks the
 * session, takes a limit date from System.getDate, and builds one Sinc action holding the
 * last-sync and limit dates that the table requests share. For each generic table, when syncAll is
 * set, pending local deletions, inserts and edits are pushed first by delete, post and put. Then
 * rows are fetched with the action and stored by saveAll. Media of models that implement
 * IModelMedia is pushed or pulled alongside, and onPostExecute records the limit as the user's new
 * last-sync date.
 */
package br.com.selrelor.sync;

import android.content.Context;
import android.os.AsyncTask;

import br.com.selrelor.model.AdmPermissionCompanyTeam;
import br.com.selrelor.model.AdmPermissionService;
import br.com.selrelor.model.AdmPermissionVerificationService;
import br.com.selrelor.model.AdmVerificationAnswer;
import br.com.selrelor.model.AdmWeatherCondition;
import br.com.selrelor.model.Area;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrFactualEquipment;
import br.com.selrelor.model.DcrFactualFunction;
import br.com.selrelor.model.DcrFactualModelProject;
import br.com.selrelor.model.DcrInterference;
import br.com.selrelor.model.DcrInterferenceArea;
import br.com.selrelor.model.DcrInterferenceService;
import br.com.selrelor.model.DcrLabel;
import br.com.selrelor.model.DcrObservation;
import br.com.selrelor.model.DcrProduction;
import br.com.selrelor.model.DcrShift;
import br.com.selrelor.model.DcrStatus;
import br.com.selrelor.model.DcrVerificationService;
import br.com.selrelor.model.DcrVerificationServiceComposition;
import br.com.selrelor.model.DcrWeather;
import br.com.selrelor.model.DcrWorkforce;
import br.com.selrelor.model.DcrWorkforceComposition;
import br.com.selrelor.model.DcrWorkforceEmployee;
import br.com.selrelor.model.Employee;
import br.com.selrelor.model.EmployeeFunction;
import br.com.selrelor.model.EmployeeFunctionProject;
import br.com.selrelor.model.EmployeeProject;
import br.com.selrelor.model.EmployeeTeam;
import br.com.selrelor.model.EquipmentFamily;
import br.com.selrelor.model.EquipmentFamilyProject;
import br.com.selrelor.model.Functionality;
import br.com.selrelor.model.FunctionalityGroup;
import br.com.selrelor.model.FunctionalityPlan;
import br.com.selrelor.model.FunctionalityRole;
import br.com.selrelor.model.Interference;
import br.com.selrelor.model.InterferenceCategory;
import br.com.selrelor.model.InterferenceSubcategory;
import br.com.selrelor.model.LossLabel;
import br.com.selrelor.model.LossLabelProject;
import br.com.selrelor.model.ModelMedia;
import br.com.selrelor.model.Plan;
import br.com.selrelor.model.Planning;
import br.com.selrelor.model.PlanningVersion;
import br.com.selrelor.model.PointingUnit;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.R;
import br.com.selrelor.model.Role;
import br.com.selrelor.model.Service;
import br.com.selrelor.model.ServiceProject;
import br.com.selrelor.model.ServiceProjectArea;
import br.com.selrelor.model.ServiceProjectCompany;
import br.com.selrelor.model.Shift;
import br.com.selrelor.model.ShiftProject;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.TeamProject;
import br.com.selrelor.model.Unit;
import br.com.selrelor.model.User;
import br.com.selrelor.model.UserCompany;
import br.com.selrelor.model.UserFunctionality;
import br.com.selrelor.model.UserRole;
import br.com.selrelor.model.UserTeam;
import br.com.selrelor.model.Verification;
import br.com.selrelor.model.VerificationComposition;
import br.com.selrelor.model.VerificationService;
import br.com.selrelor.netlib.Netlib;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.netlib.request.Action;
import br.com.selrelor.netlib.request.Request;
import br.com.selrelor.netlib.request.RequestBuilder;

import com.orm.SugarRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An AsyncTask with no input, progress or result types; all output goes through Callback and the
 * local database.
 */
public class Synchronizer extends AsyncTask<Void, Void, Void> {

    /**
     * Receives progress lines during the run and one onDone after it. onUpdate is called from
     * doInBackground, so on the worker thread, while onDone comes from onPostExecute on the UI
     * thread.
     */
    public interface Callback {
        void onUpdate(String text);

        void onDone();
    }

    private Context context;
    private Callback callback;
    /**
     * When true, every generic sync call first pushes the table's pending local changes before
     * fetching; when false those calls only download.
     */
    private boolean syncAll;
    /**
     * Upper date of this pass; null until doInBackground obtains it, and onPostExecute stores it
     * as the last-sync date only when non-null.
     */
    private Date syncLimit;

    public static final String ACTION_SYNC = "Sinc";
    /**
     * Parameter key for the previous sync date, filled by getSyncAction with the user's last sync
     * or MIN_DATE.
     */
    public static final String PARAM_SYNC_LAST = "DataUltimaSinc";
    public static final String PARAM_SYNC_LIMIT = "DataLimite";
    /**
     * Sent in place of a last-sync date when there is no logged user or the user has never synced,
     * so the request asks from the earliest possible date.
     */
    public static final String MIN_DATE = "0001/1/1T12:00:00";

    public Synchronizer(Context context, Callback callback, boolean syncAll) {
        this.context = context;
        this.callback = callback;
        this.syncAll = syncAll;
    }

    @Override
    protected Void doInBackground(Void... params) {
        callback.onUpdate(context.getResources().getString(R.string.progress_session));
        // A failed session check ends the pass before syncLimit is set, so onPostExecute leaves
        // the last-sync date unchanged.
        if (!User.verifySession())
            return null;
        syncLimit = br.com.selrelor.model.System.getDate();
        // Without a limit date nothing is pushed or fetched, and because syncLimit stays null the
        // last-sync date is not advanced.
        if (syncLimit == null)
            return null;
        // One action is built here and passed to every action-based request, so all of them use
        // the same last-sync and limit window.
        Action action = getSyncAction(syncLimit);

        // Tables

        callback.onUpdate(context.getResources().getString(R.string.progress_sync));

        get(AdmPermissionCompanyTeam.class, action);
        get(AdmPermissionService.class, action);
        get(AdmPermissionVerificationService.class, action);
        get(AdmVerificationAnswer.class, action);
        get(AdmWeatherCondition.class, action);

        // The Adm tables above only call get, so local changes to them are never pushed even with
        // syncAll; from here on the generic sync pushes first when syncAll is set.
        sync(Area.class, action, R.string.progress_sync_area);
        sync(Client.class, action, R.string.progress_sync_client);
        sync(Company.class, action, R.string.progress_sync_company);
        // Calls without a text send no progress line, so the last titled table's label stays on
        // screen.
        sync(DcrStatus.class, action);
        sync(Employee.class, action, R.string.progress_sync_employee);
        sync(EmployeeFunction.class, action);
        // EmployeeFunctionProject and EquipmentFamilyProject go through
        // DcrFactualModelProject.sync with the shared action instead of the generic path.
        DcrFactualModelProject.sync(EmployeeFunctionProject.class, action);
        sync(EmployeeProject.class, action);
        sync(EmployeeTeam.class, action);
        sync(EquipmentFamily.class, action, R.string.progress_sync_equipment);
        DcrFactualModelProject.sync(EquipmentFamilyProject.class, action);
        sync(Functionality.class, action, R.string.progress_sync_functionality);
        sync(FunctionalityGroup.class, action);
        sync(FunctionalityPlan.class, action);
        sync(FunctionalityRole.class, action);
        sync(Interference.class, action, R.string.progress_sync_interferences);
        sync(InterferenceCategory.class, action);
        sync(InterferenceSubcategory.class, action);
        sync(LossLabel.class, action);
        sync(LossLabelProject.class, action);
        sync(Plan.class, action);
        sync(PointingUnit.class, action);
        sync(Project.class, action, R.string.progress_sync_project);
        sync(Role.class, action);
        sync(Service.class, action, R.string.progress_sync_service);
        sync(ServiceProject.class, action);
        sync(ServiceProjectArea.class, action);
        sync(ServiceProjectCompany.class, action);
        sync(Shift.class, action, R.string.progress_sync_shift);
        sync(ShiftProject.class, action);
        sync(Team.class, action, R.string.progress_sync_team);
        sync(TeamProject.class, action);
        sync(Unit.class, action, R.string.progress_sync_unit);

        // User

        onUpdate(R.string.progress_sync_user);
        // User.sync receives the raw limit date rather than the action.
        User.sync(syncLimit);
        sync(UserCompany.class, action);
        sync(UserFunctionality.class, action);
        sync(UserRole.class, action);
        sync(UserTeam.class, action);

        // SVF

        sync(Verification.class, action, R.string.progress_sync_svf);
        sync(VerificationComposition.class, action);
        sync(VerificationService.class, action);

        // DCR

        onUpdate(R.string.progress_sync_dcr);
        // Dcr.sync gets the limit date and syncAll directly, while DcrInterference and DcrShift
        // below get the action and syncAll.
        Dcr.sync(syncLimit, syncAll);
        onUpdate(R.string.progress_sync_dcr_factual);
        sync(DcrFactualEquipment.class, action);
        sync(DcrFactualFunction.class, action);
        onUpdate(R.string.progress_sync_dcr_interference);
        DcrInterference.sync(action, syncAll);
        sync(DcrInterferenceArea.class, action);
        sync(DcrInterferenceService.class, action);
        sync(DcrObservation.class, action, R.string.progress_sync_dcr_observation);
        sync(Planning.class, action, R.string.progress_sync_planning);
        sync(PlanningVersion.class, action);
        sync(DcrProduction.class, action, R.string.progress_sync_dcr_production);
        onUpdate(R.string.progress_sync_dcr_shift);
        DcrShift.sync(action, syncAll);
        sync(DcrVerificationService.class, action, R.string.progress_sync_dcr_svf);
        sync(DcrVerificationServiceComposition.class, action);
        sync(DcrWeather.class, action, R.string.progress_sync_weather);
        sync(DcrWorkforce.class, action, R.string.progress_sync_workforce);
        sync(DcrWorkforceEmployee.class, action);
        sync(DcrLabel.class, action);
        sync(DcrWorkforceComposition.class, action);

        return null;
    }

    private <M extends Model> List<M> sync(Class<M> model) {
        if (syncAll) {
            delete(model);
            post(model);
            put(model);
        }
        return get(model);
    }

    private <M extends Model> List<M> sync(Class<M> model, String[] uuid) {
        if (syncAll) {
            delete(model);
            post(model);
            put(model);
        }
        return get(model, uuid);
    }

    /**
     * Used for every generic table in doInBackground. When syncAll is set it pushes in the order
     * delete, post, put, then fetches with the action and returns what get stored.
     */
    private <M extends Model> List<M> sync(Class<M> model, Action action) {
        if (syncAll) {
            delete(model);
            post(model);
            put(model);
        }
        return get(model, action);
    }

    private <M extends Model> List<M> sync(Class<M> model, int title) {
        onUpdate(title);
        return sync(model);
    }

    private <M extends Model> List<M> sync(Class<M> model, String[] uuid, int title) {
        onUpdate(title);
        return sync(model, uuid);
    }

    /**
     * Shows the table's progress label before delegating; for Area the line reads as the sync
     * prefix followed by the area label.
     */
    private <M extends Model> List<M> sync(Class<M> model, Action action, int text) {
        onUpdate(text);
        return sync(model, action);
    }

    // Request types: 0 = GET, 1 = POST, 2 = PUT, 3 = DELETE

    public static <M extends Model> void post(Class<M> model) {
        // Selects local rows not yet synchronized, not deleted and not edited, which go out as
        // inserts.
        for (Model row : Model.find(model, "SYNC = ? and DELETED = ? and EDITED = ?", "0", "0", "0")) {
            RequestBuilder requestBuilder = new RequestBuilder<M>(model);
            requestBuilder.addData(row);
            String uuid = Netlib.getInstance().request(Request.Method.POST, requestBuilder);
            // An insert counts as accepted only when the server answers with the row's own uuid;
            // any other answer leaves SYNC at 0, so the row is sent again on the next syncAll
            // pass.
            if (uuid != null && row.getUuid().equals(uuid)) {
                row.setSyncDate(new Date());
                row.setSynchronized(true);
                // Saved before the media step, which may set synchronized back to false and save
                // again.
                SugarRecord.save(row);
                syncMedia(row, 1);
            }
        }
    }

    public static <M extends Model> void put(Class<M> model) {
        // Same filter as post but with EDITED = 1, so edited rows go out as PUT addressed by their
        // uuid and never also as POST.
        for (Model row : Model.find(model, "SYNC = ? and DELETED = ? and EDITED = ?", "0", "0", "1")) {
            RequestBuilder requestBuilder = new RequestBuilder<M>(model, row.getUuid());
            requestBuilder.addData(row);
            String uuid = Netlib.getInstance().request(Request.Method.PUT, requestBuilder);
            // Any non-null answer counts as success here, unlike post, which compares uuids;
            // clearing edited keeps the row out of this query afterwards.
            if (uuid != null) {
                row.setEdited(false);
                row.setSynchronized(true);
                SugarRecord.save(row);
                syncMedia(row, 2);
            }
        }
    }

    public static <M extends Model> void delete(Class<M> model) {
        // Deleted rows are pushed whatever their EDITED value, and put skips them, so a row both
        // edited and deleted is sent only as DELETE.
        for (Model row : Model.find(model, "SYNC = ? and DELETED = ?", "0", "1")) {
            RequestBuilder requestBuilder = new RequestBuilder<M>(model, row.getUuid());
            requestBuilder.addData(row);
            String uuid = Netlib.getInstance().request(Request.Method.DELETE, requestBuilder);
            if (uuid != null) {
                row.setSynchronized(true);
                SugarRecord.save(row);
                // The local row is removed only after the server accepted the DELETE; on failure
                // it keeps SYNC at 0 and is retried on the next syncAll pass.
                syncMedia(row, 3);
                row.delete();
            }
        }
    }

    public static <M extends Model> List<M> get(Class<M> model) {
        RequestBuilder requestBuilder = new RequestBuilder<M>(model);
        // Fetches the whole table with no action, so no date window applies; a null response is
        // ignored by saveAll and returned as null.
        List<M> list = (List<M>) Netlib.getInstance().request(Request.Method.GET, requestBuilder, Netlib.RESPONSE_TYPE_MODEL);
        saveAll(model, list);
        return list;
    }

    public static <M extends Model> List<M> get(Class<M> model, String[] uuid) {
        List<M> list = new ArrayList<>();

        // One GET per id. Null ids are skipped, only the first row of each answer is kept and
        // empty answers are dropped, so the result can be shorter than uuid.
        for (String id : uuid) {
            if (id != null) {
                RequestBuilder requestBuilder = new RequestBuilder<M>(model, id);
                List<M> response = (List<M>) Netlib.getInstance().request(Request.Method.GET, requestBuilder, Netlib.RESPONSE_TYPE_MODEL);
                if (response != null && !response.isEmpty())
                    list.add(response.get(0));
            }
        }

        saveAll(model, list);
        return list;
    }

    public static <M extends Model> List<M> get(Class<M> model, Action action) {
        RequestBuilder requestBuilder = new RequestBuilder<M>(model);
        // The action adds the last-sync and limit parameters to the request.
        requestBuilder.addAction(action);
        List<M> list = (List<M>) Netlib.getInstance().request(Request.Method.GET, requestBuilder, Netlib.RESPONSE_TYPE_MODEL);
        saveAll(model, list);
        // The first row only shows whether the model carries media and of which type; media for
        // the whole action is then fetched once.
        if (list != null && !list.isEmpty())
            getMedia(list.get(0), action);
        return list;
    }

    // Media

    public static <M extends Model> void syncMedia(M model, int operation) {
        // Models without media are left untouched.
        if (model instanceof ModelMedia.IModelMedia) {
            ModelMedia.IModelMedia modelMedia = (ModelMedia.IModelMedia) model;

            // After an insert, a failed media upload marks the row unsynchronized; its EDITED flag
            // is still 0, so post picks it up again.
            if (operation == 1) {
                if (!ModelMedia.postMedia(modelMedia.getMediaType(), model.getUuid())) {
                    model.setSynchronized(false);
                    SugarRecord.save(model);
                }
            } else if (operation == 2) {
                // After an edit, a failed upload restores EDITED and clears synchronized, so put
                // resends the row next time.
                if (!ModelMedia.postMedia(modelMedia.getMediaType(), model.getUuid())) {
                    model.setEdited(true);
                    model.setSynchronized(false);
                    SugarRecord.save(model);
                }
            }

            // Every operation, including a delete, ends with deleteMedia for the row's uuid; a
            // failure again marks the row unsynchronized.
            if (!ModelMedia.deleteMedia(modelMedia.getMediaType(), model.getUuid())) {
                model.setSynchronized(false);
                SugarRecord.save(model);
            }
        }
    }

    private static <M extends Model> void getMedia(M model, Action action) {
        // Only the instance's type is used; the media request itself is scoped by the action.
        if (model instanceof ModelMedia.IModelMedia)
            ModelMedia.getMedia(((ModelMedia.IModelMedia) model).getMediaType(), action);
    }

    // Save

    public static <M extends Model> void saveAll(Class<M> model, List<M> list) {
        // A null list, as from a failed request, stores nothing.
        if (list != null) {
            for (M object : list) {
                // Server rows flagged deleted remove the local row with that uuid, if one exists,
                // instead of being stored.
                if (object.isDeleted()) {
                    Model deleted = Model.findByUuid(model, object.getUuid());
                    if (deleted != null)
                        deleted.delete();
                } else {
                    // Stored rows are marked synchronized, so post, put and delete do not send
                    // them back.
                    object.setSynchronized(true);
                    SugarRecord.save(object);
                    // SugarRecord.save skips the models' own save, which raises the dashboards'
                    // refresh flags, so a stored row raises them here.
                    Refresh.ProjectProgressDashboardAdapter = true;
                    Refresh.ProjectProgressDashboardCurveAdapter = true;
                }
            }
        }
    }

    private void onUpdate(int text) {
        // Example: for progress_sync_area the text is the progress_sync string, a space, then the
        // area string.
        callback.onUpdate(context.getResources().getString(R.string.progress_sync) + " " + context.getResources().getString(text));
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs after doInBackground returns, early returns included. The last-sync date advances
        // whenever syncLimit was obtained, whatever happened to individual tables, and onDone is
        // always called.
        User user = User.getLoggedUser();
        if (user != null && syncLimit != null)
            user.setLastSync(syncLimit);
        callback.onDone();
    }

    public static boolean isSynchronized() {
        String[] param = new String[]{"0"};
        // Only the User table is checked: true when no User row has SYNC = 0.
        return !Model.exists(User.class, "SYNC = ?", param);
    }

    public static Action getSyncAction(Date syncLimit) {
        // Uses the default action name held in ACTION_SYNC.
        return getSyncAction(ACTION_SYNC, syncLimit);
    }

    public Date getSyncLimit() {
        return syncLimit;
    }

    public static Action getSyncAction(String name, Date syncLimit) {
        Action action = new Action(name);
        User user = User.getLoggedUser();
        // The last sync comes from the logged user; no user or no previous sync falls back to
        // MIN_DATE.
        Date syncLast = user != null ? user.getLastSync() : null;
        // Both dates use this pattern in the default time zone with no zone suffix, and a new
        // formatter is created for each call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        action.putParameter(PARAM_SYNC_LAST, syncLast != null ? format.format(syncLast.getTime()) : MIN_DATE);
        action.putParameter(PARAM_SYNC_LIMIT, format.format(syncLimit));
        return action;
    }
}
