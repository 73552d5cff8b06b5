/*
 * Describes an interference subcategory that belongs to a client and to one category, both kept as
 * UUID strings and resolved on each call through findByUuid. Fields map to the server's JSON names
 * and are stored as a table, and every setter clears the synchronized flag. findAll narrows the
 * list to one client and one category, the same pair that Interference.findAll combines with a
 * subcategory.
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
public class InterferenceSubcategory extends Model {

    @Expose
    @SerializedName("DatClienteId")
    private String clientId;

    /**
     * UUID of the parent category; findAll matches it against the INTERFERENCE_CATEGORY_ID column.
     */
    @Expose
    @SerializedName("DatInterferenciaCategoriaId")
    private String interferenceCategoryId;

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

    public String getInterferenceCategoryId() {

        return interferenceCategoryId;
    }

    public void setInterferenceCategoryId(@NonNull final String interferenceCategoryId) {

        this.interferenceCategoryId = interferenceCategoryId;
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

    public InterferenceCategory getInterferenceCategory() {

        return Model.findByUuid(InterferenceCategory.class, interferenceCategoryId);
    }

    public static List<InterferenceSubcategory> findAll(final Client client, final InterferenceCategory interferenceCategory) {

        // Both arguments must be non-null. Deleted rows are skipped, active and inactive ones
        // alike come back, sorted by description with localized collation.
        return Model.find(InterferenceSubcategory.class, "CLIENT_ID = ? and INTERFERENCE_CATEGORY_ID = ? and DELETED = 0 order by DESCRIPTION collate localized", client.getUuid(), interferenceCategory.getUuid());
    }
}
