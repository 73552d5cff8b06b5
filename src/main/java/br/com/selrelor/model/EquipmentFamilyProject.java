/*
 * Ties an equipment family, by uuid, to the scope held in DcrFactualModelProject, and setting the
 * family id marks the row unsynchronized.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class EquipmentFamilyProject extends DcrFactualModelProject {
    @SerializedName("DatEquipamentoFamiliaId")
    @Expose
    private String equipmentFamilyId;

    public String getEquipmentFamilyId() {
        return equipmentFamilyId;
    }

    public void setEquipmentFamilyId(@NonNull String equipmentFamilyId) {
        this.equipmentFamilyId = equipmentFamilyId;
        setSynchronized(false);
    }

    /**
     * Runs a new lookup by the stored uuid on each call.
     */
    public EquipmentFamily getEquipmentFamily() {
        return Model.findByUuid(EquipmentFamily.class, equipmentFamilyId);
    }
}
