/*
 * Abstract base for records that belong to a DCR: label, observation, production and shift all
 * extend it. It holds the ids of the client, project, DCR, company and team, plus the record date
 * and an optional location fix. Each setter clears the synchronized flag so the change is sent on
 * the next sync. The entity getters resolve the stored ids through Model.findByUuid and run a
 * query on every call.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.Date;

@Table
public abstract class DcrRelatedModel extends Model {
    @NonNull
    @Expose
    @SerializedName("DatClienteId")
    private String clientId;
    @NonNull
    @Expose
    @SerializedName("DatProjetoId")
    private String projectId;
    @NonNull
    @Expose
    @SerializedName("DatRdoId")
    private String dcrId;
    @NonNull
    @Expose
    @SerializedName("DatEmpresaId")
    private String companyId;
    @NonNull
    @Expose
    @SerializedName("DatEquipeId")
    private String teamId;
    @NonNull
    @Expose
    @SerializedName("Data")
    private Date date;
    /**
     * Latitude, longitude and precision are boxed Floats that stay null when no location was
     * available. DcrShift.findOrCreate fills them only when a Location is passed.
     */
    @Expose
    @SerializedName("Latitude")
    private Float latitude;
    @Expose
    @SerializedName("Longitude")
    private Float longitude;
    @Expose
    @SerializedName("Precisao")
    private Float precision;

    public DcrRelatedModel() {
    }

    @NonNull
    public String getClientId() {
        return clientId;
    }

    public void setClientId(@NonNull String clientId) {
        this.clientId = clientId;
        setSynchronized(false);
    }

    @NonNull
    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(@NonNull String projectId) {
        this.projectId = projectId;
        setSynchronized(false);
    }

    @NonNull
    public String getDcrId() {
        return dcrId;
    }

    public void setDcrId(@NonNull String dcrId) {
        this.dcrId = dcrId;
        setSynchronized(false);
    }

    @NonNull
    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(@NonNull String companyId) {
        this.companyId = companyId;
        setSynchronized(false);
    }

    @NonNull
    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(@NonNull String teamId) {
        this.teamId = teamId;
        setSynchronized(false);
    }

    @NonNull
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

    /**
     * Each call queries by uuid, so callers that need the entity repeatedly should keep the result
     * instead of calling again.
     */
    @NonNull
    public Client getClient() {
        return Model.findByUuid(Client.class, clientId);
    }

    @NonNull
    public Project getProject() {
        return Model.findByUuid(Project.class, projectId);
    }

    @NonNull
    public Dcr getDcr() {
        return Model.findByUuid(Dcr.class, dcrId);
    }

    @NonNull
    public Company getCompany() {
        return Model.findByUuid(Company.class, companyId);
    }

    @NonNull
    public Team getTeam() {
        return Model.findByUuid(Team.class, teamId);
    }
}
