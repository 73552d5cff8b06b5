/*
 * Persists one daily report record with its client, project, company, team, status, date and
 * optional position, and ties ten dependent row types to it through their DCR_ID column. Every
 * setter marks the record unsynchronized. saveWithNewCode gives a new record a provisional code
 * and the local flag, and postDcr clears that flag once the server accepts the record. Report
 * export runs on an AsyncTask: syncForReport first uploads the record and, when asked, its
 * dependent rows in delete, post, put order, and only then is the report request sent. The find
 * methods match records by ids and by the UTC calendar day of the stored millisecond date, and
 * findOrCreate reuses them before creating.
 */
package br.com.selrelor.model;

import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.annotation.StringRes;

import br.com.selrelor.netlib.Netlib;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.netlib.request.Action;
import br.com.selrelor.netlib.request.Request;
import br.com.selrelor.netlib.request.RequestBuilder;
import br.com.selrelor.sync.Synchronizer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This entity stores the RDOs created in the application.
 */
@Table
public class Dcr extends Model {

    // endpoint actions

    private static final String ACTION_SYNC                       = "postRdo";

    /**
     * Action names appended to requests built for this class: ACTION_REPORT fetches one record's
     * report, and ACTION_REPORT_CONSOLIDATED fetches a project's report for a date.
     */
    private static final String ACTION_REPORT                     = "relatorio";
    private static final String ACTION_REPORT_CONSOLIDATED        = "relatorioConsolidado";

    // endpoint parameters

    private static final String PARAM_REPORT_ID                   = "id";
    /**
     * Query parameters of the single report action: the record uuid, and its code with spaces
     * removed.
     */
    private static final String PARAM_REPORT_CODE                 = "codigo";

    /**
     * Parameters of the consolidated report: the project uuid, and the date formatted as
     * yyyy-MM-dd'T'HH:mm:ss.
     */
    private static final String PARAM_REPORT_CONSOLIDATED_PROJECT = "projetoId";
    private static final String PARAM_REPORT_CONSOLIDATED_DATE    = "data";

    // relationships

    public static List<Class> relationships = new ArrayList<Class>() {{
        // Dependent row classes linked by DCR_ID. setDeleted, hasRelationship and postDcr walk
        // every entry. syncForReport copies the list and handles DcrInterference and DcrShift
        // separately, after the rest. The list is a public mutable static, so adding a class here
        // makes it part of all those cascades.
        add(DcrFactualEquipment     .class);
        add(DcrFactualFunction      .class);
        add(DcrInterference         .class);
        add(DcrLabel                .class);
        add(DcrObservation          .class);
        add(DcrProduction           .class);
        add(DcrShift                .class);
        add(DcrVerificationService  .class);
        add(DcrWeather              .class);
        add(DcrWorkforce            .class);
    }};

    // properties

    @Expose(serialize = false, deserialize = false)
    private boolean local;

    /**
     * The local flag above is excluded from Gson in both directions, so it never travels to or
     * from the server. The fields below map to the server's property names.
     */
    @Expose @SerializedName("DatClienteId")
    private String clientId;

    @Expose @SerializedName("DatProjetoId")
    private String projectId;

    @Expose @SerializedName("DatEmpresaId")
    private String companyId;

    @Expose @SerializedName("DatEquipeId") @Nullable
    private String teamId;

    /**
     * Holds the id of a DcrStatus row. getStatus resolves it through that row's numeric code, not
     * by comparing this string.
     */
    @Expose @SerializedName("AdmRdoStatusId")
    private String dcrStatusId;      // 5bad3d77-09ad-4d4a-9c72-c34927c4c15c = open (default)

    /**
     * The server assigns this after upload. Before that, saveWithNewCode fills in a provisional
     * value ending in .Local.
     */
    @Expose @SerializedName("Codigo") @Size(max = 15)
    private String code;

    @Expose @SerializedName("Descricao") @Size(max = 255)
    private String description;

    @Expose @SerializedName("Data")
    private Date date;

    /**
     * Position is optional: create fills all three fields from a Location only when one is given,
     * narrowing latitude and longitude from double to float.
     */
    @Nullable
    @Expose @SerializedName("Latitude")
    private Float latitude;

    @Nullable
    @Expose @SerializedName("Longitude")
    private Float longitude;

    @Nullable
    @Expose @SerializedName("Precisao")
    private Float precision;

    /**
     * Known statuses. Each pairs the id written to dcrStatusId with the numeric code used by
     * getStatus, a display colour and a string resource. create stores OPEN's id for new records.
     */
    public enum Status {

        OPEN    ("5bad3d77-09ad-4d4a-9c72-c34927c4c15c", 1, "#0092CC", R.string.dcr_status_open    ),
        PENDING ("d027b326-8cc6-4278-9969-3d6d74d89d66", 2, "#F49310", R.string.dcr_status_pending ),
        REVISION("65a4aadb-21f1-4797-9fc7-333c0cea8c1a", 3, "#C6BF30", R.string.dcr_status_revision),
        APPROVED("2a1b3a94-32a9-4f1f-a2e5-5ab701577278", 4, "#30C6BE", R.string.dcr_status_approved);

        private String id;

        private int code;

        private String color;

        @StringRes
        private int descriptionResId;

        Status(String id, int code, String color, @StringRes int descriptionResId) {
            this.id               = id;
            this.code             = code;
            this.color            = color;
            this.descriptionResId = descriptionResId;
        }

        public String getId() {
            return id;
        }

        public int getCode() {
            return code;
        }

        public String getColor() {
            return color;
        }

        public int getDescriptionResId() {
            return descriptionResId;
        }

    }

    // getters and setters

    public String getClientId() {
        return clientId;
    }

    /**
     * Like every setter in this class, this marks the record unsynchronized, so calling it after
     * setSynchronized(true) undoes that flag. For this reason postDcr sets the flag last.
     */
    public void setClientId(@NonNull String clientId) {
        this.clientId = clientId;
        setSynchronized(false);
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(@NonNull String projectId) {
        this.projectId = projectId;
        setSynchronized(false);
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(@NonNull String companyId) {
        this.companyId = companyId;
        setSynchronized(false);
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(@NonNull String teamId) {
        this.teamId = teamId;
        setSynchronized(false);
    }

    public String getDcrStatusId() {
        return dcrStatusId;
    }

    public void setDcrStatusId(@NonNull String dcrStatusId) {
        this.dcrStatusId = dcrStatusId;
        setSynchronized(false);
    }

    public String getCode() {
        return code;
    }

    public void setCode(@NonNull @Size(max = 15) String code) {
        this.code = code;
        setSynchronized(false);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable @Size(max = 255) String description) {
        this.description = description;
        setSynchronized(false);
    }

    public Date getDate() {
        return date;
    }

    public void setDate(@NonNull Date date) {
        this.date = date;
        setSynchronized(false);
    }

    @Nullable
    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(@Nullable Float latitude) {
        this.latitude = latitude;
        setSynchronized(false);
    }

    @Nullable
    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(@Nullable Float longitude) {
        this.longitude = longitude;
        setSynchronized(false);
    }

    @Nullable
    public Float getPrecision() {
        return precision;
    }

    public void setPrecision(@Nullable Float precision) {
        this.precision = precision;
        setSynchronized(false);
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
        setSynchronized(false);
    }

    // entities

    public Client getClient() {
        // Each of these resolves the stored id through findByUuid every time it is called. getTeam
        // may be asked for a null teamId.
        return findByUuid(Client.class, clientId);
    }

    public Project getProject() {
        return findByUuid(Project.class, projectId);
    }

    public Company getCompany() {
        return findByUuid(Company.class, companyId);
    }

    public Team getTeam() {
        return findByUuid(Team.class, teamId);
    }

    public DcrStatus getDcrStatus() {
        return findByUuid(DcrStatus.class, dcrStatusId);
    }

    /**
     * Maps the related DcrStatus row to the enum by numeric code. It returns null when the status
     * row is missing or its code matches none of the four constants, so callers must handle null.
     */
    public Status getStatus() {
        DcrStatus dcrStatus = getDcrStatus();
        if (dcrStatus != null) {
            if (dcrStatus.getCode() == Status.OPEN.getCode())
                return Status.OPEN;
            if (dcrStatus.getCode() == Status.PENDING.getCode())
                return Status.PENDING;
            if (dcrStatus.getCode() == Status.REVISION.getCode())
                return Status.REVISION;
            if (dcrStatus.getCode() == Status.APPROVED.getCode())
                return Status.APPROVED;
        }
        return null;
    }

    /**
     * Saves the object in the SQLite database, then gives it a local code built from the
     * project initials and the database id, followed by the ".Local" suffix, and saves it again.
     */
    @SuppressWarnings("all")
    public void saveWithNewCode() {
        // The first save yields the row id used in the code, so the record is already stored when
        // the project check below throws.
        long id = save();
        Project project = getProject();
        if (project == null)
            throw new RuntimeException(
                    "Project is null. You may need to set the project first, before calling saveWithNewCode()");
        // Builds a prefix from the project initials. One word gives its first two characters, or
        // its only character; two or more words give the first character of each of the first two.
        // With id 7, initials "AB CD" give "AC.0007.Local" and "XYZ" gives "XY.0007.Local". Null
        // or empty initials leave no prefix, giving "0007.Local".
        String[] projectNameSplit = null;
        String initials = project.getInitials();
        if (initials != null)
            projectNameSplit = initials.split(" ");
        String s = "";
        if (projectNameSplit != null) {
            if (projectNameSplit.length == 1) {
                if (projectNameSplit[0].length() == 1)
                    s = s.concat(String.valueOf(projectNameSplit[0].charAt(0))).concat(".");
                else if (projectNameSplit[0].length() > 1)
                    s = s.concat(projectNameSplit[0].substring(0, 2)).concat(".");
            } else if (projectNameSplit.length > 1)
                s = s.concat(String.valueOf(projectNameSplit[0].charAt(0))).concat(String.valueOf(projectNameSplit[1].charAt(0))).concat(".");
        }
        // %04d pads the id to at least four digits, while id 12345 stays "12345". setCode and
        // setLocal each mark the record unsynchronized before the second save.
        setCode(s.concat(String.format("%04d", id)).concat(".Local"));
        setLocal(true);
        save();
    }

    // soft deletion

    /**
     * Sets a flag on the object to indicate that it has been deleted. Also perform the operation
     * on all relationships related to the object.
     *
     * @param flag either <code>TRUE</code> or <code>FALSE</code>.
     */
    @SuppressWarnings("all")
    @Override
    public void setDeleted(boolean flag) {
        // Dependent rows are flagged first, while the record still exists. Only rows with DELETED
        // = 0 are visited, and each is saved on its own.
        for (Class relationshipClass : relationships)
            setDeletedWithRelationship(relationshipClass, flag);
        // A record still marked local was never accepted by postDcr, so it is removed from the
        // database instead of being flagged. Its dependent rows stay in place, flagged, with the
        // old DCR_ID.
        if (isLocal()) {
            delete();
        } else {
            // Otherwise the deletion flag is kept and saved, and the row itself remains.
            super.setDeleted(flag);
            save();
        }
    }

    private <M extends Model> void setDeletedWithRelationship(Class<M> relatedModelClass, boolean flag) {
        for (M relatedModel: find(relatedModelClass, "DCR_ID = ? and DELETED = 0", getUuid())) {
            relatedModel.setDeleted(flag);
            relatedModel.save();
        }
    }

    // checkers

    /**
     * Checks if the object, or any of the elements of its relationships,
     * make this object requires a synchronization before export to PDF.
     *
     * @return <code>TRUE</code> if the object requires synchronization before export
     * to PDF; <code>FALSE</code> otherwise.
     */
    public boolean shouldSyncBeforeExport() {
        // True when the record has local edits, or when any dependent row has SYNC = 0, whatever
        // its DELETED value.
        return isEdited() || hasRelationship();
    }

    /**
     * Sub method for the static verification of existing relationships with the objects in the list.
     * Filtering of objects that meet this condition is done by the {@link #shouldSyncBeforeExport()}
     * method.
     *
     * @param dcrs list with objects.
     * @return list with filtered objects.
     */
    public static List<Dcr> shouldSyncBeforeExport(List<Dcr> dcrs) {
        // Returns a new list that keeps input order. It is empty for null or empty input.
        List<Dcr> dcrsToSync = new ArrayList<>();
        if (dcrs != null && !dcrs.isEmpty())
            for (Dcr dcr : dcrs)
                if (dcr.shouldSyncBeforeExport())
                    dcrsToSync.add(dcr);
        return dcrsToSync;
    }

    public boolean hasRelationship() {
        // Once result is true, the || short-circuits and the remaining classes are not queried.
        boolean result = false;
        for (Class relatedModelClass : relationships)
            if (result || hasRelationship(relatedModelClass))
                result = true;
        return result;
    }

    private <M extends Model> boolean hasRelationship(Class<M> relatedModelClass) {
        return exists(relatedModelClass, "DCR_ID = ? and SYNC = ?", getUuid(), "0");
    }

    // synchronization

    public static void sync(Date date, boolean upload) {
        // Upload order is: Synchronizer.delete for Dcr, then one POST per record that is
        // unsynchronized, not deleted and not edited, then Synchronizer.put. The pull with the
        // date-derived action runs whether or not upload is true.
        if (upload) {
            // push
            Synchronizer.delete(Dcr.class);
            Action action = new Action(ACTION_SYNC);
            for (Dcr dcr : find(Dcr.class, "SYNC = ? and DELETED = ? and EDITED = ?", "0", "0", "0")) {
                RequestBuilder<Dcr> builder = new RequestBuilder<>(Dcr.class);
                builder.addAction(action);
                builder.addData(dcr);
                postDcr(dcr, builder);
            }
            Synchronizer.put(Dcr.class);
        }
        // pull
        Synchronizer.get(Dcr.class, Synchronizer.getSyncAction(date));
    }

    private static void postDcr(@NonNull Dcr dcr, RequestBuilder<Dcr> builder) {
        // The response is read as a model list, and only its first element is used as the server's
        // copy. A null response leaves the record unchanged and still local.
        List<Dcr> dcrs = (List<Dcr>) Netlib.getInstance().request(Request.Method.POST, builder, Netlib.RESPONSE_TYPE_MODEL);
        if (dcrs != null) {
            Dcr remoteDcr = dcrs.get(0);
            if (remoteDcr != null) {
                // When the server assigned a different uuid, dependent rows are repointed before
                // the record's own uuid changes. This order matters because updateRelationship
                // finds those rows by the record's current uuid.
                if (!remoteDcr.getUuid().equals(dcr.getUuid())) {
                    String remoteUuid = remoteDcr.getUuid();
                    for (Class relatedModelClass : relationships)
                        updateRelationship(relatedModelClass, dcr, remoteUuid);
                    dcr.setUuid(remoteUuid);
                }
                // The server's code replaces the provisional .Local code. setSynchronized(true)
                // must come after setCode and setLocal, because both of those setters clear it.
                dcr.setSyncDate(new Date());
                dcr.setCode(remoteDcr.getCode());
                dcr.setLocal(false);
                dcr.setSynchronized(true);
                save(dcr);
            }
        }
    }

    private static void putDcr(@NonNull Dcr dcr, RequestBuilder<Dcr> builder) {
        // Any non-null response string counts as success, and the record is then marked not edited
        // and synchronized. On null nothing changes, so isEdited stays true and syncForReport
        // sends it again next time.
        String dcrUuid = Netlib.getInstance().request(Request.Method.PUT, builder);
        if (dcrUuid != null) {
            dcr.setEdited(false);
            dcr.setSynchronized(true);
            save(dcr);
        }
    }

    /**
     * Updates all relationships with the old RDO's primary key to point to the new one.
     *
     * @param relatedModelClass class object of the class of objects on the relationship.
     * @param dcr               RDO whose primary key will be replaced.
     * @param dcrUuid           RDO new primary key.
     * @param <M>               type of the related objects.
     */
    private static <M extends DcrRelatedModel> void updateRelationship(Class<M> relatedModelClass, Dcr dcr, String dcrUuid) {
        // Matches every row holding the old DCR_ID, including rows flagged deleted.
        for (M relatedModel : find(relatedModelClass, "DCR_ID = ?", dcr.getUuid())) {
            relatedModel.setDcrId(dcrUuid);
            save(relatedModel);
        }
    }

    private static <M extends Model> void syncRelationship(Class<M> relatedModelClass, @NonNull Dcr dcr) {
        // Order matters for each class: pending deletions go first, then new rows, then edited
        // rows. Each row is sent in its own request.
        deleteRelationship(relatedModelClass, dcr);
        postRelationship(relatedModelClass, dcr);
        putRelationship(relatedModelClass, dcr);
    }

    private static <M extends Model> void deleteRelationship(Class<M> relatedModelClass, @NonNull Dcr dcr) {
        // Targets rows flagged deleted but not yet synced. A row is removed locally only when the
        // DELETE returns a non-null string; otherwise it is matched again on the next run.
        for (M relatedModel: find(relatedModelClass, "DCR_ID = ? and SYNC = ? and DELETED = ?", dcr.getUuid(), "0", "1")) {
            RequestBuilder<M> builder = new RequestBuilder<>(relatedModelClass, relatedModel.getUuid());
            builder.addData(relatedModel);
            String uuid = Netlib.getInstance().request(Request.Method.DELETE, builder);
            if (uuid != null) {
                relatedModel.delete();
            }
        }
    }

    private static <M extends Model> void postRelationship(Class<M> relatedModelClass, @NonNull Dcr dcr) {
        for (M relatedModel : find(relatedModelClass, "DCR_ID = ? and SYNC = ? and DELETED = ? and EDITED = ?", dcr.getUuid(), "0", "0", "0")) {
            RequestBuilder<M> builder = new RequestBuilder<>(relatedModelClass);
            builder.addData(relatedModel);
            String uuid = Netlib.getInstance().request(Request.Method.POST, builder);
            // A POST counts only when the returned uuid equals the row's own uuid. Otherwise the
            // row stays unsynchronized and is posted again next time. After success,
            // Synchronizer.syncMedia is called with 1.
            if (uuid != null && relatedModel.getUuid().equals(uuid)) {
                relatedModel.setSyncDate(new Date());
                relatedModel.setSynchronized(true);
                save(relatedModel);
                Synchronizer.syncMedia(relatedModel, 1);
            }
        }
    }

    private static <M extends Model> void putRelationship(Class<M> relatedModelClass, @NonNull Dcr dcr) {
        // Edited rows already on the server are sent by uuid. Success clears the edited flag and
        // then calls Synchronizer.syncMedia with 2.
        for (M relatedModel : find(relatedModelClass, "DCR_ID = ? and SYNC = ? and DELETED = ? and EDITED = ?", dcr.getUuid(), "0", "0", "1")) {
            RequestBuilder<M> builder = new RequestBuilder<>(relatedModelClass, relatedModel.getUuid());
            builder.addData(relatedModel);
            String uuid = Netlib.getInstance().request(Request.Method.PUT, builder);
            if (uuid != null) {
                relatedModel.setEdited(false);
                relatedModel.setSynchronized(true);
                save(relatedModel);
                Synchronizer.syncMedia(relatedModel, 2);
            }
        }
    }

    private static void getReport(@NonNull Dcr dcr, @Nullable final ReportCallback callback) {
        Action action = new Action(ACTION_REPORT);
        action.putParameter(PARAM_REPORT_ID, dcr.getUuid());
        action.putParameter(PARAM_REPORT_CODE, dcr.getCode().replace(" ", ""));
        RequestBuilder<Dcr> builder = new RequestBuilder<>(Dcr.class);
        builder.addAction(action);
        // The string response and any exception are passed straight to the callback. With a null
        // callback the result is dropped.
        Netlib.getInstance().request(Request.Method.GET, builder, Netlib.RESPONSE_TYPE_STRING, new Request.Callback<Dcr>() {
            @Override
            public void done(String res, List<Dcr> data, Exception e) {
                if (callback != null)
                    if (res != null)
                        callback.done(res, e);
                    else
                        callback.done(null, e);
            }
        });
    }

    private static void getReport(@NonNull Project project, @NonNull Date date, @Nullable final ReportCallback callback) {
        // A new formatter is built on each call, and it uses the device's default time zone.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Action action = new Action(ACTION_REPORT_CONSOLIDATED);
        action.putParameter(PARAM_REPORT_CONSOLIDATED_PROJECT, project.getUuid());
        action.putParameter(PARAM_REPORT_CONSOLIDATED_DATE, dateFormatter.format(date));
        RequestBuilder<Dcr> builder = new RequestBuilder<>(Dcr.class);
        builder.addAction(action);
        Netlib.getInstance().request(Request.Method.GET, builder, Netlib.RESPONSE_TYPE_STRING, new Request.Callback<Dcr>() {
            @Override
            public void done(String res, List<Dcr> data, Exception e) {
                if (callback != null)
                    if (res != null)
                        callback.done(res, e);
                    else
                        callback.done(null, e);
            }
        });
    }

    /**
     * Receives an error from syncForReport when a step fails, or the report response. On the
     * consolidated path it may be called once for each record that fails.
     */
    public interface ReportCallback {

        /**
         * A callback for receiving the result of a operation to get a RDO PDF file.
         *
         * @param message the response of the request, or <code>null</code> if there is none.
         * @param e       an exception, in case it exists, that occurred while executing the request.
         */
        void done(String message, Exception e);

    }

    /**
     * Runs the work on an AsyncTask, so the network calls and any callback raised by syncForReport
     * happen off the calling thread. sync decides whether dependent rows are uploaded too.
     */
    public static void getReport(@NonNull Dcr dcr, @Nullable ReportCallback callback, boolean sync) {
        ReportRequest request = new ReportRequest(dcr, callback, sync);
        request.execute();
    }

    public static void getReport(@NonNull Project project, @NonNull Date date, @Nullable List<Dcr> dcrs,
                                 @Nullable ReportCallback callback, boolean sync) {
        ConsolidatedReportRequest request = new ConsolidatedReportRequest(project, date, dcrs, callback, sync);
        request.execute();
    }

    private static class ReportRequest extends AsyncTask<Void, Void, Void> {

        private Dcr dcr;

        private Dcr.ReportCallback callback;

        private boolean sync;

        ReportRequest(@NonNull Dcr dcr, @Nullable Dcr.ReportCallback callback, boolean sync) {
            this.dcr = dcr;
            this.callback = callback;
            this.sync = sync;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The report is requested only if syncForReport succeeded; on failure, syncForReport
            // has already told the callback.
            if (dcr.syncForReport(sync, callback))
                getReport(dcr, callback);
            return null;
        }

    }

    private static class ConsolidatedReportRequest extends AsyncTask<Void, Void, Void> {

        private Project project;

        private Date date;

        private List<Dcr> dcrs;

        private Dcr.ReportCallback callback;

        private boolean sync;

        ConsolidatedReportRequest(@NonNull Project project, @NonNull Date date,
                                  @Nullable List<Dcr> dcrs, @Nullable ReportCallback callback, boolean sync) {
            this.project  = project;
            this.date     = date;
            this.dcrs     = dcrs;
            this.callback = callback;
            this.sync     = sync;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // &= does not short-circuit, so every record is synchronized even after one fails, and
            // each failure can reach the callback. The consolidated report is requested only if
            // all records succeed. A null list skips straight to the request.
            boolean syncEnd = true;
            if (dcrs != null)
                for (Dcr dcr : dcrs)
                    syncEnd &= dcr.syncForReport(sync, callback);
            if (syncEnd)
                getReport(project, date, callback);
            return null;
        }

    }

    private boolean syncForReport(boolean sync, ReportCallback callback) {
        // A local record is posted first. If it is still local afterwards, the post failed and the
        // report stops with an error.
        if (isLocal()) {
            Action action = new Action(ACTION_SYNC);
            RequestBuilder<Dcr> builder = new RequestBuilder<>(Dcr.class);
            builder.addAction(action);
            builder.addData(this);
            postDcr(this, builder);
            if (isLocal()) {
                if (callback != null)
                    callback.done(null, new Exception("Could not synchronize RDO"));
                return false;
            }
        } else if (isEdited()) {
            RequestBuilder<Dcr> builderDcr = new RequestBuilder<>(Dcr.class, getUuid());
            builderDcr.addData(this);
            putDcr(this, builderDcr);
        }
        // With sync set, the session is checked before any dependent rows are sent.
        // DcrInterference and DcrShift are left out of the generic pass and synchronized
        // afterwards through their own sync methods. Removing them from a copy leaves the shared
        // static list untouched.
        if (sync) {
            if (!User.verifySession()) {
                if (callback != null)
                    callback.done(null, new Exception("Could not retrieve session"));
            } else {
                List<Class> relationshipsCopy = new ArrayList<>(relationships);
                relationshipsCopy.remove(DcrInterference.class);
                relationshipsCopy.remove(DcrShift.class);
                for (Class relatedModelClass : relationshipsCopy)
                    syncRelationship(relatedModelClass, this);
                DcrInterference.sync(this);
                DcrShift.sync(this);
                return true;
            }
            return false;
        }
        // Without sync, dependent rows are not sent and the report proceeds.
        return true;
    }

    // find methods

    public static Dcr find(Client client, Project project, Company company, Date date) {
        // DATE is stored in milliseconds. Both sides become seconds and are reduced by SQLite
        // date() to a UTC calendar day, so any time on that day matches: 90,000,000 ms becomes
        // 90,000 s, the same UTC day as 86,400 s. The seconds value is written into the SQL text
        // while the ids are bound. Returns the first match.
        long dateTime = date.getTime() / 1000;
        return first(Dcr.class, "CLIENT_ID = ? and PROJECT_ID = ? and COMPANY_ID = ? and DELETED = 0" +
                " and date(DATE/1000, 'unixepoch') = date(" + dateTime + ", 'unixepoch')",
                client.getUuid(), project.getUuid(), company.getUuid());
    }

    public static Dcr find(Client client, Project project, Team team, Date date) {
        // Same day matching as above, filtered by team instead of company.
        long dateTime = date.getTime() / 1000;
        return first(Dcr.class, "CLIENT_ID = ? and PROJECT_ID = ? and TEAM_ID = ? and DELETED = 0" +
                " and date(DATE/1000, 'unixepoch') = date(" + dateTime + ", 'unixepoch')",
                client.getUuid(), project.getUuid(), team.getUuid());
    }

    public static Dcr find(Client client, Project project, Company company, Team team, Date date) {
        // Same day matching, requiring company and team both.
        long dateTime = date.getTime() / 1000;
        return first(Dcr.class, "CLIENT_ID = ? and PROJECT_ID = ? and COMPANY_ID = ? and TEAM_ID = ? and DELETED = 0" +
                " and date(DATE/1000, 'unixepoch') = date(" + dateTime + ", 'unixepoch')",
                client.getUuid(), project.getUuid(), company.getUuid(), team.getUuid());
    }

    public static List<Dcr> findAll(Client client, Project project, Date date) {
        // Lists every non-deleted record of the client and project on that UTC day, with the
        // newest LAST_CHANGE_DATE first.
        long dateTime = date.getTime() / 1000;
        return findWithQuery(Dcr.class,
                "select * from DCR where CLIENT_ID = ? and PROJECT_ID = ? and DELETED = 0" +
                        " and date(DATE/1000, 'unixepoch') = date(" + dateTime + ", 'unixepoch')" +
                        " order by LAST_CHANGE_DATE desc",
                client.getUuid(), project.getUuid());
    }

    public static List<Dcr> findAll(User user, Client client, Project project, Date date) {
        // A missing or deleted permission row falls back to the unfiltered findAll above.
        AdmPermissionCompanyTeam admPermissionCompanyTeam = project.getAdmPermissionCompanyTeam();
        if (admPermissionCompanyTeam != null && !admPermissionCompanyTeam.isDeleted()) {
            // Code 1 restricts results to companies linked to the user, and code 2 to the user's
            // teams. Any other code, or a user with no such links, adds no join, so all of the
            // project's records for that day are listed. Here every value, ids included, is
            // written into the SQL text through getUuidForQuery instead of being bound.
            int code = admPermissionCompanyTeam.getCode();
            StringBuilder query = new StringBuilder();
            query.append(" select D.* from DCR as D                                                                            ");
            if (code == 1) {
                long n = count(UserCompany.class, "  USER_ID = ? and DELETED = 0 ", user.getUuid());
                if (n > 0) {
                    query.append("       join USER_COMPANY as UC                                                           ");
                    query.append("       on   UC.COMPANY_ID = D.COMPANY_ID                                                 ");
                    query.append("       and  UC.USER_ID    = ").append(user.getUuidForQuery()).append("                   ");
                    query.append("       and  UC.DELETED    = 0                                                            ");
                }
            } else if (code == 2) {
                long n = count(UserTeam.class, "  USER_ID = ? and DELETED = 0 ", user.getUuid());
                if (n > 0) {
                    query.append("       join USER_TEAM as UT                                                              ");
                    query.append("       on   UT.TEAM_ID = D.TEAM_ID                                                       ");
                    query.append("       and  UT.USER_ID = ").append(user.getUuidForQuery()).append("                      ");
                    query.append("       and  UT.DELETED = 0                                                               ");
                }
            }
            query.append(" where D.CLIENT_ID  = ").append(client.getUuidForQuery()).append("                                  ");
            query.append(" and   D.PROJECT_ID = ").append(project.getUuidForQuery()).append("                                  ");
            query.append(" and   D.DELETED    = 0                                                                              ");
            query.append(" and   date(D.DATE/1000, 'unixepoch') = date(").append(date.getTime() / 1000).append(", 'unixepoch') ");
            query.append(" order by D.LAST_CHANGE_DATE desc                                                                    ");
            return findWithQuery(Dcr.class, query.toString());
        }
        return findAll(client, project, date);
    }

    // create methods

    public static Dcr findOrCreate(Client client, Project project, Company company, Team team,
                                   Date date, Location location) {
        // Looks up a record with all four ids on the same UTC day. Only when none exists is a new
        // one created and saved.
        Dcr dcr = find(client, project, company, team, date);
        if (dcr == null)
            return create(client, project, company, team, date, location);
        return dcr;
    }

    public static Dcr create(Client client, Project project, Company company, Team team,
                              Date date, Location location) {
        Dcr dcr = new Dcr();
        // A uuid is assigned before anything else. The project id must be set before
        // saveWithNewCode, which throws without a project. Company and team must be non-null here,
        // since their getUuid is called.
        dcr.newUuid();
        dcr.setClientId(client.getUuid());
        dcr.setProjectId(project.getUuid());
        dcr.setCompanyId(company.getUuid());
        dcr.setTeamId(team.getUuid());
        dcr.setDcrStatusId(Status.OPEN.getId());
        dcr.setDate(date);
        if (location != null) {
            dcr.setLatitude((float) location.getLatitude());
            dcr.setLongitude((float) location.getLongitude());
            dcr.setPrecision(location.getAccuracy());
        }
        dcr.saveWithNewCode();
        return dcr;
    }

}
