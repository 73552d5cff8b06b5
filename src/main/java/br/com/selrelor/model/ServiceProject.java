/*
 * Holds one client/project/service link and its planned and contracted totals, which are read and
 * written through Gson serialized names. Each setter stores its value and then calls
 * setSynchronized(false). The related Client, Project and Service are looked up by UUID on every
 * getter call. Saving raises the project progress dashboard refresh flags before the row is
 * persisted.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.sync.Refresh;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class ServiceProject extends Model {
    @Expose(serialize = true)
    @SerializedName("DatClienteId")
    private String clientId;

    @Expose(serialize = true)
    @SerializedName("DatProjetoId")
    private String projectId;

    @Expose(serialize = true)
    @SerializedName("DatServicoId")
    private String serviceId;

    @Expose(serialize = true)
    @SerializedName("Contratado")
    private Boolean contracted;

    @Expose(serialize = true)
    @SerializedName("ValorUnitarioPrevisto")
    private Float fixedUnitValue;

    /**
     * Planned total used by Service.getExecuted as the divisor for the executed percentage: for
     * example, 50 executed against 200 planned gives 50*100/200 = 25.
     */
    @Expose(serialize = true)
    @SerializedName("QuantidadeTotal")
    private float totalQuantity;

    /**
     * Service.findAll and findAllForSvf branch on this value under the COMPANY permission. At 1 or
     * more, the service is listed only if a non-deleted ServiceProjectCompany row links this row
     * to the company. Below 1, for example 0.5, it is listed for any company.
     */
    @Expose(serialize = true)
    @SerializedName("PercentualContratado")
    private float totalContracted;

    @Expose(serialize = true)
    @SerializedName("ArquivoForge")
    private String forgeFile;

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

    public String getServiceId() {
        return this.serviceId;
    }

    public void setServiceId(@NonNull String serviceId) {
        this.serviceId = serviceId;
        this.setSynchronized(false);
    }

    public float getTotalQuantity() {
        return this.totalQuantity;
    }

    public void setTotalQuantity(float totalQuantity) {
        this.totalQuantity = totalQuantity;
        this.setSynchronized(false);
    }

    public Float getFixedUnitValue() {
        return this.fixedUnitValue;
    }

    public void setFixedUnitValue(Float fixedUnitValue) {
        this.fixedUnitValue = fixedUnitValue;
        this.setSynchronized(false);
    }

    public Boolean getContracted() {
        return this.contracted;
    }

    public void setContracted(Boolean contracted) {
        this.contracted = contracted;
        this.setSynchronized(false);
    }

    public float getTotalContracted() {
        return this.totalContracted;
    }

    public void setTotalContracted(float totalContracted) {
        this.totalContracted = totalContracted;
        this.setSynchronized(false);
    }

    public String getForgeFile() {
        return this.forgeFile;
    }

    public void setForgeFile(@Size(max = 3000) String forgeFile) {
        this.forgeFile = forgeFile;
        this.setSynchronized(false);
    }

    public Client getClient() {
        return Model.findByUuid(Client.class, this.clientId);
    }

    public Project getProject() {
        return Model.findByUuid(Project.class, this.projectId);
    }

    /**
     * Runs a fresh UUID lookup on each call. Service.findAll calls this once per matching row and
     * skips services it has already added.
     */
    public Service getService() {
        return Model.findByUuid(Service.class, this.serviceId);
    }

    /**
     * Both UUIDs are bound as query arguments. Rows marked deleted are excluded, and only the
     * first match is returned.
     */
    public static ServiceProject find(Project project, Service service) {
        return Model.first(
                ServiceProject.class,
                "PROJECT_ID = ? and SERVICE_ID = ? and DELETED = 0",
                project.getUuid(),
                service.getUuid()
        );
    }

    public static ServiceProject findAll(Project project) {
        return Model.first(
                ServiceProject.class,
                "PROJECT_ID = ? and DELETED = 0",
                project.getUuid()
        );
    }

    /**
     * The refresh flags are set before super.save(), so both progress dashboards reload after any
     * change to a service's planned or contracted values.
     */
    @Override
    public long save() {
        // Marca os painéis de progresso do projeto para atualização
        Refresh.ProjectProgressDashboardAdapter = true;
        Refresh.ProjectProgressDashboardCurveAdapter = true;
        return super.save();
    }
}
