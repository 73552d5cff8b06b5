/*
 * Extends the DCR production record with a planning version, so each row keeps the production
 * fields plus the UUID of its version. findAll selects one project, company and team's planning
 * for a calendar day, optionally hiding entries already produced in a given DCR, and count returns
 * the size of that list.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.Date;
import java.util.List;

@Table
public class Planning extends DcrProduction {

    @Expose
    @SerializedName("FatProgramacaoVersaoId")
    private String versionId;

    public String getVersionId() {

        return versionId;
    }

    public void setVersionId(@NonNull final String versionId) {

        this.versionId = versionId;
        setSynchronized(false);
    }

    public PlanningVersion getVersion() {

        return Model.findByUuid(PlanningVersion.class, versionId);
    }

    /**
     * Project, company and team must be non-null; their references from getUuidForQuery are placed
     * straight into the SQL text.
     */
    public static List<Planning> findAll(final Project project, final Dcr dcr, final Company company, final Team team, final Date date) {

        StringBuilder query = new StringBuilder();
        query.append(" ");
        query.append(" select P.* from PLANNING as P                                                                     ");
        query.append(" where P.PROJECT_ID = " + project.getUuidForQuery() + "                                ");
        query.append(" and   P.COMPANY_ID = " + company.getUuidForQuery() + "                                ");
        query.append(" and   P.TEAM_ID    = " + team.getUuidForQuery() + "                                ");
        // Both the stored DATE and the argument are milliseconds turned into seconds and then into
        // a UTC day, so any two times on the same UTC day match whatever their hour.
        query.append(" and   date(P.DATE/1000, 'unixepoch') = date(" + date.getTime() + "/1000, 'unixepoch') ");
        query.append(" and   P.DELETED    = 0                                                                            ");
        // With a DCR given, a planning row is dropped when a live production in that DCR has the
        // same service and the same area, two null areas counting as equal; a null dcr skips this
        // filter.
        if (dcr != null) {
            query.append(" and not exists (                                                               ");
            query.append(" select * from DCR_PRODUCTION as DP                                             ");
            query.append(" where DP.DCR_ID     = " + dcr.getUuidForQuery() + "                ");
            query.append(" and   DP.SERVICE_ID = P.SERVICE_ID                                             ");
            query.append(" and  (DP.AREA_ID    = P.AREA_ID or (DP.AREA_ID is null and P.AREA_ID is null)) ");
            query.append(" and   DP.DELETED    = 0)                                                       ");
        }
        query.append(" order by P.LAST_CHANGE_DATE desc ");

        return Model.findWithQuery(Planning.class, query.toString());
    }

    /**
     * Loads every matching row and returns the list size, so the cost equals a full findAll.
     */
    public static long count(final Project project, final Dcr dcr, final Company company, final Team team, final Date date) {

        return findAll(project, dcr, company, team, date).size();
    }
}
