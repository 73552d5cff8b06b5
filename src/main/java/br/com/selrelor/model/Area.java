/*
 * Areas belong to a client's project, and the lookups here build raw SQL to list the areas that
 * apply. findAll can narrow the list to areas linked to a service through SERVICE_PROJECT_AREA,
 * and optionally to areas that have a VERIFICATION_SERVICE row. findAllForSvf takes that
 * verification filter from the project's permission setting instead of a flag. Both return the
 * non-deleted areas of the given client and project, sorted by description with the localized
 * collation.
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
public class Area extends Model {

  @Expose
  @SerializedName("DatClienteId")
  private String clientId;

  @Expose
  @SerializedName("DatProjetoId")
  private String projectId;

  @Expose
  @SerializedName("DatAreaAgrupadorN1Id")
  private String areaGroupN1Id;

  @Expose
  @SerializedName("Descricao")
  public String description;

  @Expose
  @SerializedName("Ativo")
  private boolean active;

  public String getClientId() {
    return clientId;
  }

  public void setClientId(@NonNull String clientId) {
    this.clientId           = clientId;
    this.setSynchronized(false);
  }

  public String getProjectId() {
    return projectId;
  }

  public void setProjectId(@NonNull String projectId) {
    this.projectId          = projectId;
    this.setSynchronized(false);
  }

  public String getAreaGroupN1Id() {
    return areaGroupN1Id;
  }

  public void setAreaGroupN1Id(String areaGroupN1Id) {
    this.areaGroupN1Id      = areaGroupN1Id;
    this.setSynchronized(false);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(@NonNull @Size(max = 250) String description) {
    this.description        = description;
    this.setSynchronized(false);
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active             = active;
    this.setSynchronized(false);
  }

  public Client getClient(){
    return findByUuid(Client.class, clientId);
  }

  /**
   * Resolves projectId with a fresh lookup on each call.
   */
  public Project getProject(){
    return findByUuid(Project.class, projectId);
  }

  /**
   * Applies no service filter and no verification filter: every non-deleted area of the client's
   * project.
   */
  public static List<Area> findAll(Client client, Project project){
    return findAll(client, project, null);
  }

  /**
   * Leaves verification off. A non-null service only filters when the project relates services to
   * areas.
   */
  public static List<Area> findAll(Client client, Project project, Service service){
    return findAll(client, project, service, false);
  }

  /**
   * Drops the service filter and applies the verification filter as given.
   */
  public static List<Area> findAll(Client client, Project project, boolean withVerification){
    return findAll(client, project, null, withVerification);
  }

  public static List<Area> findAll(Client client, Project project, Service service, boolean withVerification){

    // A null from isServiceAreaRelated counts as false, so the service join runs only when the
    // project explicitly says true.
    Boolean serviceAreaRelated = false;

    if(project.isServiceAreaRelated() != null)
      serviceAreaRelated = project.isServiceAreaRelated();

    // The capacity is only a sizing hint; the builder grows if the query gets longer.
    StringBuilder sql = new StringBuilder(5000);

    sql.append(" ");
    // The table name comes from the upper-cased class name, AREA, matching the table names written
    // literally in the joins.
    sql.append(" select A.* from " + Area.class.getSimpleName().toUpperCase() + " as A ");

    // This is an inner join, so only areas with a non-deleted SERVICE_PROJECT_AREA row for this
    // client, project and service remain. With a null service or an unrelated project, every area
    // is kept.
    if(service != null && serviceAreaRelated){

      sql.append("        join SERVICE_PROJECT_AREA as SPA                                                             ");
      sql.append("        on  SPA.CLIENT_ID  = A.CLIENT_ID                                                             ");
      sql.append("        and SPA.PROJECT_ID = " + project.getUuidForQuery()                             + "                           ");
      sql.append("        and SPA.SERVICE_ID = " + service.getUuidForQuery()                             + "                           ");
      sql.append("        and SPA.AREA_ID    = A.UUID                                                                  ");
      sql.append("        and SPA.DELETED    = 0                                                                       ");

    }

    // A project-less VERIFICATION_SERVICE row also qualifies. An area with two matching rows would
    // come out twice, which is why the same flag adds the group by below.
    if(withVerification){

      sql.append("       join VERIFICATION_SERVICE as VS                                                              ");
      sql.append("       on   VS.AREA_ID    = A.UUID                                                                  ");
      sql.append("       and (VS.PROJECT_ID is NULL or VS.PROJECT_ID = " + project.getUuidForQuery() + ") ");
      sql.append("       and  VS.DELETED    = 0                                                                       ");

    }

    // client and project are dereferenced unconditionally, so both must be non-null.
    sql.append(" where A.CLIENT_ID  = " + client.getUuidForQuery()                             + " ");
    sql.append(" and   A.PROJECT_ID = " + project.getUuidForQuery()                            + " ");
    sql.append(" and   A.DELETED    = 0                                             ");

    // Groups by UUID to collapse the duplicate rows produced by the verification join.
    if(withVerification)
      sql.append(" group by A.UUID ");

    // Android's localized collation sorts descriptions by the device locale rather than by raw
    // byte order.
    sql.append(" order by A.DESCRIPTION collate localized ");

    // Selecting only A.* lets each result row map straight onto an Area.
    return findWithQuery(Area.class, sql.toString());

  }

  /**
   * The service join works the same as in findAll. The verification join depends on the project's
   * permission setting instead of a caller flag.
   */
  public static List<Area> findAllForSvf(Client client, Project project, Service service){

    // This may be null, and then no verification join is made.
    AdmPermissionVerificationService admPermissionVerificationService = project.getAdmPermissionVerificationService();

    // verificationServiceRelatedArea records whether the join was added, so the group by follows
    // it exactly.
    boolean verificationServiceRelatedArea = false,
      serviceAreaRelated                   = false;

    if(project.isServiceAreaRelated() != null)
      serviceAreaRelated = project.isServiceAreaRelated();

    StringBuilder sql = new StringBuilder(5000);

    sql.append(" ");
    sql.append(" select A.* from " + Area.class.getSimpleName().toUpperCase() + " as A ");

    if(service != null && serviceAreaRelated){

      sql.append("        join SERVICE_PROJECT_AREA as SPA                                                             ");
      sql.append("        on  SPA.CLIENT_ID  = A.CLIENT_ID                                                             ");
      sql.append("        and SPA.PROJECT_ID = " + project.getUuidForQuery()                             + "                           ");
      sql.append("        and SPA.SERVICE_ID = " + service.getUuidForQuery()                             + "                           ");
      sql.append("        and SPA.AREA_ID    = A.UUID                                                                  ");
      sql.append("        and SPA.DELETED    = 0                                                                       ");

    }

    // Only the AREA permission adds the join. Any other code, or no setting at all, leaves the
    // areas unfiltered by verification.
    if(admPermissionVerificationService != null && admPermissionVerificationService.getCode() ==
       Project.PermissionVerificationService.AREA.getCode()){

      verificationServiceRelatedArea = true;

      sql.append("       join VERIFICATION_SERVICE as VS                                                              ");
      sql.append("       on   VS.AREA_ID    = A.UUID                                                                  ");
      sql.append("       and (VS.PROJECT_ID is NULL or VS.PROJECT_ID = " + project.getUuidForQuery() + ") ");
      sql.append("       and  VS.DELETED    = 0                                                                       ");

    }

    sql.append(" where A.CLIENT_ID  = " + client.getUuidForQuery()                             + " ");
    sql.append(" and   A.PROJECT_ID = " + project.getUuidForQuery()                            + " ");
    sql.append(" and   A.DELETED    = 0                                             ");

    if(verificationServiceRelatedArea)
      sql.append(" group by A.UUID ");

    sql.append(" order by A.DESCRIPTION collate localized ");

    return findWithQuery(Area.class, sql.toString());

  }

}
