/*
 * Persists a work shift for a client: a numeric code, a description, an available time window and
 * an active flag. Gson maps the @Expose fields from the JSON keys in @SerializedName, and every
 * setter marks the record unsynchronized after assigning. The static find method looks a shift up
 * by client and code and returns the first matching row.
 */
package br.com.selrelor.model;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

@Table
public class Shift extends Model {

    public static final int NONE = 0;
    public static final int DAYTIME = 1;
    public static final int NIGHTTIME = 2;

    @IntDef({NONE, DAYTIME, NIGHTTIME})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    @Expose
    @SerializedName("DatClienteId")
    private String clientId;

    @Expose
    @SerializedName("AdmTurnoId")
    private String admShiftId;

    @Expose
    @SerializedName("Codigo")
    @Code
    private int code;

    @Expose
    @SerializedName("Descricao")
    private String description;

    @Expose
    @SerializedName("HoraDisponivelInicio")
    private Date initialAvailableTime;

    @Expose
    @SerializedName("HoraDisponivelTermino")
    private Date finalAvailableTime;

    /**
     * Primitive boolean, so a missing key reads as false.
     */
    @Expose
    @SerializedName("Ativo")
    private boolean active;

    public String getClientId() {
        return this.clientId;
    }

    public void setClientId(@NonNull String clientId) {
        this.clientId = clientId;

        this.setSynchronized(false);
    }

    public String getAdmShiftId() {
        return this.admShiftId;
    }

    public void setAdmShiftId(String admShiftId) {
        this.admShiftId = admShiftId;

        this.setSynchronized(false);
    }

    @Code
    public int getCode() {
        return this.code;
    }

    public void setCode(@Code int code) {
        this.code = code;

        this.setSynchronized(false);
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(@NonNull @Size(max = 100) String description) {
        this.description = description;

        this.setSynchronized(false);
    }

    public Date getInitialAvailableTime() {
        return this.initialAvailableTime;
    }

    public void setInitialAvailableTime(@NonNull Date initialAvailableTime) {
        this.initialAvailableTime = initialAvailableTime;

        this.setSynchronized(false);
    }

    public Date getFinalAvailableTime() {
        return this.finalAvailableTime;
    }

    public void setFinalAvailableTime(@NonNull Date finalAvailableTime) {
        this.finalAvailableTime = finalAvailableTime;

        this.setSynchronized(false);
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;

        this.setSynchronized(false);
    }

    public Client getClient() {
        return Model.findByUuid(Client.class, this.clientId);
    }

    @Nullable
    public static Shift find(Client client, @Code int code) {
        // These column names correspond to the fields clientId and code, so renaming either field
        // means updating this string too.
        return Model.first(Shift.class,
                "CLIENT_ID = ? and CODE = ? ",
                client.getUuid(), String.valueOf(code)
        );
    }

}
