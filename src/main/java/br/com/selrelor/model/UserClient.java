/*
 * Stores one link between a user and a client as a persisted table, with a flag for whether that
 * user owns the client. Gson maps each field to the JSON key given in its @SerializedName. Every
 * setter stores its value and then calls setSynchronized(false). getUser and getClient resolve the
 * stored ids through findByUuid on each call.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class UserClient extends Model {

	@Expose @SerializedName("DatUsuarioId")
	private String userId;

	@Expose @SerializedName("DatClienteId")
	private String clientId;

	@Expose @SerializedName("Owner")
	private boolean owner;

	public String getUserId() {

		return userId;

	}

	public void setUserId(@NonNull String userId) {

		this.userId = userId;
		setSynchronized(false);

	}

	public String getClientId() {

		return clientId;

	}

	public void setClientId(@NonNull String clientId) {

		this.clientId = clientId;
		setSynchronized(false);

	}

	public boolean isOwner() {

		return owner;

	}

	public void setOwner(boolean owner) {

		this.owner = owner;
		setSynchronized(false);

	}

	public User getUser() {

		return User.findByUuid(User.class, userId);

	}

	public Client getClient() {

		return Client.findByUuid(Client.class, clientId);

	}

}
