/*
 * Persists one composition entry that belongs to a DcrVerificationService, linked through
 * dcrVerificationServiceId. It carries an answer key, an observation text and keys for area,
 * service, project area, verification, verification service and verification composition. Each
 * setter stores its value and clears the synchronized flag through setSynchronized(false). The
 * getters named after related entities resolve their key through Model.findByUuid on every call.
 * findAll lists the live entries of one parent. The parent's setDeleted runs the same
 * DCR_VERIFICATION_SERVICE_ID and DELETED = 0 filter to cascade deletions onto these rows.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.List;

/**
 * Dcr Verification Service Composition representation.
 */
@Table
@SuppressWarnings("unused")
public class DcrVerificationServiceComposition extends DcrRelatedModel {

    @Expose
    @SerializedName("AdmRespostaId")
    private String answerId;

    @Expose
    @SerializedName("DatAreaId")
    private String areaId;

    /**
     * Link to the owning DcrVerificationService. Both the parent's cascade delete and findAll
     * select on its column, DCR_VERIFICATION_SERVICE_ID.
     */
    @Expose
    @SerializedName("FatRdoVerificacaoServicoId")
    private String dcrVerificationServiceId;

    /**
     * Free text observation sent as "Observacao"; its setter adds no length limit.
     */
    @Expose
    @SerializedName("Observacao")
    private String observation;

    @Expose
    @SerializedName("DatServicoId")
    private String serviceId;

    @Expose
    @SerializedName("DatServicoProjetoAreaId")
    private String serviceProjectAreaId;

    /**
     * Key of the VerificationComposition item this entry answers, which getVerificationComposition
     * resolves.
     */
    @Expose
    @SerializedName("DatVerificacaoComposicaoId")
    private String verificationCompositionId;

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

    public String getVerificationCompositionId() {
        return verificationCompositionId;
    }

    public void setVerificationCompositionId(@NonNull String verificationCompositionId) {
        this.verificationCompositionId = verificationCompositionId;
        this.setSynchronized(false);
    }

    public String getDcrVerificationServiceId() {
        return dcrVerificationServiceId;
    }

    /**
     * Changing the parent link also clears the synchronized flag, like every other setter here.
     */
    public void setDcrVerificationServiceId(@NonNull String dcrVerificationServiceId) {
        this.dcrVerificationServiceId = dcrVerificationServiceId;
        this.setSynchronized(false);
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
        this.setSynchronized(false);
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
        this.setSynchronized(false);
    }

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

    public VerificationComposition getVerificationComposition() {
        return Model.findByUuid(VerificationComposition.class, verificationCompositionId);
    }

    /**
     * Resolves the parent record by uuid. It looks the parent up again on each call rather than
     * holding a reference to it.
     */
    public DcrVerificationService getDcrVerificationService() {
        return Model.findByUuid(DcrVerificationService.class, dcrVerificationServiceId);
    }

    public AdmVerificationAnswer getAnswer() {
        return Model.findByUuid(AdmVerificationAnswer.class, answerId);
    }

    /**
     * Uses Model.find with only a WHERE clause, unlike the parent's findAll, so no order is
     * requested and rows come back in whatever order the database returns them.
     */
    public static List<DcrVerificationServiceComposition> findAll(DcrVerificationService model) {
        return Model.find(DcrVerificationServiceComposition.class, "  DCR_VERIFICATION_SERVICE_ID = ? and DELETED = 0 ", model.getUuid());
    }
}
