/*
 * A weather condition configured per client, with a sort order and an active flag, kept as a local
 * table row filled by Gson. mapToCode translates the condition strings defined in Forecast into
 * integer codes.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.forecast.Forecast;
import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Table
public class AdmWeatherCondition extends Model {

  @Expose
  @SerializedName("DatClienteId")
  private String clientId;

  @Expose
  @SerializedName("Codigo")
  private int code;

  @Expose
  @SerializedName("Descricao")
  private String description;

  @Expose
  @SerializedName("Ordem")
  private int sort;

  @Expose
  @SerializedName("Ativo")
  private boolean active;

  /**
   * clientId holds the client's UUID, which getClient resolves through findByUuid.
   */
  public String getClientId() {
    return clientId;
  }

  public void setClientId(@NonNull String clientId) {
    this.clientId       = clientId;
    this.setSynchronized(false);
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code           = code;
    this.setSynchronized(false);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(@NonNull @Size(max = 100) String description) {
    this.description    = description;
    this.setSynchronized(false);
  }

  public int getSort() {
    return sort;
  }

  public void setSort(int sort) {
    this.sort           = sort;
    this.setSynchronized(false);
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active         = active;
    this.setSynchronized(false);
  }

  /**
   * Runs a lookup on every call; the result is not cached.
   */
  public Client getClient(){
    return findByUuid(Client.class, clientId);
  }

  /**
   * Returns non-deleted rows in ascending SORT order across all clients, since no CLIENT_ID filter
   * is applied.
   */
  public static List<AdmWeatherCondition> findAll(){
    return find(AdmWeatherCondition.class, "DELETED = 0 order by SORT");
  }

  /**
   * Double-brace initialization builds this map once, when the class loads. The codes are not
   * consecutive: 6, 8 and 12 are never produced, and snow maps to 11 while fog maps to 10. get
   * returns null for any string not listed here.
   */
  public static final Map<String, Integer> mapToCode = new HashMap<String, Integer>(){{

    put(Forecast.CONDITION_CLEAR_DAY            , 1);
    put(Forecast.CONDITION_CLEAR_NIGHT          , 2);
    put(Forecast.CONDITION_PARTLY_CLOUDY_DAY    , 3);
    put(Forecast.CONDITION_PARTLY_CLOUDY_NIGHT  , 4);
    put(Forecast.CONDITION_CLOUDY               , 5);
    put(Forecast.CONDITION_RAIN                 , 7);
    put(Forecast.CONDITION_SLEET                , 9);
    put(Forecast.CONDITION_SNOW                 , 11);
    put(Forecast.CONDITION_FOG                  , 10);
    put(Forecast.CONDITION_WIND                 , 13);

  }};

}
