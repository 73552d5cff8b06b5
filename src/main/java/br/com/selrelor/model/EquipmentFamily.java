/*
 * Holds a client's equipment family records and lists either the families linked to a project or
 * those not linked, optionally minus the families the given Dcr already uses. Results sort by
 * description with localized collation and leave out rows flagged DELETED.
 */
package br.com.selrelor.model;

import com.orm.dsl.Table;

import java.util.ArrayList;
import java.util.List;

@Table
public class EquipmentFamily extends DcrFactualModel {
    public static List<EquipmentFamily> findAll(Client client,
                                                Project project) {
        final String clientId = client.getUuidForQuery();
        final String projectId = project.getUuidForQuery();

        // The where clause on EFP columns keeps only families that have a link row for this client
        // and project, even though the join is a left join.
        return findWithQuery(EquipmentFamily.class, " " +
            " select EF.* from EQUIPMENT_FAMILY EF " +
            " left join EQUIPMENT_FAMILY_PROJECT EFP " +
            " on EF.UUID = EFP.EQUIPMENT_FAMILY_ID " +
            " where EFP.CLIENT_ID = " + clientId +
            " and EFP.PROJECT_ID = " + projectId +
            " and EF.DELETED = 0 " +
            " order by EF.DESCRIPTION collate localized");
    }

    public static List<EquipmentFamily> findAllNotInProject(Client client, Project project, Dcr dcr) {
        final String projectId = project.getUuidForQuery();
        final String clientId = client.getUuidForQuery();

        // The subquery counts link rows regardless of their DELETED flag.
        final List<EquipmentFamily> equipmentFamilies =
            findWithQuery(EquipmentFamily.class, " " +
                "select EF.* from EQUIPMENT_FAMILY EF " +
                "where EF.UUID not in " +
                "(select EFP.EQUIPMENT_FAMILY_ID from EQUIPMENT_FAMILY_PROJECT EFP " +
                "where EFP.PROJECT_ID = " + projectId + ") " +
                "and EF.CLIENT_ID = " + clientId + " " +
                "and EF.DELETED = 0 " +
                "order by EF.DESCRIPTION collate localized");

        if (dcr != null) {
            List<EquipmentFamily> output = new ArrayList<>();

            for (EquipmentFamily equipmentFamily: equipmentFamilies) {
                // Runs one exists query per family, and a family is kept only when no live
                // DcrFactualEquipment row of the Dcr refers to it.
                if (!exists(DcrFactualEquipment.class, "DCR_ID = ? and EQUIPMENT_FAMILY_ID = ?" +
                    " and DELETED = 0", new String[]{dcr.getUuid(), equipmentFamily.getUuid()})) {

                    output.add(equipmentFamily);
                }
            }

            return output;
        } else {
            // With no Dcr, the query result is returned as it is.
            return equipmentFamilies;
        }
    }
}
