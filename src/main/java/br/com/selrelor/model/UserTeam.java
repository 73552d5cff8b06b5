/*
 * Stores one link between a user, a client, a company and a team, each held as a uuid string under
 * the server's JSON names. Every setter marks the record as needing sync. The getters resolve each
 * uuid to its local record.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class UserTeam extends Model {

	@Expose @SerializedName("DatUsuarioId")
	private String userId;

	@Expose @SerializedName("DatClienteId")
	private String clientId;

	@Expose @SerializedName("DatEmpresaId")
	private String companyId;

	@Expose @SerializedName("DatEquipeId")
	private String teamId;

	public String getUserId() {

		return userId;

	}

	/**
	 * Changing any link clears the synchronized flag, so the record is picked up for upload again.
	 */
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

	public String getCompanyId() {

		return companyId;

	}

	public void setCompanyId(@NonNull String companyId) {

		this.companyId = companyId;
		setSynchronized(false);

	}

	public String getTeamId() {

		return teamId;

	}

	public void setTeamId(@NonNull String teamId) {

		this.teamId = teamId;
		setSynchronized(false);

	}

	/**
	 * The lookup goes through the stored uuid and returns whatever findByUuid finds for it.
	 */
	public User getUser() {

		return User.findByUuid(User.class, userId);

	}

	public Client getClient() {

		return Client.findByUuid(Client.class, clientId);

	}

	public Company getCompany() {

		return Company.findByUuid(Company.class, companyId);

	}

	public Team getTeam() {

		return Team.findByUuid(Team.class, teamId);

	}

}
