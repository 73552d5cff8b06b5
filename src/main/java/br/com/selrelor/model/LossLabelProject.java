/*
 * Links one loss label to one project for a client, holding each as a UUID string under the
 * server's JSON names. LossLabel.findAll joins on this table through PROJECT_ID and LOSS_LABEL_ID
 * and ignores links marked deleted. Setters clear the synchronized flag, and the three relation
 * getters load the related rows by UUID on each call.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class LossLabelProject extends Model {

    @Expose
    @SerializedName("DatClienteId")
    private String clientId;

    @Expose
    @SerializedName("DatProjetoId")
    private String projectId;

    /**
     * UUID of the linked loss label, matched against LOSS_LABEL.UUID in LossLabel.findAll.
     */
    @Expose
    @SerializedName("DatEtiquetaPerdaId")
    private String lossLabelId;

    public String getClientId() {

        return clientId;
    }

    public void setClientId(@NonNull final String clientId) {

        this.clientId = clientId;
        setSynchronized(false);
    }

    public String getProjectId() {

        return projectId;
    }

    public void setProjectId(@NonNull final String projectId) {

        this.projectId = projectId;
        setSynchronized(false);
    }

    public String getLossLabelId() {

        return lossLabelId;
    }

    public void setLossLabelId(@NonNull final String lossLabelId) {

        this.lossLabelId = lossLabelId;
        setSynchronized(false);
    }

    public Client getClient() {

        return Model.findByUuid(Client.class, clientId);
    }

    public Project getProject() {

        return Model.findByUuid(Project.class, projectId);
    }

    public LossLabel getLossLabel() {

        return Model.findByUuid(LossLabel.class, lossLabelId);
    }
}
