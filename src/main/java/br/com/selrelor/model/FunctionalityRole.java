/*
 * Pairs a functionality with a role by uuid, mapped through Gson names, and resolves either side
 * with a new lookup per call.
 */
package br.com.selrelor.model;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class FunctionalityRole extends Model {
    @SerializedName("AdmFuncionalidadeId")
    @Expose
    private String functionalityId;

    /**
     * Gson fills roleId only from a JSON key spelled exactly as it is in this annotation.
     */
    @SerializedName("AmdPapelId")
    @Expose
    private String roleId;

    public String getFunctionalityId() {
        return functionalityId;
    }

    /**
     * These setters leave the sync flag untouched, as in FunctionalityPlan.
     */
    public void setFunctionalityId(String functionalityId) {
        this.functionalityId = functionalityId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public Functionality getFunctionality() {
        return Model.findByUuid(Functionality.class, functionalityId);
    }

    public Role getRole() {
        return Model.findByUuid(Role.class, roleId);
    }
}
