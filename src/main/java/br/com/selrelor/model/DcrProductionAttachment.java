/*
 * Represents a media attachment of a DcrProduction, built on ModelMedia and carrying the client id
 * and production id under their own wire names. The lookups key on MODEL_ID rather than on
 * productionId. Unlike DcrProduction.getAttachments, these lookups do not filter out soft-deleted
 * rows.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.List;

@Table
public class DcrProductionAttachment extends ModelMedia {

    @NonNull
    @Expose
    @SerializedName("DatClienteId")
    private String clientId;
    @NonNull
    @Expose
    @SerializedName("FatRdoProducaoId")
    private String productionId;

    public DcrProductionAttachment() {
    }

    @NonNull
    public String getClientId() {
        return clientId;
    }

    public void setClientId(@NonNull String clientId) {
        this.clientId = clientId;
        setSynchronized(false);
    }

    /**
     * Fixed value this subclass reports to ModelMedia through the protected getPath override.
     */
    @Override
    protected String getPath() {
        return "Production";
    }

    @NonNull
    public String getProductionId() {
        return productionId;
    }

    public void setProductionId(@NonNull String productionId) {
        this.productionId = productionId;
        setSynchronized(false);
    }

    @Nullable
    public static DcrProductionAttachment findByDirectory(DcrProduction production, String directory) {
        // Returns the first match for a directory within one production, or null when none exists.
        // Soft-deleted rows can match because there is no DELETED condition.
        List<DcrProductionAttachment> attachments = Model.find(DcrProductionAttachment.class, "DIRECTORY = ? and MODEL_ID = ?", directory, production.getUuid());
        return attachments.isEmpty() ? null : attachments.get(0);
    }

    @NonNull
    public static List<DcrProductionAttachment> findAll(@NonNull String modelId) {
        // Variant keyed by a raw model id. Both findAll overloads return deleted and live rows
        // alike.
        return Model.find(DcrProductionAttachment.class, "MODEL_ID = ?", modelId);
    }

    @NonNull
    public static List<DcrProductionAttachment> findAll(@NonNull DcrProduction production) {
        return Model.find(DcrProductionAttachment.class, "MODEL_ID = ?", production.getUuid());
    }

}
