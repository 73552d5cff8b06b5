/*
 * A client's verification item, with a code, a description and an active flag, persisted as a
 * table and mapped by Gson to the JSON keys in @SerializedName. Every setter stores its value and
 * calls setSynchronized(false). getClient resolves clientId by uuid.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class Verification extends Model {

	@Expose @SerializedName("DatClienteId")
	private String clientId;

	@Expose @SerializedName("Codigo")
	private String code;

	@Expose @SerializedName("Descricao")
	private String description;

	@Expose @SerializedName("Ativo")
	private boolean active;

	public String getClientId() {

		return clientId;

	}

	public void setClientId(@NonNull String clientId) {

		this.clientId = clientId;
		setSynchronized(false);

	}

	public String getCode() {

		return code;

	}

	public void setCode(String code) {

		this.code = code;
		setSynchronized(false);

	}

	public String getDescription() {

		return description;

	}

	public void setDescription(@NonNull @Size(max = 100) String description) {

		this.description = description;
		setSynchronized(false);

	}

	public boolean isActive() {

		return active;

	}

	public void setActive(boolean active) {

		this.active = active;
		setSynchronized(false);

	}

	public Client getClient() {

		return Client.findByUuid(Client.class, clientId);

	}

}
