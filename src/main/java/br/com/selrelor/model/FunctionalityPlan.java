/*
 * Pairs a functionality with a plan by uuid, mapped through Gson names, and resolves either side
 * with a separate lookup per call.
 */
package br.com.selrelor.model;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class FunctionalityPlan extends Model {
    @SerializedName("AdmFuncionalidadeId")
    @Expose
    private String functionalityId;

    @SerializedName("AdmPlanoId")
    @Expose
    private String planId;

    public String getFunctionalityId() {
        return functionalityId;
    }

    /**
     * Unlike most models here, these setters do not call setSynchronized, so changing an id leaves
     * the sync flag as it was.
     */
    public void setFunctionalityId(String functionalityId) {
        this.functionalityId = functionalityId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public Functionality getFunctionality() {
        return Model.findByUuid(Functionality.class, functionalityId);
    }

    public Plan getPlan() {
        return Model.findByUuid(Plan.class, planId);
    }
}
