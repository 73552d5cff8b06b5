/*
 * Persists the availability of a shift within one project for a client, with its own start and end
 * times. It stores only id strings for the client, project and shift, and the getters for those
 * records resolve each one through Model.findByUuid on every call. Setters assign their field and
 * then call setSynchronized(false). findAll is the query that lists a project's shift entries.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.Date;
import java.util.List;

@Table
public class ShiftProject extends Model {

    @Expose
    @SerializedName("DatClienteId")
    private String clientId;

    @Expose
    @SerializedName("DatProjetoId")
    private String projectId;

    @Expose
    @SerializedName("DatTurnoId")
    private String shiftId;

    /**
     * Project-level time window, kept separately from the times stored on Shift itself.
     */
    @Expose
    @SerializedName("HoraDisponivelInicio")
    private Date initialAvailableTime;

    @Expose
    @SerializedName("HoraDisponivelTermino")
    private Date finalAvailableTime;

    public String getClientId() {
        return this.clientId;
    }

    public void setClientId(@NonNull String clientId) {
        this.clientId = clientId;

        this.setSynchronized(false);
    }

    public String getProjectId() {
        return this.projectId;
    }

    public void setProjectId(@NonNull String projectId) {
        this.projectId = projectId;

        this.setSynchronized(false);
    }

    public String getShiftId() {
        return this.shiftId;
    }

    public void setShiftId(@NonNull String shiftId) {
        this.shiftId = shiftId;

        this.setSynchronized(false);
    }

    public Date getInitialAvailableTime() {
        return this.initialAvailableTime;
    }

    public void setInitialAvailableTime(@NonNull Date initialAvailableTime) {
        this.initialAvailableTime = initialAvailableTime;

        this.setSynchronized(false);
    }

    public Date getFinalAvailableTime() {
        return this.finalAvailableTime;
    }

    public void setFinalAvailableTime(@NonNull Date finalAvailableTime) {
        this.finalAvailableTime = finalAvailableTime;

        this.setSynchronized(false);
    }

    public Client getClient() {
        return Model.findByUuid(Client.class, this.clientId);
    }

    public Project getProject() {
        return Model.findByUuid(Project.class, this.projectId);
    }

    public Shift getShift() {
        return Model.findByUuid(Shift.class, this.shiftId);
    }

    /**
     * Returns rows for the given client and project, skipping rows whose DELETED column is not 0.
     * They are ordered by INITIAL_AVAILABLE_TIME ascending, so the earliest window comes first.
     * Neither argument may be null, because getUuid is called on each.
     */
    public static List<ShiftProject> findAll(Client client, Project project) {
        return Model.find(ShiftProject.class,
                "" +
                        "  CLIENT_ID = ? and PROJECT_ID = ? and DELETED = 0 " +
                        " order by INITIAL_AVAILABLE_TIME ",
                client.getUuid(), project.getUuid()
        );
    }

}
