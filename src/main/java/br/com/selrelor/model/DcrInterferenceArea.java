/*
 * Links an interference to an area through areaId. findAll lists an interference's area links that
 * are not deleted, ordered by the area's description.
 */
package br.com.selrelor.model;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.List;

@Table
public class DcrInterferenceArea extends DcrInterferenceRelatedModel {

    @Expose @SerializedName("DatAreaId")
    private String areaId;


    public String getAreaId() {

        return areaId;
    }


    public void setAreaId(String areaId) {

        this.areaId = areaId;

        setSynchronized(false);
    }


    public Area getArea() {

        return Model.findByUuid(Area.class, this.areaId);
    }


    public static List<DcrInterferenceArea> findAll(DcrInterference interference) {

        String interferenceId = interference.getUuidForQuery();

        // An inner join, so a link whose area row is missing locally is dropped from the result.
        // The interference UUID from getUuidForQuery is placed straight into the query text.
        String query = " select DIA.* from DCR_INTERFERENCE_AREA as DIA " +
                       "                     join  AREA as A on A.UUID = DIA.AREA_ID " +
                       "                       where DIA.INTERFERENCE_ID = " + interferenceId + " " +
                       " and   DIA.DELETED = 0 " +
                       "                       order by A.DESCRIPTION collate localized ";

        return Model.findWithQuery(DcrInterferenceArea.class, query);
    }
}
