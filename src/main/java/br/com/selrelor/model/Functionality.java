package br.com.selrelor.model;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

/**
 * Feature of the system that a user, plan or role may be granted, pulled from the server like the
 * other Adm tables. Its code is compared with the codes of controller.util.Permission.
 */
@Table
public class Functionality extends Model {

  @Expose
  @SerializedName("Codigo")
  private int code;

  @Expose
  @SerializedName("Descricao")
  private String description;

  public int getCode() {
    return code;
  }
}
