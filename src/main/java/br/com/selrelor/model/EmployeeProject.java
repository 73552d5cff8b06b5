/*
 * Membership row that links an employee to a project of a client, serialized with Gson names.
 * Every setter marks the row unsynchronized. The three getters resolve the referenced client,
 * project and employee by uuid on each call.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class EmployeeProject extends Model {
    @SerializedName("DatClienteId")
    @Expose
    private String clientId;

    @SerializedName("DatProjetoId")
    @Expose
    private String projectId;

    @SerializedName("DatFuncionarioId")
    @Expose
    private String employeeId;

    /**
     * The active flag is stored and serialized, but the project listing in Employee filters its
     * links only on DELETED, not on this flag.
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
     * Each getter runs its own query, so a caller that reads several related records pays one
     * query per getter.
     */
    public Client getClient() {
        return Model.findByUuid(Client.class, clientId);
    }

    public Project getProject() {
        return Model.findByUuid(Project.class, projectId);
    }

    public Employee getEmployee() {
        return Model.findByUuid(Employee.class, employeeId);
    }
}
