/*
 * Describes a pointing unit of a client, holding only the client UUID and a description under the
 * server's JSON names, stored as a table; setters clear the synchronized flag.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class PointingUnit extends Model {

    @Expose
    @SerializedName("DatClienteId")
    private String clientId;

    @Expose
    @SerializedName("Descricao")
    private String description;

    public String getClientId() {

        return clientId;
    }

    public void setClientId(@NonNull final String clientId) {

        this.clientId = clientId;
        setSynchronized(false);
    }

    public String getDescription() {

        return description;
    }

    public void setDescription(@NonNull @Size(max = 250) final String description) {

        this.description = description;
        setSynchronized(false);
    }

    /**
     * Resolves the client by UUID on each call; the result depends on a matching row existing
     * locally.
     */
    public Client getClient() {

        return Model.findByUuid(Client.class, clientId);
    }
}
