/*
 * A client record that Gson fills from Nome, RazaoSocial, Cnpj, Email and Ativo, and that is
 * stored locally. Every setter marks the row as not synchronized. Other models hold a client's
 * UUID and resolve it through findByUuid.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class Client extends Model{

  @Expose
  @SerializedName("Nome")
  private String name;

  @Expose
  @SerializedName("RazaoSocial")
  private String socialName;

  /**
   * The 18-character limit on its setter fits a CNPJ written with punctuation: 14 digits plus 4
   * separators.
   */
  @Expose
  @SerializedName("Cnpj")
  private String registrationNumber;

  @Expose
  @SerializedName("Email")
  private String email;

  @Expose
  @SerializedName("Ativo")
  private boolean active;

  public String getName() {
    return name;
  }

  /**
   * name must be non-null and at most 200 characters, while socialName and email may be null.
   */
  public void setName(@NonNull @Size(max = 200) String name) {
    this.name                 = name;
    this.setSynchronized(false);
  }

  public String getSocialName() {
    return socialName;
  }

  public void setSocialName(@Size(max = 255) String socialName) {
    this.socialName           = socialName;
    this.setSynchronized(false);
  }

  public String getRegistrationNumber() {
    return registrationNumber;
  }

  public void setRegistrationNumber(@Size(max = 18) String registrationNumber) {
    this.registrationNumber   = registrationNumber;
    this.setSynchronized(false);
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(@Size(max = 250) String email) {
    this.email                = email;
    this.setSynchronized(false);
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active               = active;
    this.setSynchronized(false);
  }

}
