/*
 * Holds one persisted row that ties a client, project, area, service and service-project together
 * by their id strings, plus a code and a total quantity. Gson reads and writes only the @Expose
 * fields, under the JSON keys named in @SerializedName. Every setter stores its value and then
 * calls setSynchronized(false), so any local edit marks the row as not synchronized. The methods
 * that return related records keep no cache: each call resolves the matching stored id through
 * Model.findByUuid.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class ServiceProjectArea extends Model {

    @Expose
    @SerializedName("DatClienteId")
    private String clientId;

    @Expose
    @SerializedName("DatProjetoId")
    private String projectId;

    @Expose
    @SerializedName("DatAreaId")
    private String areaId;

    @Expose
    @SerializedName("DatServicoId")
    private String serviceId;

    @Expose
    @SerializedName("DatServicoProjetoId")
    private String serviceProjectId;

    @Expose
    @SerializedName("Codigo")
    private String code;

    /**
     * Primitive float, so a JSON object without this key leaves it at 0 rather than null.
     */
    @Expose
    @SerializedName("QuantidadeTotal")
    private float totalQuantity;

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

    public String getAreaId() {
        return this.areaId;
    }

    public void setAreaId(@NonNull String areaId) {
        this.areaId = areaId;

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

    public String getCode() {
        return this.code;
    }

    public void setCode(@Size(max = 50) String code) {
        this.code = code;

        this.setSynchronized(false);
    }

    public float getTotalQuantity() {
        return this.totalQuantity;
    }

    public void setTotalQuantity(float totalQuantity) {
        this.totalQuantity = totalQuantity;

        this.setSynchronized(false);
    }

    /**
     * Each call runs a new lookup by clientId, so a caller that needs the client several times
     * should keep the returned object.
     */
    public Client getClient() {
        return Model.findByUuid(Client.class, this.clientId);
    }

    public Project getProject() {
        return Model.findByUuid(Project.class, this.projectId);
    }

    public Area getArea() {
        return Model.findByUuid(Area.class, this.areaId);
    }

    public Service getService() {
        return Model.findByUuid(Service.class, this.serviceId);
    }

    public ServiceProject getServiceProject() {
        return Model.findByUuid(ServiceProject.class, this.serviceProjectId);
    }

}
