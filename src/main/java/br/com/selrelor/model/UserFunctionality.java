/*
 * Records that a user may use a functionality within a client, with a flag that marks the default
 * one, as a persisted row mapped to the JSON keys in @SerializedName. The setters only store their
 * values. The static exists check links rows to Functionality records through the functionality's
 * integer code rather than through its uuid.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.List;

@Table
public class UserFunctionality extends Model {

	@Expose @SerializedName("AdmFuncionalidadeId")
	private String functionalityId;

	@Expose @SerializedName("DatUsuarioId")
	private String userId;
	
	@Expose @SerializedName("DatClienteId")
	private String clientId;

	@Expose @SerializedName("IsDefault")
	private boolean defaultFunctionality;

	public String getFunctionalityId() {

		return functionalityId;
		
	}

	public void setFunctionalityId(String functionalityId) {

		this.functionalityId = functionalityId;

	}

	public String getUserId() {

		return userId;

	}

	public void setUserId(String userId) {

		this.userId = userId;

	}

	public String getClientId() {

		return clientId;

	}

	public void setClientId(String clientId) {

		this.clientId = clientId;

	}

	public boolean isDefaultFunctionality() {

		return defaultFunctionality;

	}

	public void setDefaultFunctionality(boolean defaultFunctionality) {

		this.defaultFunctionality = defaultFunctionality;

	}

	public Functionality getFunctionality() {

		return Functionality.findByUuid(Functionality.class, functionalityId);

	}

	public User getUser() {

		return User.findByUuid(User.class, userId);

	}

	public Client getClient() {

		return Client.findByUuid(Client.class, clientId);

	}

	/**
	 * Loads every row for the user's and the client's uuids, resolves each row's Functionality,
	 * and returns true at the first one whose code equals functionality. Rows whose functionality
	 * is not found are skipped, and an empty result gives false. For example, rows pointing to
	 * codes 4 and 7, checked with functionality 7, return true on the second row.
	 */
	public static boolean exists(@NonNull User user, @NonNull Client client, int functionality) {

		List<UserFunctionality> userFunctionalityList = find(UserFunctionality.class, "USER_ID = ? and CLIENT_ID = ?", user.getUuid(), client.getUuid());
		for (UserFunctionality userFunctionality : userFunctionalityList) {
			Functionality functionalityObj = userFunctionality.getFunctionality();
			if ((functionalityObj != null) && (functionalityObj.getCode() == functionality)) {
				return true;
			}
		}

		return false;

	}

}
