/*
 * Project is a client project record that is mapped both to a database table through the ORM's
 * Table annotation and to JSON through Gson, where each field's SerializedName gives its
 * Portuguese JSON key. Every setter stores its value and then calls the inherited
 * setSynchronized(false), so any local edit flags the record as not yet synchronized. Related
 * entities are not held as objects: only their uuid strings are stored, and the lookup methods
 * resolve them on each call through Model.findByUuid. The reporting interval is forced to 15, 30
 * or 60 on both write and read.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.Date;

/**
 * The ORM maps the private fields to columns, while Gson uses the SerializedName keys; renaming a
 * Java field can therefore change the column without touching the JSON contract.
 */
@Table
public class Project extends Model {
    @SerializedName("DatClienteId")
    @Expose
    private String clientId;

    @SerializedName("AdmPaisId")
    @Expose
    private String admCountryId;

    @SerializedName("AdmEstadoId")
    @Expose
    private String admStateId;

    @SerializedName("AdmCidadeId")
    @Expose
    private String admCityId;

    @SerializedName("AdmPermissaoEmpresaEquipeId")
    @Expose
    private String admPermissionCompanyTeamId;

    @SerializedName("AdmPermissaoServicoId")
    @Expose
    private String admPermissionServiceId;

    @SerializedName("AdmPermissaoVerificacaoServicoId")
    @Expose
    private String admPermissionVerificationServiceId;

    @SerializedName("Codigo")
    @Expose
    private String code;

    @SerializedName("Sigla")
    @Expose
    private String initials;

    @SerializedName("Descricao")
    @Expose
    private String description;

    @SerializedName("DescricaoCompleta")
    @Expose
    private String fullDescription;

    @SerializedName("Cnpj")
    @Expose
    private String registrationNumber;

    @SerializedName("Email")
    @Expose
    private String email;

    @SerializedName("Endereco")
    @Expose
    private String address;

    @SerializedName("Numero")
    @Expose
    private String number;

    @SerializedName("DataInicio")
    @Expose
    private Date startDate;

    @SerializedName("DataTermino")
    @Expose
    private Date endDate;

    /**
     * Gson and the ORM can write this field directly, bypassing setInterval, so it may hold any
     * int, such as 0 when the JSON key is missing; getInterval normalizes it again for that
     * reason.
     */
    @SerializedName("IntervaloApontamento")
    @Expose
    private int interval;

    @SerializedName("PermissaoAcaoRDO")
    @Expose
    private boolean dcrActionPermission;

    /**
     * These three flags use the Boolean wrapper rather than boolean, so they stay null when the
     * value is absent instead of defaulting to false like dcrActionPermission and active.
     */
    @SerializedName("PlanoPerformance")
    @Expose
    private Boolean performancePlan;

    @SerializedName("VinculoServicoArea")
    @Expose
    private Boolean serviceAreaRelated;

    @SerializedName("IntegraProjetaBim")
    @Expose
    private Boolean integratedToProjetaBim;

    @SerializedName("Ativo")
    @Expose
    private boolean active;

    public String getClientId() {
        return clientId;
    }

    /**
     * NonNull and the Size limits on the setters below are only lint hints: nothing is checked at
     * runtime, and longer or null strings are stored unchanged.
     */
    public void setClientId(@NonNull String clientId) {
        this.clientId = clientId;
        // Any new setter should follow this same pattern, resetting the synchronized flag after
        // assigning, or the edit will not be flagged as unsynchronized.
        setSynchronized(false);
    }

    public String getAdmCountryId() {
        return admCountryId;
    }

    public void setAdmCountryId(String admCountryId) {
        this.admCountryId = admCountryId;
        setSynchronized(false);
    }

    public String getAdmStateId() {
        return admStateId;
    }

    public void setAdmStateId(String admStateId) {
        this.admStateId = admStateId;
        setSynchronized(false);
    }

    public String getAdmCityId() {
        return admCityId;
    }

    public void setAdmCityId(String admCityId) {
        this.admCityId = admCityId;
        setSynchronized(false);
    }

    public String getAdmPermissionCompanyTeamId() {
        return admPermissionCompanyTeamId;
    }

    public void setAdmPermissionCompanyTeamId(String admPermissionCompanyTeamId) {
        this.admPermissionCompanyTeamId = admPermissionCompanyTeamId;
        setSynchronized(false);
    }

    public String getAdmPermissionServiceId() {
        return admPermissionServiceId;
    }

    public void setAdmPermissionServiceId(String admPermissionServiceId) {
        this.admPermissionServiceId = admPermissionServiceId;
        setSynchronized(false);
    }

    public String getAdmPermissionVerificationServiceId() {
        return admPermissionVerificationServiceId;
    }

    public void setAdmPermissionVerificationServiceId(String admPermissionVerificationServiceId) {
        this.admPermissionVerificationServiceId = admPermissionVerificationServiceId;
        setSynchronized(false);
    }

    public String getCode() {
        return code;
    }

    public void setCode(@Size(max = 50) String code) {
        this.code = code;
        setSynchronized(false);
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(@Size(max = 50) String initials) {
        this.initials = initials;
        setSynchronized(false);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(@NonNull @Size(max = 100) String description) {
        this.description = description;
        setSynchronized(false);
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(@Size(max = 500) String fullDescription) {
        this.fullDescription = fullDescription;
        setSynchronized(false);
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public void setRegistrationNumber(@Size(max = 18) String registrationNumber) {
        this.registrationNumber = registrationNumber;
        setSynchronized(false);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(@Size(max = 250) String email) {
        this.email = email;
        setSynchronized(false);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(@Size(max = 250) String address) {
        this.address = address;
        setSynchronized(false);
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(@Size(max = 10) String number) {
        this.number = number;
        setSynchronized(false);
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * The Date is stored by reference and the getter returns that same instance, so mutating a
     * returned Date changes this model without going through a setter or clearing the synchronized
     * flag.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
        setSynchronized(false);
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
        setSynchronized(false);
    }

    public int getInterval() {
        // Only 15, 30 and 60 pass through; anything else reads as 60. For example, a raw 30
        // returns 30, while 20 or an unset 0 both return 60.
        return interval == 15 || interval == 30 || interval == 60 ? interval : 60;
    }

    public void setInterval(int interval) {
        // Invalid values are replaced before they are stored, so setInterval(45) keeps 60 in the
        // field, not 45.
        this.interval = interval == 15 || interval == 30 || interval == 60 ? interval : 60;
        setSynchronized(false);
    }

    public boolean isDcrActionPermission() {
        return dcrActionPermission;
    }

    public void setDcrActionPermission(boolean dcrActionPermission) {
        this.dcrActionPermission = dcrActionPermission;
        setSynchronized(false);
    }

    /**
     * The wrapper return can be null, and unboxing it directly in a condition would throw a
     * NullPointerException, so test for null first.
     */
    public Boolean isPerformancePlan() {
        return performancePlan;
    }

    public void setPerformancePlan(Boolean performancePlan) {
        this.performancePlan = performancePlan;
        setSynchronized(false);
    }

    public Boolean isServiceAreaRelated() {
        return serviceAreaRelated;
    }

    public void setServiceAreaRelated(Boolean serviceAreaRelated) {
        this.serviceAreaRelated = serviceAreaRelated;
        setSynchronized(false);
    }

    public Boolean isIntegratedToProjetaBim() {
        return integratedToProjetaBim;
    }

    public void setIntegratedToProjetaBim(Boolean integratedToProjetaBim) {
        this.integratedToProjetaBim = integratedToProjetaBim;
        setSynchronized(false);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        setSynchronized(false);
    }

    /**
     * A lookup by the stored uuid runs on every call and nothing is cached, so callers that need
     * the client repeatedly should keep the result. What is returned for a null or unmatched id
     * depends on Model.findByUuid.
     */
    public Client getClient() {
        return Model.findByUuid(Client.class, clientId);
    }

    public AdmPermissionCompanyTeam getAdmPermissionCompanyTeam() {
        return Model.findByUuid(AdmPermissionCompanyTeam.class, admPermissionCompanyTeamId);
    }

    public AdmPermissionService getAdmPermissionService() {
        return Model.findByUuid(AdmPermissionService.class, admPermissionServiceId);
    }

    public AdmPermissionVerificationService getAdmPermissionVerificationService() {
        return Model.findByUuid(AdmPermissionVerificationService.class, admPermissionVerificationServiceId);
    }

    /**
     * Each constant carries a fixed numeric code one higher than its ordinal, so CLIENT has
     * ordinal 0 but code 1; compare and store getCode() rather than ordinal() so the values stay
     * 1, 2 and 3 if the constants are reordered.
     */
    public enum PermissionVerificationService {
        CLIENT(1), PROJECT(2), AREA(3);

        private int code;

        PermissionVerificationService(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
