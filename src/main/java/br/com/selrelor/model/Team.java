/*
 * Persists a team belonging to a client and a company, and provides the team lookups for a
 * project. All findAll overloads funnel into two versions that take a ready-made company id
 * string. One returns every undeleted team of those companies that is linked to the project
 * through TEAM_PROJECT. The other first checks the project's company-team permission and, for code
 * 2, narrows the result to teams in USER_TEAM for the given user. Both build raw SQL by string
 * concatenation and run it with Model.findWithQuery. Setters mark the record unsynchronized, as in
 * the other models.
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
public class Team extends Model {

    @Expose
    @SerializedName("DatClienteId")
    private String clientId;

    @Expose
    @SerializedName("DatEmpresaId")
    private String companyId;

    @Expose
    @SerializedName("Descricao")
    private String description;

    @Expose
    @SerializedName("Ativo")
    private boolean active;

    public String getClientId() {
        return this.clientId;
    }

    public void setClientId(@NonNull String clientId) {
        this.clientId = clientId;

        this.setSynchronized(false);
    }

    public String getCompanyId() {
        return this.companyId;
    }

    public void setCompanyId(@NonNull String companyId) {
        this.companyId = companyId;

        this.setSynchronized(false);
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(@NonNull @Size(max = 250) String description) {
        this.description = description;

        this.setSynchronized(false);
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;

        this.setSynchronized(false);
    }

    public Client getClient() {
        return Model.findByUuid(Client.class, this.clientId);
    }

    public Company getCompany() {
        return Model.findByUuid(Company.class, this.companyId);
    }

    /**
     * Converts the company list into the id-list form used by the SQL IN clause, then applies no
     * user restriction.
     */
    public static List<Team> findAll(Project project, List<Company> companies) {
        return Team.findAll(project, Model.buildUuidForQuery(companies));
    }

    /**
     * Same as the list overload below, but for a single company.
     */
    public static List<Team> findAll(
            User user,
            Project project,
            Company company
    ) {
        return Team.findAll(user, project, company.getUuidForQuery());
    }

    public static List<Team> findAll(
            User user,
            Project project,
            List<Company> companies
    ) {
        return Team.findAll(user, project, Model.buildUuidForQuery(companies));
    }

    /**
     * companyId is placed verbatim inside IN ( ), so it must already be a comma-separated list
     * formatted for SQL, as produced by getUuidForQuery or Model.buildUuidForQuery.
     */
    public static List<Team> findAll(
            Project project,
            String companyId
    ) {
        String projectId = project.getUuidForQuery();

        // The inner join keeps only teams with an undeleted TEAM_PROJECT link to this project.
        // collate localized sorts descriptions by the rules of the device locale.
        String query = "" +
                "  select T.* from TEAM as T                                          " +
                "join TEAM_PROJECT AS TP                                      " +
                " on  TP.TEAM_ID    = T.UUID                                   " +
                "and TP.PROJECT_ID = " + projectId + "        and TP.DELETED    = 0                                  " +
                "where T.COMPANY_ID IN (" + companyId + ") " +
                "and   T.DELETED = 0                                          " +
                " order by DESCRIPTION collate localized                      ";

        return Model.findWithQuery(Team.class, query);
    }

    /**
     * Chooses between the unrestricted list and a user-restricted one, based on the project's
     * permission record.
     */
    public static List<Team> findAll(
            User user,
            Project project,
            String companyId
    ) {
        AdmPermissionCompanyTeam permissionCompanyTeam = project.getAdmPermissionCompanyTeam();
        // A missing or deleted permission record means no restriction.
        if ((permissionCompanyTeam == null) || permissionCompanyTeam.isDeleted()) {
            return Team.findAll(project, companyId);
        }

        // Only code 2 restricts the teams to the ones the user belongs to
        switch (permissionCompanyTeam.getCode()) {
            case 2:
                break;
            default:
                return Team.findAll(project, companyId);
        }

        // join stays empty unless the user has at least one undeleted USER_TEAM row. So under code
        // 2, a user linked to no team still gets every team of the project, while a user linked to
        // teams gets only those. Example: if the project has teams A, B and C and the user is in A
        // and B, the result is A and B; if the user is in no team, it is A, B and C.
        String join = "";
        long count = Model.count(UserTeam.class,
                "  USER_ID = ? and DELETED = 0 ",
                new String[]{user.getUuid()}
        );

        if (count > 0) {
            join = "" +
                    "       join USER_TEAM as UT ".concat("                                  ") +
                    " on  UT.TEAM_ID = T.UUID ".concat("                               ") +
                    "and UT.USER_ID = " + user.getUuidForQuery() + "        and UT.DELETED = 0                              " +
                    "";
        }

        String projectId = project.getUuidForQuery();

        // Same query as the unrestricted version, with the optional USER_TEAM join placed before
        // the where clause. The ids are inlined into the text rather than passed as ? parameters.
        String query = "" +
                " select T.* from TEAM as T                                                      " +
                " join TEAM_PROJECT AS TP                                                  " +
                " on  TP.TEAM_ID    = T.UUID                                               " +
                " and TP.PROJECT_ID = " + projectId + "        and TP.DELETED    = 0                                             " +
                " " + join + "" +
                " where T.COMPANY_ID in (" + companyId + ") " +
                "      and   T.DELETED    = 0                                                   " +
                " order by T.DESCRIPTION collate localized                                " +
                "";

        return Model.findWithQuery(Team.class, query);
    }

}
