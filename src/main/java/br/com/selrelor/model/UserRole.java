package br.com.selrelor.model;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

/**
 * Role of a user in a client, pulled from the server.
 */
@Table
public class UserRole extends Model {

	@Expose @SerializedName("DatUsuarioId")
	private String userId;

	@Expose @SerializedName("DatClienteId")
	private String clientId;

	@Expose @SerializedName("AdmPapelId")
	private String roleId;

}
