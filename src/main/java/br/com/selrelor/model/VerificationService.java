/*
 * Persisted link record that ties a verification to a client, project, area, service and
 * service-project-area through their UUID strings. Gson maps its fields to JSON keys, and it is
 * stored as a Sugar ORM table. Every setter clears the base Model's synchronized flag after
 * storing its value. Each related-object getter resolves its stored UUID through Model.findByUuid.
 * The static first lookup picks one non-deleted record for a service, narrowing by project and
 * area according to the project's verification-service permission.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.List;

@Table
public class VerificationService extends Model {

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
    @SerializedName("DatServicoProjetoAreaId")
    private String serviceProjectAreaId;

    @Expose
    @SerializedName("DatVerificacaoId")
    private String verificationId;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(@NonNull String clientId) {
        this.clientId = clientId;
        setSynchronized(false);
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
        setSynchronized(false);
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
        setSynchronized(false);
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
        setSynchronized(false);
    }

    public String getServiceProjectAreaId() {
        return serviceProjectAreaId;
    }

    public void setServiceProjectAreaId(String serviceProjectAreaId) {
        this.serviceProjectAreaId = serviceProjectAreaId;
        setSynchronized(false);
    }

    public String getVerificationId() {
        return verificationId;
    }

    public void setVerificationId(@NonNull String verificationId) {
        this.verificationId = verificationId;
        setSynchronized(false);
    }

    /**
     * Each related-object getter queries storage on every call rather than caching, and returns
     * whatever Model.findByUuid gives for a missing or null id.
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

    public ServiceProjectArea getServiceProjectArea() {
        return Model.findByUuid(ServiceProjectArea.class, this.serviceProjectAreaId);
    }

    public Verification getVerification() {
        return Model.findByUuid(Verification.class, this.verificationId);
    }

    /**
     * Returns one non-deleted record for the service, or null when none matches; service must not
     * be null because it is dereferenced unconditionally, while project and area may be null.
     */
    public static VerificationService first(Project project, Area area, Service service) {
        StringBuilder sql = new StringBuilder(" ");
        sql.append(" select * from VERIFICATION_SERVICE                                ");
        // UUIDs are concatenated into the SQL text exactly as getUuidForQuery renders them.
        sql.append(" where SERVICE_ID = " + service.getUuidForQuery() + " ");
        sql.append(" and   DELETED    = 0                                             ");

        if (project != null) {
            AdmPermissionVerificationService admPermissionVerificationService = project.getAdmPermissionVerificationService();

            // Example: a null permission or the CLIENT code leaves the filter at service only; any
            // other code adds the project; the AREA code with a non-null area adds the area as
            // well, so a null area under AREA still matches by service and project.
            if (admPermissionVerificationService != null
                    && admPermissionVerificationService.getCode() != Project.PermissionVerificationService.CLIENT.getCode()) {
                sql.append(" and PROJECT_ID = " + project.getUuidForQuery() + " ");

                if (area != null && admPermissionVerificationService.getCode() == Project.PermissionVerificationService.AREA.getCode()) {
                    sql.append(" and AREA_ID = " + area.getUuidForQuery() + " ");
                }
            }
        }

        // Only the first matching row is fetched, and with no ORDER BY the database decides which
        // row that is when several match.
        sql.append(" LIMIT 1");

        List<VerificationService> verificationServices = Model.findWithQuery(VerificationService.class, sql.toString());

        if (!verificationServices.isEmpty()) {
            return verificationServices.get(0);
        }

        return null;
    }
}
