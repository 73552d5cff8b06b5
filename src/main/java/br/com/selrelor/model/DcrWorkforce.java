/*
 * Persists the single workforce record of a DCR, with a shift key, an available time window and a
 * slot length in minutes. The slot length is held to 15, 30 or 60, and any other value becomes 60.
 * create copies the DCR's keys and date, takes the interval from the DCR's project, and saves.
 * find returns the DCR's first live workforce. Deleting a workforce first deletes its live
 * DcrWorkforceComposition and DcrWorkforceEmployee rows.
 */
package br.com.selrelor.model;

import android.location.Location;
import android.support.annotation.Nullable;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.Date;

/**
 * Dcr Workforce representation.
 */
@Table
@SuppressWarnings("unused")
public class DcrWorkforce extends DcrRelatedModel {

    @Expose
    @SerializedName("DatTurnoProjetoId")
    private String shiftProjectId;

    @Expose
    @SerializedName("HoraDisponivelInicio")
    private Date initialAvailableTime;

    @Expose
    @SerializedName("HoraDisponivelTermino")
    private Date finalAvailableTime;

    /**
     * Slot length in minutes. Both the getter and the setter normalize it.
     */
    @Expose
    @SerializedName("Minutos")
    private int minutes;

    public String getShiftProjectId() {
        return shiftProjectId;
    }

    public void setShiftProjectId(String shiftProjectId) {
        this.shiftProjectId = shiftProjectId;
        this.setSynchronized(false);
    }

    public Date getInitialAvailableTime() {
        return initialAvailableTime;
    }

    public void setInitialAvailableTime(Date initialAvailableTime) {
        this.initialAvailableTime = initialAvailableTime;
        this.setSynchronized(false);
    }

    public Date getFinalAvailableTime() {
        return finalAvailableTime;
    }

    public void setFinalAvailableTime(Date finalAvailableTime) {
        this.finalAvailableTime = finalAvailableTime;
        this.setSynchronized(false);
    }

    public int getMinutes() {
        // Normalizes on read as well, so a value that skipped the setter still comes out valid.
        // For example, the int default 0 or a stored 45 is returned as 60.
        return minutes != 15 && minutes != 30 && minutes != 60 ? 60 : minutes;
    }

    public void setMinutes(int minutes) {
        // For example, setMinutes(30) stores 30, and setMinutes(20) stores 60.
        this.minutes = minutes != 15 && minutes != 30 && minutes != 60 ? 60 : minutes;
        this.setSynchronized(false);
    }

    public ShiftProject getShiftProject() {
        return shiftProjectId != null ? Model.findByUuid(ShiftProject.class, shiftProjectId) : null;
    }

    /**
     * Children are deleted first, compositions and then employees, each matched on WORKFORCE_ID
     * and saved individually. Only rows that are still live are selected.
     */
    @Override
    public void setDeleted(boolean deleted) {
        for (DcrWorkforceComposition composition : Model.find(DcrWorkforceComposition.class, "  WORKFORCE_ID = ? and DELETED = 0 ", this.getUuid())) {
            composition.setDeleted(deleted);
            composition.save();
        }
        for (DcrWorkforceEmployee employee : Model.find(DcrWorkforceEmployee.class, "  WORKFORCE_ID = ? and DELETED = 0 ", this.getUuid())) {
            employee.setDeleted(deleted);
            employee.save();
        }
        super.setDeleted(deleted);
        save();
    }

    public static DcrWorkforce find(Dcr dcr) {
        return Model.first(DcrWorkforce.class, "DCR_ID = ? and DELETED = 0", dcr.getUuid());
    }

    public static DcrWorkforce create(Dcr dcr, @Nullable Location location) {
        DcrWorkforce workforce = new DcrWorkforce();

        workforce.newUuid();
        workforce.setClientId(dcr.getClientId());
        workforce.setProjectId(dcr.getProjectId());
        workforce.setCompanyId(dcr.getCompanyId());
        workforce.setTeamId(dcr.getTeamId());
        workforce.setDcrId(dcr.getUuid());
        workforce.setDate(dcr.getDate());
        // The project's interval goes through setMinutes, so an interval other than 15, 30 or 60
        // becomes 60. A DCR without a project also defaults to 60.
        workforce.setMinutes(dcr.getProject() != null ? dcr.getProject().getInterval() : 60);

        if (location != null) {
            workforce.setLatitude((float) location.getLatitude());
            workforce.setLongitude((float) location.getLongitude());
            workforce.setPrecision(location.getAccuracy());
        }

        // Saved before returning, so the caller receives a persisted workforce.
        workforce.save();

        return workforce;
    }
}
