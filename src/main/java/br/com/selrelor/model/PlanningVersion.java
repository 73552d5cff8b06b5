/*
 * Describes a numbered planning version of a client's project, with a code, a short and a full
 * description and an active flag, mapped to the server's JSON names and stored as a table.
 * Planning rows point to it through their versionId. Each setter clears the synchronized flag;
 * there are no lookups or queries here, so callers reach related rows through the stored UUIDs.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class PlanningVersion extends Model {

    @Expose
    @SerializedName("DatClienteId")
    private String clientId;

    @Expose
    @SerializedName("DatProjetoId")
    private String projectId;

    /**
     * Numeric version, kept apart from the text code; as a primitive int it stays 0 when the JSON
     * has no value for it.
     */
    @Expose
    @SerializedName("Versao")
    private int version;

    @Expose
    @SerializedName("Codigo")
    private String code;

    @Expose
    @SerializedName("Descricao")
    private String description;

    @Expose
    @SerializedName("DescricaoCompleta")
    private String fullDescription;

    @Expose
    @SerializedName("Ativo")
    private boolean active;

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

    public int getVersion() {

        return version;
    }

    public void setVersion(final int version) {

        this.version = version;
        setSynchronized(false);
    }

    public String getCode() {

        return code;
    }

    public void setCode(@Size(max = 30) final String code) {

        this.code = code;
        setSynchronized(false);
    }

    public String getDescription() {

        return description;
    }

    public void setDescription(@Size(max = 300) final String description) {

        this.description = description;
        setSynchronized(false);
    }

    public String getFullDescription() {

        return fullDescription;
    }

    public void setFullDescription(@Size(max = 3000) final String fullDescription) {

        this.fullDescription = fullDescription;
        setSynchronized(false);
    }

    public boolean isActive() {

        return active;
    }

    public void setActive(final boolean active) {

        this.active = active;
        setSynchronized(false);
    }
}
