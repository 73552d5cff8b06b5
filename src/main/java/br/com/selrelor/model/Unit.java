/*
 * Persists a unit belonging to a client, with its code, description and active flag, mapped from
 * the JSON keys in @SerializedName. Each setter assigns its field and then calls
 * setSynchronized(false), and getClient resolves clientId through Model.findByUuid on each call.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class Unit extends Model {

    @Expose
    @SerializedName("DatClienteId")
    private String clientId;

    @Expose
    @SerializedName("AdmUnidadeId")
    private String admUnitId;

    @Expose
    @SerializedName("Codigo")
    private String code;

    @Expose
    @SerializedName("Descricao")
    private String description;

    @Expose
    @SerializedName("Ativo")
    private boolean active;

    public String getClientId() {
        return this.clientId;
    }

    public void setClientId(@NonNull String clientId) {
        this.clientId = clientId;

        this.setSynchronized(false);
    }

    public String getAdmUnitId() {
        return this.admUnitId;
    }

    public void setAdmUnitId(String admUnitId) {
        this.admUnitId = admUnitId;

        this.setSynchronized(false);
    }

    public String getCode() {
        return this.code;
    }

    /**
     * The size limits of 10 here and 250 on the description are lint hints only; longer strings
     * are stored as given.
     */
    public void setCode(@NonNull @Size(max = 10) String code) {
        this.code = code;

        this.setSynchronized(false);
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(@NonNull @Size(max = 250) String description) {
        this.description = description;

        this.setSynchronized(false);
    }

    /**
     * This boolean getter is named getActive, not isActive as in Shift and Team, so callers must
     * use this name.
     */
    public boolean getActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;

        this.setSynchronized(false);
    }

    public Client getClient() {
        return Model.findByUuid(Client.class, this.clientId);
    }

}
