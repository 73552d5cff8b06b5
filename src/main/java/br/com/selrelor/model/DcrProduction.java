/*
 * Records a production entry for a DCR: a quantity of a service, optionally in an area, measured
 * in a unit, with optional pointing unit, factor and quantity plus an observation. Getters resolve
 * the stored ids into entities with Model.findByUuid. The class also owns DcrProductionAttachment
 * rows, linked through MODEL_ID. Soft-deleting an entry soft-deletes or removes its attachments
 * first. Every save raises the two Refresh flags for the project-progress dashboard adapters.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.sync.Refresh;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.List;

@Table
public class DcrProduction extends DcrRelatedModel implements ModelMedia.IModelMedia {

    @NonNull
    @Expose
    @SerializedName("DatServicoId")
    private String serviceId;
    @Nullable
    @Expose
    @SerializedName("DatAreaId")
    private String areaId;
    @NonNull
    @Expose
    @SerializedName("DatUnidadeId")
    private String unitId;
    @Nullable
    @Expose
    @SerializedName("DatUnidadeApontamentoId")
    private String pointingUnitId;
    /**
     * quantity is a primitive float and defaults to 0 when never set. The pointing fields are
     * boxed so they can stay null.
     */
    @Expose
    @SerializedName("Quantidade")
    private float quantity;
    @Nullable
    @Expose
    @SerializedName("FatorApontamento")
    private Float pointingFactor;
    @Nullable
    @Expose
    @SerializedName("QuantidadeApontamento")
    private Float pointingQuantity;
    @Nullable
    @Size(max = 3000)
    @Expose
    @SerializedName("Observacao")
    private String observation;

    public DcrProduction() {
    }

    @NonNull
    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(@NonNull String serviceId) {
        this.serviceId = serviceId;
        setSynchronized(false);
    }

    @Nullable
    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(@Nullable String areaId) {
        this.areaId = areaId;
        setSynchronized(false);
    }

    @NonNull
    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(@NonNull String unitId) {
        this.unitId = unitId;
        setSynchronized(false);
    }

    @Nullable
    public String getPointingUnitId() {
        return pointingUnitId;
    }

    public void setPointingUnitId(@Nullable String pointingUnitId) {
        this.pointingUnitId = pointingUnitId;
        setSynchronized(false);
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
        setSynchronized(false);
    }

    @Nullable
    public Float getPointingFactor() {
        return pointingFactor;
    }

    public void setPointingFactor(@Nullable Float pointingFactor) {
        this.pointingFactor = pointingFactor;
        setSynchronized(false);
    }

    @Nullable
    public Float getPointingQuantity() {
        return pointingQuantity;
    }

    public void setPointingQuantity(@Nullable Float pointingQuantity) {
        this.pointingQuantity = pointingQuantity;
        setSynchronized(false);
    }

    @Nullable
    public String getObservation() {
        return observation;
    }

    public void setObservation(@Nullable String observation) {
        this.observation = observation;
        setSynchronized(false);
    }

    @NonNull
    public Service getService() {
        return Model.findByUuid(Service.class, serviceId);
    }

    @Nullable
    public Area getArea() {
        if (areaId != null)
            return Model.findByUuid(Area.class, areaId);
        else
            return null;
    }

    @NonNull
    public Unit getUnit() {
        return Model.findByUuid(Unit.class, unitId);
    }

    @Nullable
    public PointingUnit getPointingUnit() {
        return Model.findByUuid(PointingUnit.class, pointingUnitId);
    }

    /**
     * Lists only attachments that are not soft-deleted whose MODEL_ID equals this entry's uuid.
     */
    public List<DcrProductionAttachment> getAttachments() {
        return Model.find(DcrProductionAttachment.class, "MODEL_ID = ? and DELETED = 0", getUuid());
    }

    /**
     * When deleted is true, attachments are handled before the flag changes, and the record is
     * then saved at once. Because save is overridden below, this also raises the dashboard refresh
     * flags. Passing false only clears the flag and saves, without touching attachments.
     */
    @Override
    public void setDeleted(boolean deleted) {
        if (deleted)
            deleteMedia();
        super.setDeleted(deleted);
        save();
    }

    public static List<DcrProduction> findAll(@NonNull Dcr dcr) {
        // Lists a single DCR's entries, newest change first.
        return Model.findWithQuery(DcrProduction.class, "select * from DCR_PRODUCTION where DCR_ID = ? and DELETED = 0 order by LAST_CHANGE_DATE desc", dcr.getUuid());
    }

    public static List<DcrProduction> findAll(@NonNull Client client, @NonNull Project project) {
        // Lists entries across every DCR of a client and project, ordered by DATE ascending, which
        // differs from the per-DCR ordering above.
        return Model.findWithQuery(DcrProduction.class, "select * from DCR_PRODUCTION where CLIENT_ID = ? and PROJECT_ID = ? and DELETED = 0 order by DATE", client.getUuid(), project.getUuid());

    }

    public static long count(@NonNull Dcr dcr) {
        return Model.count(DcrProduction.class, "DCR_ID = ? and DELETED = 0", dcr.getUuid());
    }

    //region Media
    @Override
    public Class getMediaType() {
        return DcrProductionAttachment.class;
    }

    @Override
    public void deleteMedia() {
        // An attachment with no sync date is deleted locally outright. One that already has a sync
        // date is instead marked deleted and saved, so the row stays in the table with its flag
        // set. Attachments already soft-deleted are skipped because getAttachments filters them
        // out.
        for (DcrProductionAttachment attachment : getAttachments()) {
            if (attachment.getSyncDate() == null) {
                attachment.delete();
            } else {
                attachment.setDeleted(true);
                attachment.save();
            }
        }
    }
    //endregion

    @Override
    public long save() {
        // The static flags are set before the row is written, so they are raised even if the save
        // that follows fails.
        Refresh.ProjectProgressDashboardAdapter = true;
        Refresh.ProjectProgressDashboardCurveAdapter = true;
        return super.save();
    }
}
