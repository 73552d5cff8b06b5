/*
 * Persists the link between a team and a project for a client, stored as three id strings that the
 * getters resolve through Model.findByUuid on each call. Team.findAll reads this table as
 * TEAM_PROJECT, matching TEAM_ID and PROJECT_ID and ignoring rows whose DELETED is not 0. A team
 * therefore appears in a project's list only while such a row exists. Setters mark the record
 * unsynchronized.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class TeamProject extends Model {

    @Expose
    @SerializedName("DatClienteId")
    private String clientId;

    @Expose
    @SerializedName("DatProjetoId")
    private String projectId;

    @Expose
    @SerializedName("DatEquipeId")
    private String teamId;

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

    public String getTeamId() {
        return this.teamId;
    }

    public void setTeamId(@NonNull String teamId) {
        this.teamId = teamId;

        this.setSynchronized(false);
    }

    public Client getClient() {
        return Model.findByUuid(Client.class, this.clientId);
    }

    public Project getProject() {
        return Model.findByUuid(Project.class, this.projectId);
    }

    public Team getTeam() {
        return Model.findByUuid(Team.class, this.teamId);
    }

}
