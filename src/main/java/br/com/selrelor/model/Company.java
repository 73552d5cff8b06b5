/*
 * Companies belong to a client, and one lookup narrows them by a user's permissions in a project.
 * The project's AdmPermissionCompanyTeam decides whether companies come through USER_COMPANY or
 * USER_TEAM links. When the user has no such link, when the setting is absent or deleted, or when
 * the code matches neither value, all of the client's companies are returned. With withTeams set,
 * companies for which Team.findAll finds no team for the user and project are then dropped.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Table
public class Company extends Model {

  @Expose
  @SerializedName("DatClienteId")
  private String clientId;

  @Expose
  @SerializedName("Descricao")
  private String description;

  @Expose
  @SerializedName("EmpresaPropria")
  private boolean ownCompany;

  @Expose
  @SerializedName("Ativo")
  private boolean active;

  public String getClientId() {
    return clientId;
  }

  public void setClientId(@NonNull String clientId) {
    this.clientId     = clientId;
    this.setSynchronized(false);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(@NonNull @Size(max = 250) String description) {
    this.description = description;
    this.setSynchronized(false);
  }

  public boolean isOwnCompany() {
    return ownCompany;
  }

  public void setOwnCompany(boolean ownCompany) {
    this.ownCompany = ownCompany;
    this.setSynchronized(false);
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active     = active;
    this.setSynchronized(false);
  }

  public Client getClient(){
    return findByUuid(Client.class, clientId);
  }

  /**
   * Lists the client's non-deleted companies in locale order. client must be non-null.
   */
  public static List<Company> findAll(Client client){
    return find(Company.class, "CLIENT_ID = ? and DELETED = 0 order by DESCRIPTION collate localized", client.getUuid());
  }

  /**
   * Applies the permission filter without the team check.
   */
  public static List<Company> findAll(User user, Client client, Project project){
    return findAll(user,client,project, false);
  }

  public static List<Company> findAll(User user, Client client, Project project, boolean withTeams) {

    List<Company> companyList = new ArrayList<Company>();

    // The project must be non-null, since its permission setting is read unconditionally.
    AdmPermissionCompanyTeam admPermissionCompanyTeam = project.getAdmPermissionCompanyTeam();

    // A missing or soft-deleted permission setting means no restriction, so the plain client list
    // is used.
    if(admPermissionCompanyTeam == null || admPermissionCompanyTeam.isDeleted())
      companyList.addAll(findAll(client));
    else {

      StringBuilder sql = new StringBuilder();

      String join = "";

      if (admPermissionCompanyTeam.getCode() == AdmPermissionCompanyTeam.COMPANY) {

        // Counts the user's live USER_COMPANY rows with a bound raw UUID, unlike the join below,
        // which uses the query form.
        long countUserCompany = count(UserCompany.class, "  USER_ID = ? and DELETED = 0 ", new String[]{user.getUuid()});

        // With zero links, join stays empty and the query returns every company of the client
        // rather than none.
        if (countUserCompany > 0)
          join = "       join USER_COMPANY as UC                                "
                  + "on  UC.COMPANY_ID = C.UUID                             "
                  + "and UC.USER_ID = " + user.getUuidForQuery() + "        "
                  + "and UC.DELETED = 0                              ";

      } else if ((admPermissionCompanyTeam.getCode() == AdmPermissionCompanyTeam.COMPANY_TEAM)) {

        long countUserTeam = count(UserTeam.class, "  USER_ID = ? and DELETED = 0 ", new String[]{user.getUuid()});

        // In team mode, companies are matched through USER_TEAM's COMPANY_ID. Any other code
        // leaves join empty, which yields all companies.
        if (countUserTeam > 0)
          join = "       join USER_TEAM as UT                                   "
                  + "on  UT.COMPANY_ID = C.UUID                             "
                  + "and UT.USER_ID = " + user.getUuidForQuery() + "        "
                  + "and UT.DELETED = 0                              ";


      }

      sql.append(" ");
      // distinct is needed because a user with two team rows in the same company would otherwise
      // get that company twice.
      sql.append(" select distinct C.* from " + Company.class.getSimpleName().toUpperCase() + " as C                                     ");
      sql.append(join + " ");
      sql.append(" where C.CLIENT_ID = " + client.getUuidForQuery() + " ");
      sql.append(" and   C.DELETED   = 0                                             ");
      sql.append(" order by C.DESCRIPTION collate localized                         ");

      companyList.addAll(findWithQuery(Company.class, sql.toString()));

    }

    // Removing through the iterator lets the list be filtered in place without a
    // ConcurrentModificationException.
    if(withTeams && !companyList.isEmpty()) {

      for (Iterator<Company> iterator = companyList.iterator(); iterator.hasNext(); ) {

        Company company = iterator.next();

        // One Team.findAll lookup runs per company, so the cost grows with the number of
        // companies.
        List<Team> teamList = new ArrayList<>(Team.findAll(user, project, company));

        if(teamList.isEmpty())
          iterator.remove();

      }

    }

    return companyList;

  }

}
