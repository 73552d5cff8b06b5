/*
 * Abstract base for client-owned catalogue rows that carry a code, a description and an active
 * flag, each serialized under the name in its SerializedName annotation. Every setter stores its
 * value and then clears the synchronized flag. getClient resolves clientId through a lookup by
 * UUID.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public abstract class DcrFactualModel extends Model {

    @Expose @SerializedName("DatClienteId")
    private String clientId;

    @Expose @SerializedName("Codigo")
    private String code;

    @Expose @SerializedName("Descricao")
    private String description;

    @Expose @SerializedName("Ativo")
    private boolean active;

    public String getClientId () {

        return this.clientId;
    }


    public void setClientId(@NonNull String clientId) {

        this.clientId = clientId;

        this.setSynchronized(false);
    }

    public String getCode() {

        return code;
    }

    /**
     * The Size annotations cap code at 15 characters and description at 250. These are lint hints
     * and are not checked at run time here.
     */
    public void setCode(@NonNull @Size(max = 15) String code) {

        this.code = code;

        this.setSynchronized(false);
    }


    public String getDescription() {

        return description;
    }


    public void setDescription(@NonNull @Size(max = 250) String description) {

        this.description = description;

        this.setSynchronized(false);
    }


    public boolean isActive() {

        return active;
    }


    public void setActive(boolean active) {

        this.active = active;

        this.setSynchronized(false);
    }


    public Client getClient() {

        return Model.findByUuid(Client.class, clientId);
    }
}
