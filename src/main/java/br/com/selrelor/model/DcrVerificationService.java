/*
 * Persists one verification-service record attached to a DCR and reached through the Model
 * helpers. Gson maps its fields to the server's JSON keys. Each setter stores its value and then
 * calls setSynchronized(false). The static helpers look records up with SQL: one record per
 * project, team, service, date and optional area; all live records of a DCR; or a count of them.
 * create fills a new record from a DCR and saves it. Deleting a record also deletes its
 * DcrVerificationServiceComposition children first.
 */
package br.com.selrelor.model;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.Date;
import java.util.List;

/**
 * Dcr Verification Service representation.
 */
@Table
@SuppressWarnings("unused")
public class DcrVerificationService extends DcrRelatedModel {

    /**
     * Key of the Area row; getArea resolves it and create leaves it null when no area is given.
     */
    @Expose
    @SerializedName("DatAreaId")
    private String areaId;

    @Expose
    @SerializedName("DatServicoId")
    private String serviceId;

    @Expose
    @SerializedName("DatServicoProjetoAreaId")
    private String serviceProjectAreaId;

    @Expose
    @SerializedName("DatVerificacaoId")
    private String verificationId;

    @Expose
    @SerializedName("DatVerificacaoServicoId")
    private String verificationServiceId;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
        this.setSynchronized(false);
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
        this.setSynchronized(false);
    }

    public String getServiceProjectAreaId() {
        return serviceProjectAreaId;
    }

    public void setServiceProjectAreaId(String serviceProjectAreaId) {
        this.serviceProjectAreaId = serviceProjectAreaId;
        this.setSynchronized(false);
    }

    public String getVerificationId() {
        return verificationId;
    }

    public void setVerificationId(@NonNull String verificationId) {
        this.verificationId = verificationId;
        this.setSynchronized(false);
    }

    public String getVerificationServiceId() {
        return verificationServiceId;
    }

    public void setVerificationServiceId(@NonNull String verificationServiceId) {
        this.verificationServiceId = verificationServiceId;
        this.setSynchronized(false);
    }

    /**
     * Each related-entity getter resolves the stored key with Model.findByUuid, so each call runs
     * a fresh lookup rather than reading a cached object.
     */
    public Area getArea() {
        return Model.findByUuid(Area.class, areaId);
    }

    public Service getService() {
        return Model.findByUuid(Service.class, serviceId);
    }

    public ServiceProjectArea getServiceProjectArea() {
        return Model.findByUuid(ServiceProjectArea.class, serviceProjectAreaId);
    }

    public Verification getVerification() {
        return Model.findByUuid(Verification.class, verificationId);
    }

    public VerificationService getVerificationService() {
        return Model.findByUuid(VerificationService.class, verificationServiceId);
    }

    /**
     * Deletes the children before the parent: every composition whose DCR_VERIFICATION_SERVICE_ID
     * equals this uuid is updated and saved one by one, and then this record is updated and saved.
     */
    @Override
    public void setDeleted(boolean deleted) {
        // The DELETED = 0 filter means only live compositions are touched, so calling this with
        // false changes no composition that is already deleted.
        for (DcrVerificationServiceComposition composition : Model.find(DcrVerificationServiceComposition.class, " DCR_VERIFICATION_SERVICE_ID = ? and DELETED = 0 ", this.getUuid())) {
            composition.setDeleted(deleted);
            composition.save();
        }
        super.setDeleted(deleted);
        save();
    }

    /**
     * Builds a raw SQL string with the values written straight into it, and returns the first live
     * match or null.
     */
    public static DcrVerificationService first(Project project, Team team, Date date, Area area, Service service) {
        StringBuilder builder = new StringBuilder(" ");

        builder.append(" select DVS.* from DCR_VERIFICATION_SERVICE as DVS                 ");
        builder.append(" where  PROJECT_ID = " + project.getUuidForQuery() + " ");
        builder.append(" and    TEAM_ID    = " + team.getUuidForQuery() + " ");
        builder.append(" and    SERVICE_ID = " + service.getUuidForQuery() + " ");
        // DATE is compared as epoch milliseconds with an exact match, so a Date that differs by
        // even one millisecond from the stored one finds nothing.
        builder.append(" and    DATE       = " + date.getTime() + " ");
        builder.append(" and    DELETED    = 0                                             ");

        // With a null area no AREA_ID condition is added, so a record for any area, or for none,
        // can match.
        if (area != null) {
            builder.append(" and AREA_ID    = " + area.getUuidForQuery() + " ");
        }

        builder.append(" LIMIT 1 ");

        List<DcrVerificationService> models = Model.findWithQuery(DcrVerificationService.class, builder.toString());

        if (!models.isEmpty()) {
            return models.get(0);
        }

        return null;
    }

    /**
     * Lists the DCR's live records, newest LAST_CHANGE_DATE first.
     */
    public static List<DcrVerificationService> findAll(Dcr dcr) {
        return Model.findWithQuery(DcrVerificationService.class, "  select * from DCR_VERIFICATION_SERVICE where DCR_ID = ? and DELETED = 0 order by LAST_CHANGE_DATE desc", dcr.getUuid());
    }

    public static long count(Dcr dcr) {
        return Model.count(DcrVerificationService.class, "DCR_ID = ? and DELETED = 0", new String[]{dcr.getUuid()});
    }

    /**
     * Area and location may be null. The verification key is copied from verificationService
     * rather than passed in, so the two keys stay consistent.
     */
    public static DcrVerificationService create(Dcr dcr, @Nullable Area area, Service service, VerificationService verificationService, @Nullable Location location) {
        DcrVerificationService model = new DcrVerificationService();

        model.newUuid();
        model.setClientId(dcr.getClientId());
        model.setProjectId(dcr.getProjectId());
        model.setDcrId(dcr.getUuid());
        model.setCompanyId(dcr.getCompanyId());
        model.setTeamId(dcr.getTeamId());
        model.setAreaId(area != null ? area.getUuid() : null);
        model.setServiceId(service.getUuid());
        model.setVerificationId(verificationService.getVerificationId());
        model.setVerificationServiceId(verificationService.getUuid());
        model.setDate(dcr.getDate());

        if (location != null) {
            // Android reports latitude and longitude as doubles, and they are narrowed to float
            // here.
            model.setLatitude((float) location.getLatitude());
            model.setLongitude((float) location.getLongitude());
            model.setPrecision(location.getAccuracy());
        }

        // The record is saved before it is returned, so the caller gets a row that is already
        // persisted.
        model.save();

        return model;
    }
}
