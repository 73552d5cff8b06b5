/*
 * Holds one employee record of a client, mapped to JSON through Gson field names, and lists a
 * client's live employees sorted by name with localized collation. The three findAll overloads
 * narrow the list by project membership, by team membership within a project, or by workforce
 * membership. The workforce overload falls back to the team list when no workforce is given.
 * Looking up the client or the function runs a new query by uuid on each call.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table
public class Employee extends Model {
    @SerializedName("Matricula")
    @Expose
    private String code;

    @SerializedName("Nome")
    @Expose
    private String name;

    @SerializedName("Cpf")
    @Expose
    private String socialRegistrationNumber;

    @SerializedName("DataNascimento")
    @Expose
    private Date birthday;

    @SerializedName("Ativo")
    @Expose
    private boolean active;

    @SerializedName("DatClienteId")
    @Expose
    private String clientId;

    @SerializedName("DatFuncionarioFuncaoId")
    @Expose
    private String employeeFunctionId;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(@NonNull String clientId) {
        this.clientId = clientId;
        setSynchronized(false);
    }

    public String getEmployeeFunctionId() {
        return employeeFunctionId;
    }

    public void setEmployeeFunctionId(String employeeFunctionId) {
        this.employeeFunctionId = employeeFunctionId;
        setSynchronized(false);
    }

    public String getCode() {
        return code;
    }

    public void setCode(@Size(max = 50) String code) {
        this.code = code;
        setSynchronized(false);
    }

    public String getName() {
        return name;
    }

    public void setName(@NonNull @Size(max = 256) String name) {
        this.name = name;
        setSynchronized(false);
    }

    public String getSocialRegistrationNumber() {
        return socialRegistrationNumber;
    }

    public void setSocialRegistrationNumber(@Size(max = 50) String socialRegistrationNumber) {
        this.socialRegistrationNumber = socialRegistrationNumber;
        setSynchronized(true);
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
        setSynchronized(true);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        setSynchronized(false);
    }

    public Client getClient() {
        return Model.findByUuid(Client.class, clientId);
    }

    /**
     * A null function id gives null without running any query.
     */
    public EmployeeFunction getFunction() {
        return employeeFunctionId != null ? Model.findByUuid(EmployeeFunction.class, employeeFunctionId) : null;
    }

    /**
     * The project and client id text from getUuidForQuery goes straight into the SQL. An employee
     * appears once for each matching live project link, and the client filter applies to the
     * employee, not to the link. Deleted employees are left out, but inactive ones are kept.
     */
    public static List<Employee> findAll(Client client, Project project) {
        final String projectId = project.getUuidForQuery();
        final String clientId = client.getUuidForQuery();

        return findWithQuery(Employee.class, " " +
                " select E.* from EMPLOYEE as E " +
                "       join EMPLOYEE_PROJECT as EP " +
                "         on   EP.EMPLOYEE_ID = E.UUID" +
                "        and  EP.PROJECT_ID  = " + projectId +
                "        and  EP.DELETED     = 0" +
                " where E.CLIENT_ID = " + clientId +
                " and   E.DELETED   = 0" +
                " order by E.NAME collate localized");
    }

    /**
     * Works like the project listing but goes through EMPLOYEE_TEAM and matches both project and
     * team. The link's company column is not used.
     */
    public static List<Employee> findAll(Client client, Project project, Team team) {
        final String projectId = project.getUuidForQuery();
        final String teamId = team.getUuidForQuery();
        final String clientId = client.getUuidForQuery();

        return findWithQuery(Employee.class, " " +
                " select E.* from EMPLOYEE as E " +
                "       join EMPLOYEE_TEAM as ET " +
                "         on   ET.EMPLOYEE_ID = E.UUID " +
                "        and  ET.PROJECT_ID  = " + projectId +
                "        and  ET.TEAM_ID     = " + teamId +
                "        and  ET.DELETED     = 0" +
                " where E.CLIENT_ID = " + clientId +
                " and   E.DELETED   = 0" +
                " order by E.NAME collate localized");
    }

    /**
     * Returns a new list in both cases. Given a workforce, it ignores project and team and lists
     * only the employees that have a live link to that workforce. Given null, the result equals
     * the team listing.
     */
    public static List<Employee> findAll(Client client, Project project, Team team, DcrWorkforce workforce) {
        List<Employee> employees = new ArrayList<>();

        if (workforce != null) {
            final String workforceId = workforce.getUuidForQuery();
            final String clientId = client.getUuidForQuery();

            // The client and DELETED filters still apply, so a linked employee who is deleted or
            // who belongs to another client is left out.
            employees.addAll(findWithQuery(Employee.class, " " +
                " select E.* from EMPLOYEE as E " +
                "         join DCR_WORKFORCE_EMPLOYEE as DWE " +
                "           on   DWE.EMPLOYEE_ID  = E.UUID" +
                "          and  DWE.WORKFORCE_ID = " + workforceId +
                "          and  DWE.DELETED      = 0" +
                " where E.CLIENT_ID = " + clientId +
                " and   E.DELETED = 0" +
                " order by E.NAME collate localized                                   "));
        } else {
            employees.addAll(findAll(client, project, team));
        }

        return employees;
    }
}
