/*
 * Keeps a DCR's equipment quantities, one row per equipment family, each row pointing at its
 * family through equipmentFamilyId. The one-argument findAll loads the DCR's stored rows that are
 * not deleted. The two-argument findAll adds a zero-quantity row for every family that has none
 * yet, so a caller gets one entry per family. sum, getDescription and getCode all work from these
 * rows and their linked family.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.ArrayList;
import java.util.List;

@Table
public class DcrFactualEquipment extends DcrFactual {

    @SuppressWarnings("CanBeFinal") @Expose @SerializedName("DatEquipamentoFamiliaId") private String equipmentFamilyId;


    public String getEquipmentFamilyId() {

        return this.equipmentFamilyId;
    }


    /**
     * Any change to the link also clears the synchronized flag inherited from the base model.
     */
    public void setEquipmentFamilyId(@NonNull String equipmentFamilyId) {

        this.equipmentFamilyId = equipmentFamilyId;

        this.setSynchronized(false);
    }


    public EquipmentFamily getEquipmentFamily() {

        return Model.findByUuid(EquipmentFamily.class, equipmentFamilyId);
    }


    public static List<DcrFactualEquipment> findAll(Dcr dcr) {

        // Only DFE columns are returned; the left join supplies just the sort key and keeps rows
        // whose family is missing locally.
        String parentId = dcr.getUuidForQuery();
        String query = " select DFE.* from DCR_FACTUAL_EQUIPMENT DFE " +
            "left join EQUIPMENT_FAMILY EF on DFE.EQUIPMENT_FAMILY_ID = EF.UUID " +
            "where DFE.DCR_ID = " + parentId + " and DFE.DELETED = 0 " + "order by EF.DESCRIPTION collate localized";

        return Model.findWithQuery(DcrFactualEquipment.class, query);
    }


    public static List<DcrFactualEquipment> findAll(Dcr dcr, List<EquipmentFamily> equipmentFamilies) {

        List<DcrFactualEquipment> list;

        if (dcr != null) {

            list = findAll(dcr);
        }
        else {

            // Without a DCR there are no stored rows, so the result holds only new rows, one per
            // entry in equipmentFamilies, repeated entries included.
            list = new ArrayList<>();
        }

        for (EquipmentFamily equipmentFamily : equipmentFamilies) {

            DcrFactualEquipment equipment = null;

            if (dcr != null) {

                // A stored match is already in the list, so only families without one get a new
                // row. For families A, B and C with a stored row for B, the result is B followed
                // by new rows for A and C.
                equipment = Model.first(DcrFactualEquipment.class, "DCR_ID = ? and EQUIPMENT_FAMILY_ID = ? and DELETED = 0", dcr.getUuid(), equipmentFamily.getUuid());
            }

            if (equipment == null) {

                // New rows are never saved here.
                equipment = new DcrFactualEquipment();

                equipment.setEquipmentFamilyId(equipmentFamily.getUuid());

                equipment.setQuantity(0f);

                list.add(equipment);
            }
        }

        return list;
    }


    public static long sum(Dcr dcr) {

        return sum(findAll(dcr));
    }


    @Override
    public String getDescription() {

        // The linked family must exist locally; getCode depends on the same lookup.
        return getEquipmentFamily().getDescription();
    }


    @Override
    public String getCode() {

        return getEquipmentFamily().getCode();
    }
}
