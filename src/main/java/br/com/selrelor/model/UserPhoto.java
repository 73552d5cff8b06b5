/*
 * A media record for a user's photo within a client, which adds a user id and a client id to what
 * ModelMedia provides; each setter also calls setSynchronized(false).
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class UserPhoto extends ModelMedia {

	@Expose @SerializedName("DatUsuarioId")
	private String userId;

	@Expose @SerializedName("DatClienteId")
	private String clientId;

	public String getClientId() {

		return clientId;

	}

	public void setClientId(@NonNull String clientId) {

		this.clientId = clientId;
		setSynchronized(false);

	}

	public String getUserId() {

		return userId;

	}

	public void setUserId(@NonNull String userId) {

		this.userId = userId;
		setSynchronized(false);

	}

	/**
	 * Replaces ModelMedia's getPath with the fixed value "User" for every user photo.
	 */
	@Override
	protected String getPath() {

		return "User";

	}

}
