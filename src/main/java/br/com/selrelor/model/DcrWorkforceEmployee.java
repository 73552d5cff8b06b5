/*
 * Links one employee to one DcrWorkforce and stores the hours and the scope ids it shares with
 * that workforce, reading and writing through the Model base's query helpers. A row counts as live
 * while its DELETED flag is 0, and find, findAll and count return only live rows. create copies
 * the scope ids from the workforce and saves the row at once. setDeleted by default also
 * soft-deletes the composition rows that have the same employee and workforce, but the caller must
 * still save the link itself.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.ArrayList;
import java.util.List;

@Table
public class DcrWorkforceEmployee extends DcrRelatedModel {
    /**
     * The hour counts carry no Gson annotations, unlike the two id fields below, and start at 0 on
     * a new row.
     */
    private int workedHours;
    private int remainingHours;

    @SerializedName("DatFuncionarioId")
    @Expose
    private String employeeId;

    @SerializedName("FatRdoMaoDeObraId")
    @Expose
    private String workforceId;

    public String getWorkforceId() {
        return workforceId;
    }

    public void setWorkforceId(@NonNull String workforceId) {
        this.workforceId = workforceId;
        setSynchronized(false);
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(@NonNull String employeeId) {
        this.employeeId = employeeId;
        setSynchronized(false);
    }

    public int getWorkedHours() {
        return workedHours;
    }

    public void setWorkedHours(int workedHours) {
        this.workedHours = workedHours;
        setSynchronized(false);
    }

    public int getRemainingHours() {
        return remainingHours;
    }

    public void setRemainingHours(int remainingHours) {
        this.remainingHours = remainingHours;
        setSynchronized(false);
    }

    /**
     * Each call runs a new lookup by the stored uuid, and nothing is cached.
     */
    public DcrWorkforce getWorkforce() {
        return Model.findByUuid(DcrWorkforce.class, workforceId);
    }

    public Employee getEmployee() {
        return Model.findByUuid(Employee.class, employeeId);
    }

    public static List<DcrWorkforceEmployee> findAll(DcrWorkforce workforce) {
        final String workforceId = workforce.getUuidForQuery();

        // The inner join on EMPLOYEE lets the rows be sorted by employee name with localized
        // collation, and it drops any link whose employee row is absent. The workforce id text
        // from getUuidForQuery goes straight into the SQL.
        return findWithQuery(DcrWorkforceEmployee.class, " " +
            " select DWE.* from DCR_WORKFORCE_EMPLOYEE as DWE " +
            "         join EMPLOYEE as E " +
            "           on E.UUID = DWE.EMPLOYEE_ID " +
            " where DWE.WORKFORCE_ID = " + workforceId +
            " and   DWE.DELETED      = 0 " +
            " order by E.NAME collate localized");
    }

    public static DcrWorkforceEmployee find(DcrWorkforce workforce, Employee employee) {
        return first(DcrWorkforceEmployee.class,
            "  WORKFORCE_ID = ? and EMPLOYEE_ID = ? and DELETED = 0 ",
            workforce.getUuid(), employee.getUuid());
    }

    /**
     * Counts the live links across every workforce of the Dcr, matched by the DCR_ID that create
     * copies in.
     */
    public static long count(Dcr dcr) {
        return Model.count(DcrWorkforceEmployee.class, "DCR_ID = ? and DELETED = 0", new String[]{dcr.getUuid()});
    }

    /**
     * Plain setDeleted always cascades a delete to the employee's workforce compositions.
     */
    @Override
    public void setDeleted(boolean deleted) {
        setDeleted(deleted, true);
    }

    /**
     * With cascade and deleted set to true, every live composition row of this employee in this
     * workforce is soft-deleted and saved.
     */
    public void setDeleted(boolean deleted, boolean cascade) {
        // Only the flag changes here and this row is not saved, so callers must save it, as delete
        // does.
        super.setDeleted(deleted);

        // Passing false never touches the compositions, so ones deleted by an earlier cascade stay
        // deleted.
        if (cascade && deleted) {
            final String workforceEmployeeId = getUuidForQuery();

            // A composition matches when it has the same employee id and workforce id as this link
            // row, and compositions already deleted are skipped.
            List<DcrWorkforceComposition> compositions = findWithQuery(DcrWorkforceComposition.class, " " +
                " select DWC.* from DCR_WORKFORCE_COMPOSITION as DWC " +
                "        join DCR_WORKFORCE_EMPLOYEE as DWE " +
                "          on   DWE.UUID        = " + workforceEmployeeId +
                "          and  DWE.EMPLOYEE_ID = DWC.EMPLOYEE_ID " +
                "          and  DWE.WORKFORCE_ID = DWC.WORKFORCE_ID " +
                " where DWC.DELETED = 0                                        ");

            // Each composition is saved on its own, so an exception partway through leaves the
            // earlier ones already deleted.
            for (DcrWorkforceComposition composition: new ArrayList<>(compositions)) {
                composition.setDeleted(true);
                composition.save();
            }
        }
    }

    /**
     * Returns the link after it is soft-deleted and saved. When no live link is found, nothing is
     * written and the lookup result is returned unchanged.
     */
    public static DcrWorkforceEmployee delete(DcrWorkforce workforce, Employee employee, boolean cascade) {
        DcrWorkforceEmployee workforceEmployee = first(DcrWorkforceEmployee.class,
            "WORKFORCE_ID = ? and EMPLOYEE_ID = ? and DELETED = 0", workforce.getUuid(),
            employee.getUuid());

        if (workforceEmployee != null) {
            workforceEmployee.setDeleted(true, cascade);
            workforceEmployee.save();
        }

        return workforceEmployee;
    }

    public static DcrWorkforceEmployee create(DcrWorkforce workforce, Employee employee) {
        // No existing link is looked up first, so each call inserts a new row even when the pair
        // is already linked.
        DcrWorkforceEmployee workforceEmployee = new DcrWorkforceEmployee();
        // A new uuid is assigned before the save, and the ids and date copied from the workforce
        // keep this row in the same client, project, company, team and Dcr.
        workforceEmployee.newUuid();
        workforceEmployee.setClientId(workforce.getClientId());
        workforceEmployee.setProjectId(workforce.getProjectId());
        workforceEmployee.setCompanyId(workforce.getCompanyId());
        workforceEmployee.setTeamId(workforce.getTeamId());
        workforceEmployee.setDcrId(workforce.getDcrId());
        workforceEmployee.setWorkforceId(workforce.getUuid());
        workforceEmployee.setEmployeeId(employee.getUuid());
        workforceEmployee.setDate(workforce.getDate());
        workforceEmployee.save();

        return workforceEmployee;
    }
}
