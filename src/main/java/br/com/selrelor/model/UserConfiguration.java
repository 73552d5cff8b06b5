/*
 * Holds a user's current client, project, session and language as a persisted row, with each field
 * mapped to the JSON key in its @SerializedName. Every setter stores its value and calls
 * setSynchronized(false). Both static lookups start from the logged-in user, take that user's
 * first configuration row and resolve one id from it.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class UserConfiguration extends Model {

	@Expose @SerializedName("DatUsuarioId")
	private String userId;

	@Expose @SerializedName("DatClienteId")
	private String clientId;

	@Expose @SerializedName("DatProjetoId")
	private String projectId;

	@Expose @SerializedName("SessaoId")
	private String sessionId;

	@Expose @SerializedName("AdmIdiomaId")
	private String admLanguageId;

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

	public String getSessionId() {

		return sessionId;

	}

	public void setSessionId(String sessionId) {

		this.sessionId = sessionId;
		setSynchronized(false);

	}

	public String getAdmLanguageId() {

		return admLanguageId;

	}

	public void setAdmLanguageId(String admLanguageId) {

		this.admLanguageId = admLanguageId;
		setSynchronized(false);

	}

	/**
	 * Returns null when no user is logged in or when that user has no configuration row. Otherwise
	 * it returns the client named by the row's clientId. USER_ID is the column the ORM derives
	 * from the userId field, and it is matched against the logged user's uuid.
	 */
	public static Client getClient() {

		User loggedUser = User.getLoggedUser();
		UserConfiguration userConfiguration = null;
		if (loggedUser != null) {
			userConfiguration = User.first(UserConfiguration.class, "USER_ID = ?", new String[]{loggedUser.getUuid()});
		}

		return (userConfiguration != null) ? Client.findByUuid(Client.class, userConfiguration.getClientId()) : null;

	}

	public static Project getProject() {

		User loggedUser = User.getLoggedUser();
		UserConfiguration userConfiguration = null;
		if (loggedUser != null) {
			userConfiguration = User.first(UserConfiguration.class, "USER_ID = ?", new String[]{loggedUser.getUuid()});
		}

		return (userConfiguration != null) ? Project.findByUuid(Project.class, userConfiguration.getProjectId()) : null;

	}

}
