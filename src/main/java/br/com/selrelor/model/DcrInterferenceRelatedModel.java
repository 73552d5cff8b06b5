/*
 * Abstract base for DCR rows that belong to one interference, such as area and service links. It
 * stores the parent's UUID in interferenceId and loads that parent by UUID; setting the id clears
 * the synchronized flag.
 */
package br.com.selrelor.model;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public abstract class DcrInterferenceRelatedModel extends DcrRelatedModel {

    @Expose @SerializedName("FatRdoInterferenciaId")
    private String interferenceId;


    public String getInterferenceId() {

        return interferenceId;
    }


    public void setInterferenceId(String interferenceId) {

        this.interferenceId = interferenceId;

        this.setSynchronized(false);
    }


    public DcrInterference getInterference() {

        return Model.findByUuid(DcrInterference.class, interferenceId);
    }
}
