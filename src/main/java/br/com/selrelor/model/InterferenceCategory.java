/*
 * Describes an interference category owned by a client, with a description and an active flag
 * mapped to the server's JSON names and stored as a table. Setters clear the synchronized flag,
 * getClient resolves the client UUID on each call, and findAll lists one client's categories that
 * are not deleted, sorted by description in locale order.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.List;

@Table
public class InterferenceCategory extends Model {

    @Expose
    @SerializedName("DatClienteId")
    private String clientId;

    @Expose
    @SerializedName("Descricao")
    private String description;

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

    public String getDescription() {

        return description;
    }

    public void setDescription(@NonNull @Size(max = 250) final String description) {

        this.description = description;
        setSynchronized(false);
    }

    public boolean getActive() {

        return active;
    }

    public void setActive(final boolean active) {

        this.active = active;
        setSynchronized(false);
    }

    public Client getClient() {

        return Model.findByUuid(Client.class, clientId);
    }

    public static List<InterferenceCategory> findAll(final Client client) {

        // The client must be non-null; rows marked DELETED are excluded, while inactive ones are
        // still returned because the active flag is not filtered.
        return Model.find(InterferenceCategory.class, "CLIENT_ID = ? and DELETED = 0 order by DESCRIPTION collate localized", client.getUuid());
    }
}
