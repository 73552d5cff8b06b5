/*
 * A verification permission setting that Gson fills from Codigo, Descricao and DescricaoCompleta
 * and that is stored as a table row. Every setter flags the row as unsynchronized.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class AdmPermissionVerificationService extends Model {

  @Expose
  @SerializedName("Codigo")
  private int code;

  @Expose
  @SerializedName("Descricao")
  private String description;

  @Expose
  @SerializedName("DescricaoCompleta")
  private String fullDescription;

  public int getCode() {
    return code;
  }

  /**
   * Area.findAllForSvf compares this code with the code of
   * Project.PermissionVerificationService.AREA. A match adds the VERIFICATION_SERVICE join to the
   * area query.
   */
  public void setCode(int code) {
    this.code           = code;
    this.setSynchronized(false);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(@NonNull @Size(max = 254) String description) {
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

}
