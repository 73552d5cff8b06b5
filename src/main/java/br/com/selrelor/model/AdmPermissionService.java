/*
 * A permission setting record that is filled by Gson from the server's Codigo, Descricao,
 * DescricaoCompleta and Ativo fields and kept as a local table row. Each setter also calls
 * setSynchronized(false), so any edit marks the row as differing from the server copy.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class AdmPermissionService extends Model {

  @Expose
  @SerializedName("Codigo")
  private int code;

  @Expose
  @SerializedName("Descricao")
  private String description;

  @Expose
  @SerializedName("DescricaoCompleta")
  private String fullDescription;

  @Expose
  @SerializedName("Ativo")
  private boolean active;

  /**
   * These are the known values of getCode. The caller compares getCode with them to pick a
   * behaviour.
   */
  public static final int COMPANY           = 1;
  public static final int COMPANY_RESTRICT  = 2;

  public int getCode() {
    return code;
  }

  /**
   * Changing the code changes which constant this row matches, and the row is flagged as
   * unsynchronized.
   */
  public void setCode(@Size(max = 16) int code) {
    this.code            = code;
    this.setSynchronized(false);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(@NonNull @Size(max = 250) String description) {
    this.description     = description;
    this.setSynchronized(false);
  }

  public String getFullDescription() {
    return fullDescription;
  }

  public void setFullDescription(@Size(max = 3000) String fullDescription) {
    this.fullDescription = fullDescription;
    this.setSynchronized(false);
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active          = active;
    this.setSynchronized(false);
  }

}
