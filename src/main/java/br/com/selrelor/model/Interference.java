/*
 * Describes an interference entry that belongs to one client and sits under one category and one
 * subcategory, each held as a UUID string. Gson maps the exposed fields to and from the server's
 * JSON names, and the ORM stores them as a table. Each setter clears the synchronized flag after
 * writing, so any local change leaves the row marked as out of step with the server. The relation
 * getters resolve the stored UUIDs on demand, and findAll lists the live entries for one client,
 * category and subcategory.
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
public class Interference extends Model {

    @Expose
    @SerializedName("DatClienteId")
    private String clientId;

    @Expose
    @SerializedName("DatInterferenciaCategoriaId")
    private String interferenceCategoryId;

    @Expose
    @SerializedName("DatInterferenciaSubcategoriaId")
    private String interferenceSubcategoryId;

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
        // Runs after the field is written, so a changed value always leaves the record flagged as
        // not synchronized; the other setters repeat this pattern.
        setSynchronized(false);
    }

    public String getInterferenceCategoryId() {

        return interferenceCategoryId;
    }

    public void setInterferenceCategoryId(@NonNull final String interferenceCategoryId) {

        this.interferenceCategoryId = interferenceCategoryId;
        setSynchronized(false);
    }

    public String getInterferenceSubcategoryId() {

        return interferenceSubcategoryId;
    }

    public void setInterferenceSubcategoryId(@NonNull final String interferenceSubcategoryId) {

        this.interferenceSubcategoryId = interferenceSubcategoryId;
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

        // Looks the client up by its UUID on every call; no copy is kept on this object.
        return Model.findByUuid(Client.class, clientId);
    }

    public InterferenceCategory getInterferenceCategory() {

        return Model.findByUuid(InterferenceCategory.class, interferenceCategoryId);
    }

    public InterferenceSubcategory getInterferenceSubcategory() {

        return Model.findByUuid(InterferenceSubcategory.class, interferenceSubcategoryId);
    }

    public static List<Interference> findAll(final Client client, final InterferenceCategory interferenceCategory, final InterferenceSubcategory interferenceSubcategory) {

        // All three arguments must be non-null because their getUuid is read directly. Rows with
        // DELETED = 1 are left out, and description order follows the device locale through
        // SQLite's localized collation.
        return Model.find(Interference.class, "CLIENT_ID = ? and INTERFERENCE_CATEGORY_ID = ? and INTERFERENCE_SUBCATEGORY_ID = ? and DELETED = 0 order by DESCRIPTION collate localized", client.getUuid(), interferenceCategory.getUuid(), interferenceSubcategory.getUuid());
    }
}
