/*
 * Each row ties a client and a verification to an answer record and a description. Every setter
 * stores its value and calls setSynchronized(false), and the instance getters resolve the stored
 * ids by uuid. The static findAll methods build raw SQL that reaches compositions through
 * VERIFICATION_SERVICE rows sharing the same VERIFICATION_ID. They keep only rows not marked
 * deleted.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.List;

@Table
public class VerificationComposition extends Model {

	/**
	 * Each constant carries a fixed integer code, read through getCode: YES is 1, NO is 2 and N_A
	 * is 3.
	 */
	public enum Answer {

		YES(1),
		NO(2),
		N_A(3);

		private int code;

		Answer(int code) { this.code = code; }
		public int getCode() { return code;  }

	}

	@Expose @SerializedName("DatClienteId")
	private String clientId;

	@Expose @SerializedName("DatVerificacaoId")
	private String verificationId;

	@Expose @SerializedName("AdmResposta")
	private String answerId;

	@Expose @SerializedName("Descricao")
	private String description;

	public String getClientId() {

		return clientId;

	}

	public void setClientId(@NonNull String clientId) {

		this.clientId = clientId;
		setSynchronized(false);

	}

	public String getVerificationId() {

		return verificationId;

	}

	public void setVerificationId(@NonNull String verificationId) {

		this.verificationId = verificationId;
		setSynchronized(false);

	}

	public String getAnswerId() {

		return answerId;

	}

	public void setAnswerId(@NonNull String answerId) {

		this.answerId = answerId;
		setSynchronized(false);

	}

	public String getDescription() {

		return description;

	}

	public void setDescription(@NonNull @Size(max = 100) String description) {

		this.description = description;
		setSynchronized(false);

	}

	public Client getClient() {

		return Client.findByUuid(Client.class, clientId);

	}

	public Verification getVerification() {

		return Verification.findByUuid(Verification.class, verificationId);

	}

	public AdmVerificationAnswer getAnswer() {

		return AdmVerificationAnswer.findByUuid(AdmVerificationAnswer.class, answerId);

	}

	/**
	 * Returns the compositions of the verification used by one verification service, matched on
	 * VS.UUID. The id from getUuidForQuery is joined into the SQL exactly as returned, so it must
	 * already be in a form the query accepts.
	 */
	public static List<VerificationComposition> findAll(VerificationService verificationService) {

		String serviceId = verificationService.getUuidForQuery();

		List<VerificationComposition> compositionList = VerificationComposition.findWithQuery(VerificationComposition.class, "                                                                                " +
				" select VC.* from VERIFICATION_COMPOSITION as VC                                             " +
				"        join VERIFICATION_SERVICE as VS                                                       " +
				"        on   VS.VERIFICATION_ID = VC.VERIFICATION_ID                                          " +
				"        and  VS.UUID      =  " + serviceId + "        and  VS.DELETED         = 0          " +
				" where VC.DELETED = 0                                                                 ");

		return compositionList;

	}

	/**
	 * Starts from all non-deleted verification services for the given service and narrows them by
	 * project and area inside the join condition, so the WHERE clause must be appended last. A
	 * null project, a null permission or the CLIENT permission adds no project filter. Any other
	 * permission adds a VS.PROJECT_ID condition, and AREA with a non-null area also adds
	 * VS.AREA_ID. For example, AREA with a null area filters by project alone.
	 */
	public static List<VerificationComposition> findAll(Project project, Area area, Service service) {

		StringBuilder query = new StringBuilder(" ");
		query.append(" select VC.* from VERIFICATION_COMPOSITION as VC                                ");
		query.append("        join VERIFICATION_SERVICE as VS                                         ");
		query.append("        on   VS.VERIFICATION_ID = VC.VERIFICATION_ID                            ");
		query.append("        and  VS.SERVICE_ID      =  ");
		query.append(service.getUuidForQuery());
		query.append(" ");
		query.append("        and  VS.DELETED         = 0                                             ");

		if (project != null) {
			AdmPermissionVerificationService admPermissionVerificationService = project.getAdmPermissionVerificationService();
			if ((admPermissionVerificationService != null) && admPermissionVerificationService.getCode() != Project.PermissionVerificationService.CLIENT.getCode()) {
				query.append(" and VS.PROJECT_ID = ");
				query.append(project.getUuidForQuery());
				query.append(" ");

				if ((area != null) && (admPermissionVerificationService.getCode() == Project.PermissionVerificationService.AREA.getCode())) {
					query.append(" and VS.AREA_ID = ");
					query.append(area.getUuidForQuery());
					query.append(" ");
				}
			}
		}

		query.append(" where VC.DELETED = 0 ");

		return VerificationComposition.findWithQuery(VerificationComposition.class, query.toString());


	}

}
