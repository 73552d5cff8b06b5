/*
 * An answer option, identified by Codigo and described by Descricao, stored locally. first fetches
 * one non-deleted answer by code.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class AdmVerificationAnswer extends Model {

  @Expose
  @SerializedName("Codigo")
  private int code;

  @Expose
  @SerializedName("Descricao")
  private String description;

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

  /**
   * Looks up the first non-deleted row whose CODE matches. The int is turned into its decimal
   * string, for example 3 becomes "3", and is bound as the query parameter.
   */
  public static AdmVerificationAnswer first(int code) {
    return first(AdmVerificationAnswer.class, "  CODE = ? and DELETED = 0", String.valueOf(code));
  }

}
