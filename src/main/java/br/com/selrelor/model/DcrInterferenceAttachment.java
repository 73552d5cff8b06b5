/*
 * Media attached to an interference, adding a client id and an interference id to what ModelMedia
 * holds. The finders match attachments through the MODEL_ID column, which DcrInterference fills
 * with its own UUID.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.List;

@Table
public class DcrInterferenceAttachment extends ModelMedia {

    @SuppressWarnings("CanBeFinal") @Expose @SerializedName("DatClienteId") private String clientId;
    @SuppressWarnings("CanBeFinal") @Expose @SerializedName("FatRdoInterferenceId") private String interferenceId;


    public String getClientId() {

        return this.clientId;
    }


    public void setClientId(@NonNull String clientId) {

        this.clientId = clientId;

        this.setSynchronized(false);
    }


    public String getInterferenceId() {

        return this.interferenceId;
    }


    public void setInterferenceId(@NonNull String interferenceId) {

        this.interferenceId = interferenceId;

        this.setSynchronized(false);
    }


    @Override
    protected String getPath() {

        // Fixed value returned to the ModelMedia base.
        return "Interference";
    }


    public static DcrInterferenceAttachment findByDirectory(DcrInterference interference, String directory) {

        // Returns the first match or null when there is none; rows flagged deleted can still
        // match.
        List<DcrInterferenceAttachment> list = Model.find(DcrInterferenceAttachment.class, "DIRECTORY = ? and MODEL_ID = ?", directory, interference.getUuid());

        return list.isEmpty() ? null : list.get(0);
    }


    public static List<DcrInterferenceAttachment> findAll(String modelId) {

        // Unlike DcrInterference.getAttachments, neither finder leaves out rows flagged deleted.
        return DcrInterferenceAttachment.find(DcrInterferenceAttachment.class, "MODEL_ID = ?", modelId);
    }


    public static List<DcrInterferenceAttachment> findAll(DcrInterference interference) {

        return DcrInterferenceAttachment.find(DcrInterferenceAttachment.class, "MODEL_ID = ?", interference.getUuid());
    }
}
