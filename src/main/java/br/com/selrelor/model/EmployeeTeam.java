/*
 * Membership row that places an employee in a team of a company within a client's project,
 * serialized through Gson names. Each setter marks the row unsynchronized. The five getters
 * resolve the referenced records by uuid with a new query on each call. Employee.findAll with a
 * team reads these rows by project, team and DELETED.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class EmployeeTeam extends Model {
    @SerializedName("DatClienteId")
    @Expose
    private String clientId;

    @SerializedName("DatProjetoId")
    @Expose
    private String projectId;

    /**
     * The company id is stored and serialized, but the team listing in Employee matches only
     * project and team, so this field does not narrow that query.
     */
    @SerializedName("DatEmpresaId")
    @Expose
    private String companyId;

    @SerializedName("DatEquipeId")
    @Expose
    private String teamId;

    @SerializedName("DatFuncionarioId")
    @Expose
    private String employeeId;

    /**
     * As in EmployeeProject, active is separate from the DELETED flag that the listings check.
     */
    @SerializedName("Ativo")
    @Expose
    private boolean active;

    public String getClientId() {
        return clientId;
    }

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

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(@NonNull String employeeId) {
        this.employeeId = employeeId;
        setSynchronized(false);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        setSynchronized(false);
    }

    /**
     * Returns whatever findByUuid gives for the stored id, and nothing here checks that the id was
     * set.
     */
    public Client getClient() {
        return Model.findByUuid(Client.class, clientId);
    }

    public Project getProject() {
        return Model.findByUuid(Project.class, projectId);
    }

    public Company getCompany() {
        return Model.findByUuid(Company.class, companyId);
    }

    public Team getTeam() {
        return Model.findByUuid(Team.class, teamId);
    }

    public Employee getEmployee() {
        return Model.findByUuid(Employee.class, employeeId);
    }
}
