/*
 * Adds a quantity and an observation to rows linked to a report record, leaving code and
 * description to subclasses, and each setter marks the row unsynchronized. The static helpers
 * count a record's non-deleted rows of one subclass and add up the quantities in a given list.
 */
package br.com.selrelor.model;

import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.List;

/**
 * Abstract class extended by several others that store data created from factual data.
 */
@Table
public abstract class DcrFactual extends DcrRelatedModel {

    // attributes

    @Expose @SerializedName("Quantidade")
    private Float quantity;

    @Expose @SerializedName("Observacao") @Size(max = 3000)
    private String observation;

    // abstract methods

    public abstract String getCode();

    public abstract String getDescription();

    // getters and setters

    public Float getQuantity() {
        return quantity;
    }

    public void setQuantity(@FloatRange(from = 0D, to = 1E14D) @NonNull Float quantity) {
        this.quantity = quantity;
        setSynchronized(false);
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(@Nullable @Size(max = 3000) String observation) {
        this.observation = observation;
        setSynchronized(false);
    }

    // methods

    public static <T extends DcrFactual> long count(Class<T> factualClass, Dcr dcr) {
        // Counts rows whose DCR_ID is the record's uuid, ignoring rows flagged deleted.
        return Model.count(factualClass, "DCR_ID = ? and DELETED = 0", new String[]{dcr.getUuid()});
    }

    public static <T extends DcrFactual> long sum(List<T> dcrFactualList) {
        long sum = 0;
        // The compound assignment casts each partial total to long, so fractions drop at every
        // step: 1.5 and then 2.5 give 1, then 3. A null quantity throws on unboxing.
        for (T dcrFactual : dcrFactualList)
            sum += dcrFactual.getQuantity();
        return sum;
    }

}
