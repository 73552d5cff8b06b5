/*
 * Persists one record linking a client, project, company, service and service-project, with a
 * status id, a total quantity, a real unit value and a contracted flag. Fields marked @Expose map
 * to the JSON keys in @SerializedName for Gson. Each setter assigns its field and then calls
 * setSynchronized(false), which marks the record as locally changed. Related records are not held
 * in memory: the methods that return them look up the stored id with Model.findByUuid on every
 * call.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class ServiceProjectCompany extends Model {

    @Expose
    @SerializedName("DatClienteId")
    private String clientId;

    @Expose
    @SerializedName("DatProjetoId")
    private String projectId;

    @Expose
    @SerializedName("DatEmpresaId")
    private String companyId;

    @Expose
    @SerializedName("DatServicoId")
    private String serviceId;

    @Expose
    @SerializedName("DatServicoProjetoId")
    private String serviceProjectId;

    @Expose
    @SerializedName("AdmServicoProjetoStatusId")
    private String admServiceProjectStatusId;

    /**
     * Primitive float, so an absent value becomes 0.
     */
    @Expose
    @SerializedName("QuantidadeTotal")
    private float total;

    /**
     * Boxed Float, unlike total, so an absent value stays null instead of becoming 0.
     */
    @Expose
    @SerializedName("ValorUnitarioReal")
    private Float realUnitValue;

    /**
     * Boxed Boolean with three states: true, false, or null when it was never set.
     */
    @Expose
    @SerializedName("Contratado")
    private Boolean underContract;

    public String getClientId() {
        return this.clientId;
    }

    public void setClientId(@NonNull String clientId) {
        this.clientId = clientId;

        this.setSynchronized(false);
    }

    public String getProjectId() {
        return this.projectId;
    }

    public void setProjectId(@NonNull String projectId) {
        this.projectId = projectId;

        this.setSynchronized(false);
    }

    public String getCompanyId() {
        return this.companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;

        this.setSynchronized(false);
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public void setServiceId(@NonNull String serviceId) {
        this.serviceId = serviceId;

        this.setSynchronized(false);
    }

    public String getServiceProjectId() {
        return this.serviceProjectId;
    }

    public void setServiceProjectId(@NonNull String serviceProjectId) {
        this.serviceProjectId = serviceProjectId;

        this.setSynchronized(false);
    }

    public String getAdmServiceProjectStatusId() {
        return this.admServiceProjectStatusId;
    }

    public void setAdmServiceProjectStatusId(String admServiceProjectStatusId) {
        this.admServiceProjectStatusId = admServiceProjectStatusId;

        this.setSynchronized(false);
    }

    public float getTotal() {
        return this.total;
    }

    public void setTotal(float total) {
        this.total = total;

        this.setSynchronized(false);
    }

    public Float getRealUnitValue() {
        return this.realUnitValue;
    }

    public void setRealUnitValue(Float realUnitValue) {
        this.realUnitValue = realUnitValue;

        this.setSynchronized(false);
    }

    /**
     * Returns the boxed value. Using it directly in an if, or with !, throws NullPointerException
     * when it is null.
     */
    public Boolean isUnderContract() {
        return this.underContract;
    }

    public void setUnderContract(Boolean underContract) {
        this.underContract = underContract;

        this.setSynchronized(false);
    }

    public Client getClient() {
        return Model.findByUuid(Client.class, this.clientId);
    }

    public Project getProject() {
        return Model.findByUuid(Project.class, this.projectId);
    }

    /**
     * Passes companyId as stored, including when it was never set.
     */
    public Company getCompany() {
        return Model.findByUuid(Company.class, this.companyId);
    }

    public Service getService() {
        return Model.findByUuid(Service.class, this.serviceId);
    }

    public ServiceProject getServiceProject() {
        return Model.findByUuid(ServiceProject.class, this.serviceProjectId);
    }

}
