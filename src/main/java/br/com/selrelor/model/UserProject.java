/*
 * Persists a user's membership in a project of a client, with an admin flag, as a row whose fields
 * map to the JSON keys in @SerializedName. Every setter stores its value and calls
 * setSynchronized(false). getUser, getClient and getProject resolve the stored ids by uuid on each
 * call.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class UserProject extends Model {

	@Expose @SerializedName("DatUsuarioId")
	private String userId;

	@Expose @SerializedName("DatClienteId")
	private String clientId;

	@Expose @SerializedName("DatProjetoId")
	private String projectId;

	/**
	 * This field is a boxed Boolean, so it stays null when the JSON has no such key, and isAdmin
	 * returns that null. Callers that unbox it must handle null.
	 */
	@Expose @SerializedName("Administrador")
	private Boolean admin;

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

	public String getProjectId() {

		return projectId;

	}

	public void setProjectId(String projectId) {

		this.projectId = projectId;
		setSynchronized(false);

	}

	public Boolean isAdmin() {

		return admin;

	}

	public void setAdmin(Boolean admin) {

		this.admin = admin;
		setSynchronized(false);

	}

	public User getUser() {

		return User.findByUuid(User.class, userId);

	}

	public Client getClient() {

		return Client.findByUuid(Client.class, clientId);

	}

	public Project getProject() {

		return Project.findByUuid(Project.class, projectId);

	}

}
