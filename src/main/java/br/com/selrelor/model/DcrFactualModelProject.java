/*
 * Abstract base for rows tied to a client and a project, with a device-only local flag. Its static
 * sync first deletes every row of the given type marked local. It then fetches rows from the
 * server through Synchronizer, using a copy of the caller's action. findAll filters a given type
 * by client and project UUID.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.netlib.request.Action;
import br.com.selrelor.sync.Synchronizer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.List;

@Table
public abstract class DcrFactualModelProject extends Model {

    @Expose @SerializedName("DatClienteId")
    private String clientId;

    @Expose @SerializedName("DatProjetoId")
    private String projectId;

    /**
     * Excluded from Gson in both directions, so the flag never goes to or comes from the server.
     * The initializer below starts it as false.
     */
    @Expose(deserialize = false, serialize = false)
    private boolean local;


    {

        this.local = false;
    }


    public String getClientId () {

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


    public boolean isLocal() {

        return local;
    }


    public void setLocal(boolean local) {

        this.local = local;

        this.setSynchronized(false);
    }


    public Client getClient() {

        return Model.findByUuid(Client.class, clientId);
    }


    public Project getProject() {

        return Model.findByUuid(Project.class, projectId);
    }


    public static <T extends DcrFactualModel> List<T> findAll(Class<T> type, Client client, Project project) {

        return Model.find(type, "CLIENT_ID = ? and PROJECT_ID = ?", client.getUuid(), project.getUuid());
    }


    public static <T extends DcrFactualModelProject> void sync(Class<T> type, Action action) {

        // Local rows are removed before the fetch begins, whatever the fetch then returns.
        List<T> localFactualsModels = Model.find(type, "LOCAL = 1");

        for (T model : localFactualsModels) {

            model.delete();
        }

        // DataLimite is set to null on a clone, so the caller's action keeps its own value.
        Action clone = action.clone();

        clone.putParameter("DataLimite", null);


        Synchronizer.get(type, clone);
    }
}
