/*
 * A permission setting record that is filled by Gson from the server's Codigo, Descricao,
 * DescricaoCompleta and Ativo fields and stored as a local table row. Every setter also clears the
 * synchronized flag inherited from Model, so any local change marks the row as not synchronized.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class AdmPermissionCompanyTeam extends Model {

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
   * Company.findAll compares a project's permission code with these values. COMPANY restricts
   * companies through USER_COMPANY links, and COMPANY_TEAM restricts them through USER_TEAM links.
   */
  public static final int COMPANY       = 1;
  public static final int COMPANY_TEAM  = 2;

  public int getCode() {
    return code;
  }

  /**
   * Like the other setters, this marks the row as unsynchronized even when the value is unchanged.
   */
  public void setCode(@Size(max = 16) int code) {
    this.code           = code;
    this.setSynchronized(false);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(@NonNull @Size(max = 250) String description) {
    this.description    = description;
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

  public void setActive(@NonNull boolean active) {
    this.active         = active;
    this.setSynchronized(false);
  }

}
