/*
 * Defines a label stored in its own table and tied to a DCR through DcrRelatedModel, with a
 * service, an optional area, a short description and a colour. Each setter clears the synchronized
 * flag so a later sync pass picks the record up again. The static helpers query the table with the
 * soft-delete filter DELETED = 0. createCode builds an abbreviation from the first letters of the
 * service and area descriptions.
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
public class DcrLabel extends DcrRelatedModel {

    @Size(max = 5)
    @Expose
    @SerializedName("Descricao")
    private String description;
    @Size(7)
    @Expose
    @SerializedName("Cor")
    private String color;
    @NonNull
    @Expose
    @SerializedName("DatServicoId")
    private String serviceId;
    /**
     * A null areaId means the label covers the service with no area, and the null branch of exists
     * matches that case.
     */
    @Nullable
    @Expose
    @SerializedName("DatAreaId")
    private String areaId;

    public DcrLabel() {

    }

    @NonNull
    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(@NonNull String serviceId) {
        this.serviceId = serviceId;
        setSynchronized(false);
    }

    @Nullable
    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(@Nullable String areaId) {
        this.areaId = areaId;
        setSynchronized(false);
    }

    @NonNull
    public String getDescription() {
        return description;
    }

    public void setDescription(@NonNull String description) {
        this.description = description;
        setSynchronized(false);
    }

    @NonNull
    public String getColor() {
        return color;
    }

    public void setColor(@NonNull String colorString) {
        this.color = colorString;
        setSynchronized(false);
    }

    @NonNull
    public Service getService() {
        return Model.findByUuid(Service.class, serviceId);
    }

    @Nullable
    public Area getArea() {
        if (areaId != null)
            return Model.findByUuid(Area.class, areaId);
        else
            return null;
    }

    /**
     * A null area needs its own query because SQL "AREA_ID = ?" never matches a NULL column, so
     * "is null" is used instead.
     */
    public static boolean exists(@NonNull Dcr dcr, @NonNull Service service, @Nullable Area area) {
        if (area != null)
            return Model.exists(DcrLabel.class, "DCR_ID = ? and SERVICE_ID = ? and AREA_ID = ? and DELETED = 0", dcr.getUuid(), service.getUuid(), area.getUuid());
        else
            return Model.exists(DcrLabel.class, "DCR_ID = ? and SERVICE_ID = ? and AREA_ID is null and DELETED = 0", dcr.getUuid(), service.getUuid());
    }

    public static List<DcrLabel> findAll(@NonNull Dcr dcr) {
        // Only labels that are not soft-deleted are returned, in alphabetical order of
        // description.
        return Model.find(DcrLabel.class, "  DCR_ID = ? and DELETED = 0 order by DESCRIPTION ", dcr.getUuid());
    }

    /**
     * Example: service "Wall Painting" with no area gives "WP", and with area "North Block" it
     * gives "W/N". A one-word service with no area gives a single letter. Each description must be
     * non-empty and must not start with a space, or charAt(0) throws.
     */
    public static String createCode(@NonNull Service service, @Nullable Area area) {
        String code = null;
        // Despite the @NonNull hint, a null service makes the method return null.
        if (service != null) {
            String[] serviceParts = service.getDescription().split(" ");
            code = String.valueOf(serviceParts[0].charAt(0));
            if (area == null) {
                if (serviceParts.length > 1)
                    code = code + String.valueOf(serviceParts[1].charAt(0));
            } else {
                String[] areaParts = area.getDescription().split(" ");
                code = code + "/" + String.valueOf(areaParts[0].charAt(0));
            }
        }
        return code;
    }

}
