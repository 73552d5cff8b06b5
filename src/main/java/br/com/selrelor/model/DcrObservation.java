/*
 * Stores free-text observations, up to 3000 characters, attached to a DCR. first picks the
 * observation changed most recently, and count counts the ones that are not soft-deleted.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.List;

@Table
public class DcrObservation extends DcrRelatedModel {

    @Size(max = 3000)
    @Expose
    @SerializedName("Observacao")
    private String observation;

    @NonNull
    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
        setSynchronized(false);
    }

    @Nullable
    public static DcrObservation first(@NonNull Dcr dcr) {
        // Rows are ordered by LAST_CHANGE_DATE descending, so element 0 is the newest.
        // Soft-deleted rows are excluded, and null is returned when none remain.
        List<DcrObservation> observations = Model.findWithQuery(DcrObservation.class, "select * from DCR_OBSERVATION where DCR_ID = ? and DELETED = 0 order by LAST_CHANGE_DATE desc", dcr.getUuid());
        return observations.isEmpty() ? null : observations.get(0);
    }

    public static long count(@NonNull Dcr dcr) {
        return Model.count(DcrObservation.class, "DCR_ID = ? and DELETED = 0", dcr.getUuid());
    }
}
