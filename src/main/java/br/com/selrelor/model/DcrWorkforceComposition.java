/*
 * Persists the time-slot entries of a DcrWorkforce: for each employee, a slot starting at
 * initialTime and lasting a number of minutes, with an optional shift, label, loss label, service
 * and area. Each setter stores its value and clears the synchronized flag. The optional keys
 * resolve to null when unset. The static helpers query by workforce uuid. They split entries at a
 * moment, find an employee's entry at a given second, and count an employee's entries inside the
 * workforce's available window. All times are compared as epoch milliseconds in INITIAL_TIME.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.Date;
import java.util.List;

/**
 * Dcr Workforce Composition representation.
 */
@Table
@SuppressWarnings("unused")
public class DcrWorkforceComposition extends DcrRelatedModel {

    /**
     * Link to the owning DcrWorkforce. DcrWorkforce.setDeleted cascades onto rows through its
     * column, WORKFORCE_ID.
     */
    @Expose
    @SerializedName("FatRdoMaoDeObraId")
    private String workforceId;

    @Expose
    @SerializedName("DatTurnoProjetoId")
    private String shiftProjectId;

    @Expose
    @SerializedName("FatRdoEtiquetaId")
    private String labelId;

    @Expose
    @SerializedName("DatEtiquetaPerdaId")
    private String lossLabelId;

    @Expose
    @SerializedName("DatServicoId")
    private String serviceId;

    @Expose
    @SerializedName("DatAreaId")
    private String areaId;

    @Expose
    @SerializedName("DatFuncionarioId")
    private String employeeId;

    @Expose
    @SerializedName("HoraInicio")
    private Date initialTime;

    /**
     * Stored as given. Unlike DcrWorkforce, no normalization to 15, 30 or 60 happens here.
     */
    @Expose
    @SerializedName("Minutos")
    private int minutes;

    public String getWorkforceId() {
        return workforceId;
    }

    public void setWorkforceId(@NonNull String workforceId) {
        this.workforceId = workforceId;
        this.setSynchronized(false);
    }

    public String getShiftProjectId() {
        return shiftProjectId;
    }

    public void setShiftProjectId(String shiftProjectId) {
        this.shiftProjectId = shiftProjectId;
        this.setSynchronized(false);
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
        this.setSynchronized(false);
    }

    public String getLossLabelId() {
        return lossLabelId;
    }

    public void setLossLabelId(String lossLabelId) {
        this.lossLabelId = lossLabelId;
        this.setSynchronized(false);
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
        this.setSynchronized(false);
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
        this.setSynchronized(false);
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(@NonNull String employeeId) {
        this.employeeId = employeeId;
        this.setSynchronized(false);
    }

    public Date getInitialTime() {
        return initialTime;
    }

    public void setInitialTime(Date initialTime) {
        this.initialTime = initialTime;
        this.setSynchronized(false);
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
        this.setSynchronized(false);
    }

    public DcrWorkforce getWorkforce() {
        return Model.findByUuid(DcrWorkforce.class, workforceId);
    }

    /**
     * Each optional reference skips the lookup and returns null when its key is null. getWorkforce
     * and getEmployee always perform the lookup.
     */
    public ShiftProject getShiftProject() {
        return shiftProjectId != null ? Model.findByUuid(ShiftProject.class, shiftProjectId) : null;
    }

    public DcrLabel getLabel() {
        return labelId != null ? Model.findByUuid(DcrLabel.class, labelId) : null;
    }

    public LossLabel getLossLabel() {
        return lossLabelId != null ? Model.findByUuid(LossLabel.class, lossLabelId) : null;
    }

    public Service getService() {
        return serviceId != null ? Model.findByUuid(Service.class, serviceId) : null;
    }

    public Area getArea() {
        return areaId != null ? Model.findByUuid(Area.class, areaId) : null;
    }

    public Employee getEmployee() {
        return Model.findByUuid(Employee.class, employeeId);
    }

    /**
     * Uses a strict less-than, while findAllAfter uses greater-than-or-equal. For the same date,
     * every live entry with an INITIAL_TIME falls into exactly one of the two lists.
     */
    public static List<DcrWorkforceComposition> findAllBefore(DcrWorkforce workforce, Date date) {
        long dateLong = date.getTime();

        return Model.find(DcrWorkforceComposition.class, "  WORKFORCE_ID = ? and INITIAL_TIME <  " + dateLong + " and DELETED = 0 ", workforce.getUuid());
    }

    public static List<DcrWorkforceComposition> findAllAfter(DcrWorkforce workforce, Date date) {
        long dateLong = date.getTime();

        return Model.find(DcrWorkforceComposition.class, "  WORKFORCE_ID = ? and INITIAL_TIME >= " + dateLong + " and DELETED = 0 ", workforce.getUuid());
    }

    /**
     * Matches at whole-second precision. The argument is converted to seconds in Java, and the
     * stored milliseconds are divided by 1000 in SQLite with integer division. For example, a date
     * of 12_345_678 ms becomes 12345, and a stored 12_345_999 also maps to 12345, so it matches.
     */
    public static DcrWorkforceComposition find(DcrWorkforce workforce, Employee employee, Date date) {
        long timeString = date.getTime() / 1000L;

        return Model.first(
                DcrWorkforceComposition.class,
                "  WORKFORCE_ID = ? and EMPLOYEE_ID = ? and datetime(INITIAL_TIME / 1000, 'unixepoch') = datetime(" + timeString + ", 'unixepoch') and DELETED = 0 ",
                workforce.getUuid(),
                employee.getUuid()
        );
    }

    /**
     * Both available times on the workforce must be set, because getTime is called on them
     * directly.
     */
    public static long count(DcrWorkforce workforce, Employee employee) {
        long initialAvaliableTime = workforce.getInitialAvailableTime().getTime();
        long finalAvailableTime = workforce.getFinalAvailableTime().getTime();

        // Counts the employee's live entries whose start falls in the window from the start time
        // inclusive to the end time exclusive. For example, with a window of 0 to 3_600_000 ms, an
        // entry starting at 3_600_000 is not counted.
        return Model.count(DcrWorkforceComposition.class,
                "  WORKFORCE_ID = ? and EMPLOYEE_ID = ? and DELETED = 0 and " +
                        "                   INITIAL_TIME >= " + initialAvaliableTime + " and " +
                        "  INITIAL_TIME <  " + finalAvailableTime + "     ",
                new String[]{
                        workforce.getUuid(),
                        employee.getUuid()
                });
    }
}
