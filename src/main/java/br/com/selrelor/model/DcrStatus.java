/*
 * Defines a DCR status entry read through Gson, with an order value in code, a description of up
 * to 250 characters and a colour string. The description and colour setters clear the synchronized
 * flag, while setCode leaves it unchanged.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class DcrStatus extends Model {
    /**
     * The wire name is "Ordem", so code holds the ordering value sent by the server.
     */
    @Expose
    @SerializedName("Ordem")
    private int code;
    @NonNull
    @Size(max = 250)
    @Expose
    @SerializedName("Descricao")
    private String description;
    @Expose
    @SerializedName("Cor")
    private String colorString;

    public DcrStatus() {

    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @NonNull
    public String getDescription() {
        return description;
    }

    public void setDescription(@NonNull String description) {
        this.description = description;
        setSynchronized(false);
    }

    public String getColorString() {
        return colorString;
    }

    public void setColorString(String colorString) {
        this.colorString = colorString;
        setSynchronized(false);
    }

}
