/*
 * Persists weather entries for a DCR: a condition key, a start and end time, an observation and
 * optional measurements of temperature, humidity and precipitation. Each setter stores its value
 * and clears the synchronized flag. findAll returns a DCR's live entries in registration order.
 * findLatest returns the single live entry that ends last. The nested Condition enum maps integer
 * codes 1 to 14 to a drawable icon and a string description. Its lookup scans the constants in
 * declaration order.
 */
package br.com.selrelor.model;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.annotation.StringRes;

import br.com.selrelor.R;
import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.Date;
import java.util.List;

/**
 * Dcr Weathers representation.
 */
@Table
@SuppressWarnings("unused")
public class DcrWeather extends DcrRelatedModel {

    /**
     * Key of an AdmWeatherCondition row, which getAdmWeatherCondition resolves through
     * Model.findByUuid.
     */
    @Expose
    @SerializedName("AdmCondicaoClimaticaId")
    private String admWeatherConditionId;

    /**
     * Ending timestamp. findLatest orders on its column, FINAL_TIME, to pick the most recent
     * entry.
     */
    @Expose
    @SerializedName("DataHoraTermino")
    private Date finalTime;

    @Expose
    @SerializedName("DataHoraInicio")
    private Date initialTime;

    @Expose
    @SerializedName("Observacao")
    private String observation;

    /**
     * Boxed Float, so a measurement that was never given stays null instead of becoming zero. The
     * same applies to precipitation and temperature.
     */
    @Expose
    @SerializedName("Umidade")
    private Float humidity;

    @Expose
    @SerializedName("Precipitacao")
    private Float precipitation;

    @Expose
    @SerializedName("Temperatura")
    private Float temperature;

    public String getAdmWeatherConditionId() {
        return admWeatherConditionId;
    }

    public void setAdmWeatherConditionId(@NonNull String admWeatherConditionId) {
        this.admWeatherConditionId = admWeatherConditionId;
        this.setSynchronized(false);
    }

    public Date getInitialTime() {
        return initialTime;
    }

    public void setInitialTime(@NonNull Date initialTime) {
        this.initialTime = initialTime;
        this.setSynchronized(false);
    }

    public Date getFinalTime() {
        return finalTime;
    }

    public void setFinalTime(@NonNull Date finalTime) {
        this.finalTime = finalTime;
        this.setSynchronized(false);
    }

    public Float getTemperature() {
        return temperature;
    }

    public void setTemperature(Float temperature) {
        this.temperature = temperature;
        this.setSynchronized(false);
    }

    public Float getHumidity() {
        return humidity;
    }

    public void setHumidity(Float humidity) {
        this.humidity = humidity;
        this.setSynchronized(false);
    }

    public Float getPrecipitation() {
        return precipitation;
    }

    public void setPrecipitation(Float precipitation) {
        this.precipitation = precipitation;
        this.setSynchronized(false);
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(@Size(max = 3000) String observation) {
        this.observation = observation;
        this.setSynchronized(false);
    }

    public AdmWeatherCondition getAdmWeatherCondition() {
        return Model.findByUuid(AdmWeatherCondition.class, admWeatherConditionId);
    }

    /**
     * Live entries for the DCR, ordered by REGISTRATION_DATE ascending, so the oldest registration
     * comes first.
     */
    public static List<DcrWeather> findAll(Dcr dcr) {
        return Model.findWithQuery(DcrWeather.class, "select * from DCR_WEATHER where DCR_ID = ? and DELETED = 0 order by REGISTRATION_DATE", dcr.getUuid());
    }

    /**
     * Model.first takes the first row of the FINAL_TIME descending order, which is the live entry
     * with the latest end time, or null if there are none.
     */
    public static DcrWeather findLatest(Dcr dcr) {
        return Model.first(DcrWeather.class, "DCR_ID = ? and DELETED = 0 order by FINAL_TIME desc", dcr.getUuid());
    }

    /**
     * Weather condition codes with their icon and description resources.
     */
    public enum Condition {
        /**
         * Each constant carries a numeric code plus its icon and description resource ids. The
         * codes run 1 to 14 without gaps, in declaration order.
         */
        CLEAR_DAY(1, R.drawable.ic_weather_condition_clear_day_18dp, R.string.weather_condition_clear_day),
        CLEAR_NIGHT(2, R.drawable.ic_weather_condition_clear_night_18dp, R.string.weather_condition_clear_night),
        PARTLY_CLOUDY_DAY(3, R.drawable.ic_weather_condition_cloudy_partly_day_18dp, R.string.weather_condition_cloudy_partly_day),
        PARTLY_CLOUDY_NIGHT(4, R.drawable.ic_weather_condition_cloudy_partly_night_18dp, R.string.weather_condition_cloudy_partly_night),
        CLOUDY(5, R.drawable.ic_weather_condition_cloudy_18dp, R.string.weather_condition_cloudy),
        RAIN_LIGHT(6, R.drawable.ic_weather_condition_rain_light_18dp, R.string.weather_condition_rain_light),
        RAIN(7, R.drawable.ic_weather_condition_rain_18dp, R.string.weather_condition_rain),
        RAIN_HEAVY(8, R.drawable.ic_weather_condition_rain_heavy_18dp, R.string.weather_condition_rain_heavy),
        SLEET(9, R.drawable.ic_weather_condition_sleet_18dp, R.string.weather_condition_sleet),
        FOG(10, R.drawable.ic_weather_condition_fog_18dp, R.string.weather_condition_fog),
        SNOW(11, R.drawable.ic_weather_condition_snow_18dp, R.string.weather_condition_snow),
        WIND_LIGHT(12, R.drawable.ic_weather_condition_wind_light_18dp, R.string.weather_condition_wind_light),
        WIND(13, R.drawable.ic_weather_condition_wind_18dp, R.string.weather_condition_wind),
        WIND_HEAVY(14, R.drawable.ic_weather_condition_wind_heavy_18dp, R.string.weather_condition_wind_heavy);

        /**
         * Numeric code used for lookup by findMatch.
         */
        private int code;

        /**
         * Declared as a nullable Integer, although every constant above passes a resource id.
         */
        @Nullable
        @DrawableRes
        private Integer iconResId;

        @Nullable
        @StringRes
        private Integer descriptionResId;

        Condition(int code, @Nullable @DrawableRes Integer iconResId, @Nullable @StringRes Integer descriptionResId) {
            this.code = code;
            this.iconResId = iconResId;
            this.descriptionResId = descriptionResId;
        }

        public int getCode() {
            return code;
        }

        @Nullable
        @DrawableRes
        public Integer getIconResId() {
            return iconResId;
        }

        @Nullable
        @StringRes
        public Integer getDescriptionResId() {
            return descriptionResId;
        }

        /**
         * Finds the enum that matches the given code.
         *
         * @param code The code to search for.
         * @return The Enum that matches the code, or null if none match.
         */
        public static Condition findMatch(int code) {
            // A linear scan over values(). For example, findMatch(7) returns RAIN, while
            // findMatch(0) or findMatch(15) returns null, so callers must handle a missing match.
            for (Condition condition : values()) {
                if (condition.getCode() == code) {
                    return condition;
                }
            }

            return null;
        }
    }
}
