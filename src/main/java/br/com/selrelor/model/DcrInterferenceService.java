/*
 * Links an interference to a service through serviceId. findAll lists an interference's service
 * links that are not deleted, ordered by service description, mirroring the area link.
 */
package br.com.selrelor.model;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.List;

@Table
public class DcrInterferenceService extends DcrInterferenceRelatedModel {

    @Expose @SerializedName("DatServicoId")
    private String serviceId;


    public String getServiceId() {

        return serviceId;
    }


    public void setServiceId(String serviceId) {

        this.serviceId = serviceId;

        setSynchronized(false);
    }


    public Service getService() {

        return Model.findByUuid(Service.class, this.serviceId);
    }


    public static List<DcrInterferenceService> findAll(DcrInterference interference) {

        String interferenceId = interference.getUuidForQuery();

        // The inner join with SERVICE drops links whose service row is missing locally. Sorting
        // applies collate localized to the service description.
        String query = " select DIS.* from DCR_INTERFERENCE_SERVICE as DIS " +
                       "                     join  SERVICE as S on S.UUID = DIS.SERVICE_ID " +
                       "                       where DIS.INTERFERENCE_ID = " + interferenceId + " " +
                       " and   DIS.DELETED = 0 " +
                       "                       order by S.DESCRIPTION collate localized ";

        return Model.findWithQuery(DcrInterferenceService.class, query);
    }
}
