/*
 * Holds a DCR's shift record: the shift, the available and worked time ranges, and an observation.
 * The class also pushes these records to the server. sync(Dcr) runs three passes for one DCR in
 * order: deletions, then new records, then edited records. The overload sync(Action, boolean) runs
 * the new and edited passes across all DCRs and then pulls from the server. findOrCreate and
 * getStatus let callers get or start the single live shift of a DCR and tell how complete it is.
 */
package br.com.selrelor.model;

import android.location.Location;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import br.com.selrelor.netlib.Netlib;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.netlib.request.Action;
import br.com.selrelor.netlib.request.Request;
import br.com.selrelor.netlib.request.RequestBuilder;
import br.com.selrelor.sync.Synchronizer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;

@Table
public class DcrShift extends DcrRelatedModel {

    @IntDef({STATUS_NULL, STATUS_UNFINISHED, STATUS_FINISHED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    public static final int STATUS_NULL = 0;
    public static final int STATUS_UNFINISHED = 1;
    public static final int STATUS_FINISHED = 2;
    @NonNull
    @Expose
    @SerializedName("DatTurnoId")
    private String shiftId;
    @NonNull
    @Expose
    @SerializedName("HoraDisponivelInicio")
    private Date initialAvailableTime;
    @NonNull
    @Expose
    @SerializedName("HoraDisponivelTermino")
    private Date finalAvailableTime;
    @Nullable
    @Expose
    @SerializedName("HoraTrabalhadaInicio")
    private Date initialWorkingTime;
    @Nullable
    @Expose
    @SerializedName("HoraTrabalhadaTermino")
    private Date finalWorkingTime;
    @Nullable
    @Size(max = 3000)
    @Expose
    @SerializedName("Observacao")
    private String observation;

    public DcrShift() {
    }

    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
        setSynchronized(false);
    }

    public Date getInitialAvailableTime() {
        return initialAvailableTime;
    }

    public void setInitialAvailableTime(Date initialAvailableTime) {
        this.initialAvailableTime = initialAvailableTime;
        setSynchronized(false);
    }

    public Date getFinalAvailableTime() {
        return finalAvailableTime;
    }

    public void setFinalAvailableTime(Date finalAvailableTime) {
        this.finalAvailableTime = finalAvailableTime;
        setSynchronized(false);
    }

    @NonNull
    public Date getInitialWorkingTime() {
        return initialWorkingTime;
    }

    public void setInitialWorkingTime(@NonNull Date initialWorkingTime) {
        this.initialWorkingTime = initialWorkingTime;
        setSynchronized(false);
    }

    @NonNull
    public Date getFinalWorkingTime() {
        return finalWorkingTime;
    }

    public void setFinalWorkingTime(@NonNull Date finalWorkingTime) {
        this.finalWorkingTime = finalWorkingTime;
        setSynchronized(false);
    }

    @NonNull
    public String getObservation() {
        return observation;
    }

    public void setObservation(@NonNull String observation) {
        this.observation = observation;
        setSynchronized(false);
    }

    @Nullable
    public Shift getShift() {
        if (shiftId != null)
            return Model.findByUuid(Shift.class, shiftId);
        else
            return null;
    }

    /**
     * Only records flagged unsynchronized (SYNC = 0) are sent. A record that fails keeps its
     * flags, so it is retried on the next call.
     */
    public static void sync(@NonNull Dcr dcr) {
        if (dcr != null) {
            List<DcrShift> shifts;

            // Sync deleted
            shifts = Model.find(DcrShift.class, "  DCR_ID = ? and SYNC = ? and DELETED = ? ", dcr.getUuid(), "0", "1");
            // For a soft-deleted record, a DELETE request is sent, and any non-null response
            // removes the local row.
            for (DcrShift shift : shifts) {
                RequestBuilder<DcrShift> requestBuilder = new RequestBuilder<>(DcrShift.class, shift.getUuid());
                requestBuilder.addData(shift);
                String result = Netlib.getInstance().request(Request.Method.DELETE, requestBuilder);
                if (result != null)
                    shift.delete();
            }

            // Sync new
            shifts = Model.find(DcrShift.class, "  DCR_ID = ? and SYNC = ? and DELETED = ? and EDITED = ? " +
                " and SHIFT_ID             is not null" +
                " and INITIAL_WORKING_TIME is not null" +
                " and FINAL_WORKING_TIME   is not null" +
                " ", dcr.getUuid(), "0", "0", "0");
            // The EDITED = 0 filter marks records never sent. The POST counts as successful only
            // when the server echoes back the record's own uuid. After that the record gets a sync
            // date, is marked synchronized and is saved through SugarRecord.save. Its media then
            // follows with mode 1.
            for (DcrShift shift : shifts) {
                RequestBuilder<DcrShift> requestBuilder = new RequestBuilder<>(DcrShift.class);
                requestBuilder.addData(shift);
                String result = Netlib.getInstance().request(Request.Method.POST, requestBuilder);
                if (result != null && shift.getUuid().equals(result)) {
                    shift.setSyncDate(new Date());
                    shift.setSynchronized(true);
                    SugarRecord.save(shift);

                    Synchronizer.syncMedia(shift, 1);
                }
            }

            // Sync edited
            shifts = Model.find(DcrShift.class, "  DCR_ID = ? and SYNC = ? and DELETED = ? and EDITED = ? " +
                " and SHIFT_ID             is not null" +
                " and INITIAL_WORKING_TIME is not null" +
                " and FINAL_WORKING_TIME   is not null" +
                " ", dcr.getUuid(), "0", "0", "1");
            // Previously sent records that changed locally go out as a PUT to their uuid, where
            // any non-null response counts as success. The record then clears EDITED, is marked
            // synchronized and saved, and its media follows with mode 2.
            for (DcrShift shift : shifts) {
                RequestBuilder<DcrShift> requestBuilder = new RequestBuilder<>(DcrShift.class, shift.getUuid());
                requestBuilder.addData(shift);
                String result = Netlib.getInstance().request(Request.Method.PUT, requestBuilder);
                if (result != null) {
                    shift.setEdited(false);
                    shift.setSynchronized(true);
                    SugarRecord.save(shift);

                    Synchronizer.syncMedia(shift, 2);
                }
            }
        }
    }

    /**
     * With updateFromServer true, Synchronizer.delete runs first and then the new and edited
     * passes for every DCR. There is no per-record DELETE pass here. With false, only the final
     * Synchronizer.get runs.
     */
    public static void sync(Action action, boolean updateFromServer) {
        if (updateFromServer) {
            Synchronizer.delete(DcrShift.class);

            List<DcrShift> models;
            // Sync new
            models = Model.find(DcrShift.class, "SYNC = ? and DELETED = ? and EDITED = ? and SHIFT_ID is not null and INITIAL_WORKING_TIME is not null and FINAL_WORKING_TIME is not null"
                , "0", "0", "0");
            for (DcrShift model : models) {
                RequestBuilder<DcrShift> requestBuilder = new RequestBuilder<>(DcrShift.class);
                requestBuilder.addData(model);
                String result = Netlib.getInstance().request(Request.Method.POST, requestBuilder);
                if (result != null && model.getUuid().equals(result)) {
                    model.setSyncDate(new Date());
                    model.setSynchronized(true);
                    SugarRecord.save(model);

                    Synchronizer.syncMedia(model, 1);
                }
            }

            // Sync edited
            models = Model.find(DcrShift.class, "SYNC = ? and DELETED = ? and EDITED = ? and SHIFT_ID is not null and INITIAL_WORKING_TIME is not null and FINAL_WORKING_TIME is not null"
                , "0", "0", "1");
            for (DcrShift model : models) {
                RequestBuilder<DcrShift> requestBuilder = new RequestBuilder<>(DcrShift.class, model.getUuid());
                requestBuilder.addData(model);
                String result = Netlib.getInstance().request(Request.Method.PUT, requestBuilder);
                if (result != null) {
                    model.setEdited(false);
                    model.setSynchronized(true);
                    SugarRecord.save(model);

                    Synchronizer.syncMedia(model, 2);
                }
            }
        }

        Synchronizer.get(DcrShift.class, action);
    }

    @Nullable
    public static DcrShift find(@NonNull Dcr dcr) {
        // Returns the DCR's first shift that is not soft-deleted, or null.
        return Model.first(DcrShift.class, "DCR_ID = ? and DELETED = 0", dcr.getUuid());
    }

    /**
     * When no live shift exists, a new one gets a fresh uuid and copies the ids and date from the
     * DCR, so later queries by DCR_ID find it. It is saved before being returned, so the next call
     * returns the same record instead of creating another. Latitude and longitude are narrowed
     * from double to float.
     */
    @NonNull
    public static DcrShift findOrCreate(@NonNull Dcr dcr, @Nullable Location location) {
        DcrShift dcrShift = DcrShift.find(dcr);
        if (dcrShift == null) {
            dcrShift = new DcrShift();
            dcrShift.newUuid();
            dcrShift.setClientId(dcr.getClientId());
            dcrShift.setProjectId(dcr.getProjectId());
            dcrShift.setDcrId(dcr.getUuid());
            dcrShift.setCompanyId(dcr.getCompanyId());
            dcrShift.setTeamId(dcr.getTeamId());
            dcrShift.setDate(dcr.getDate());
            if (location != null) {
                dcrShift.setLatitude((float) location.getLatitude());
                dcrShift.setLongitude((float) location.getLongitude());
                dcrShift.setPrecision(location.getAccuracy());
            }
            dcrShift.save();
        }
        return dcrShift;
    }

    /**
     * Example: no live shift gives STATUS_NULL. A shift just made by findOrCreate has no shift id
     * or times and gives STATUS_UNFINISHED. A shift whose shift id resolves to an entity and which
     * has both working times gives STATUS_FINISHED.
     */
    public static
    @Status
    int getStatus(@NonNull Dcr dcr) {
        DcrShift dcrShift = DcrShift.find(dcr);
        if (dcrShift != null) {
            if (dcrShift.getShift() != null && dcrShift.getInitialWorkingTime() != null && dcrShift.getFinalWorkingTime() != null)
                return STATUS_FINISHED;
            else
                return STATUS_UNFINISHED;
        } else
            return STATUS_NULL;
    }

}
