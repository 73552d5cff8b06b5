/*
 * Defines the locally stored user record: its fields go to and from the server's JSON under the
 * listed names, and the rows live in a local Sugar table. At most one row carries the logged-in
 * flag, so there is one current user. Login goes to the server first and falls back to a local
 * match on email and SHA-1 password hash. A successful online login also pulls that user's
 * configuration before the callback runs. The static session and sync methods send synchronous
 * requests built from the action and parameter names declared here.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.Netlib;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.netlib.request.Action;
import br.com.selrelor.netlib.request.Request;
import br.com.selrelor.netlib.request.RequestBuilder;
import br.com.selrelor.sync.Synchronizer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

@Table
public class User extends Model	{

	public static final String PARAM_SIGNUP_ID = "usuarioId";

	public static final String ACTION_LOGIN = "loginMobile";
		public static final String PARAM_LOGIN_EMAIL    = "email";
		public static final String PARAM_LOGIN_PASSWORD = "senha";

	public static final String ACTION_SIGNUP = "cadastroUsuario";

	public static final String ACTION_SYNC = "sincSemUsuarioSessao";
		public static final String PARAM_SYNC_CLIENT = "clienteId";
		public static final String PARAM_SYNC_LAST	 = "dataUltimaSinc";
		public static final String PARAM_SYNC_LIMIT  = "dataLimite";

	public static final String ACTION_SESSION = "sessaoAtiva";
		public static final String PARAM_SESSION_ID = "usuarioId";

	/**
	 * Receives the user who logged in, or null if none matched, together with any error from the
	 * server call.
	 */
	public interface LoginCallback {

		void done(User user, Exception exception);

	}

	public interface SessionCallback {

		void done(String action, Exception exception);

	}
	
	@Expose @SerializedName("Nome")
	private String name;

	@Expose @SerializedName("Email")
	private String email;

	@Expose @SerializedName("Senha")
	private String password;

	@Expose @SerializedName("Telefone")
	private String phone;

	@Expose @SerializedName("Ativo")
	private boolean active;

	@Expose @SerializedName("Foto")
	private byte[] picture;

	/**
	 * Kept only in the local table and never sent to or read from the server; it marks the single
	 * current user.
	 */
	@Expose(serialize = false, deserialize = false)
	private boolean loggedIn;

	@Expose(serialize = false, deserialize = false)
	private Date lastSync;

	public String getName() {

		return name;

	}

	public void setName(String name) {

		this.name = name;

	}

	public String getEmail() {

		return email;

	}

	public void setEmail(String email) {

		this.email = email;

	}

	public String getPassword() {

		return password;

	}

	public void setPassword(String password) {

		this.password = password;

	}

	public String getPhone() {

		return phone;

	}

	public void setPhone(String phone) {

		this.phone = phone;

	}

	public boolean isActive() {

		return active;

	}

	public void setActive(boolean active) {

		this.active = active;

	}

	public byte[] getPicture() {

		return picture;

	}

	public void setPicture(byte[] picture) {

		this.picture = picture;

	}

	public boolean isLoggedIn() {

		return loggedIn;

	}

	/**
	 * Sets the flag and saves the record. When logging in, any other user still flagged has their
	 * password replaced by its SHA-1 hex and is saved as logged out first, so only one row stays
	 * flagged.
	 */
	public void setLoggedIn(boolean loggedIn) {

		if (loggedIn) {
			User loggedUser = User.first(User.class, "LOGGED_IN = ? ", new String[]{"1"});
			if ((loggedUser != null) && !loggedUser.equals(this)) {
				loggedUser.setPassword(toSHA1(loggedUser.getPassword()));
				loggedUser.setLoggedIn(false);
				SugarRecord.save(loggedUser);
			}
		}

		this.loggedIn = loggedIn;
		// Saves on every call, so any field changed earlier through a plain setter is written here
		// too.
		SugarRecord.save(this);

	}

	public Date getLastSync() {

		return lastSync;

	}

	public void setLastSync(@NonNull Date lastSync) {

		this.lastSync = lastSync;
		SugarRecord.save(this);

	}

	/**
	 * Scans every stored user and returns the first one flagged, or null when no one is logged in.
	 */
	public static User getLoggedUser() {

		for (User user : User.findAll(User.class)) {
			if (user.isLoggedIn()) {
				return user;
			}
		}

		return null;

	}

	/**
	 * Hashes the current password before clearing the flag, so the stored row again matches the
	 * hash-based offline lookup. The network session is closed even if no user was logged in.
	 */
	public static void logout() {

		User loggedUser = getLoggedUser();
		if (loggedUser != null) {
			loggedUser.setPassword(toSHA1(loggedUser.getPassword()));
			loggedUser.setLoggedIn(false);
		}

		Netlib.getInstance().closeSession();

	}

	/**
	 * With online false, or when the server returns no list, the local table is checked against
	 * the SHA-1 of the password. Any server error is still passed to the callback.
	 */
	public static void login(final String email, final String password, boolean online, final LoginCallback callback) {

		if (online) {
			Action action = new Action(ACTION_LOGIN);
			action.putParameter(PARAM_LOGIN_EMAIL, email);
			action.putParameter(PARAM_LOGIN_PASSWORD, password);

			RequestBuilder<User> requestBuilder = new RequestBuilder<>(User.class);
			requestBuilder.addAction(action);

			Netlib.getInstance().get(requestBuilder, new Request.Callback<User>() {

				@Override
				public void done(String action, List<User> objects, Exception exception) {

					if (objects != null) {
						User user = objects.get(0);
						user.setPassword(password);
						user.setLoggedIn(true);

						// The callback is held back until the configuration request has finished.
						syncUserConfiguration(user, callback);
					} else {
						User user = tryOfflineLogin(email, password);
						if (callback != null) {
							callback.done(user, exception);
						}
					}

				}

			});
		} else {
			User user = tryOfflineLogin(email, password);
			if (callback != null) {
				callback.done(user, null);
			}
		}

	}

	private static User tryOfflineLogin(String email, String password) {
		List<User> userList = (User.find(User.class, "EMAIL = ? and PASSWORD = ?", email, toSHA1(password)));
		User user = null;

		if (! userList.isEmpty()) {
			user = userList.get(0);
			// The plain password goes back on the record before it is saved as logged in, so a
			// later logout can hash it again.
			user.setPassword(password);
			user.setLoggedIn(true);
		}

		return user;
	}

	/**
	 * The callback fires whether or not the configuration arrived and gets the configuration
	 * request's error. The login itself has already been saved.
	 */
	private static void syncUserConfiguration(final User user, final LoginCallback callback) {

		Action action = new Action("Sinc");

		RequestBuilder<UserConfiguration> requestBuilder = new RequestBuilder<>(UserConfiguration.class);
		requestBuilder.addAction(action);

		Netlib.getInstance().get(requestBuilder, new Request.Callback<UserConfiguration>() {

			@Override
			public void done(String action, List<UserConfiguration> objects, Exception exception) {

				if (objects != null) {
					UserConfiguration userConfiguration = objects.get(0);
					// Links the fetched configuration to the user by uuid before storing it.
					userConfiguration.setUserId(user.getUuid());
					userConfiguration.save();
				}

				if (callback != null) {
					callback.done(user, exception);
				}

			}

		});

	}

	/**
	 * Returns false when no user is logged in. If the server reports no active session, it logs in
	 * again with the stored email and password and returns true only if that login returns at
	 * least one user.
	 */
	public static boolean verifySession() {

		if (User.getLoggedUser() == null) {
			return false;
		}

		Action action = new Action(ACTION_SESSION);
		action.putParameter(PARAM_SESSION_ID, User.getLoggedUser().getUuid());

		RequestBuilder<User> requestBuilder = new RequestBuilder<>(User.class);
		requestBuilder.addAction(action);

		String jsonResponse = Netlib.getInstance().request(Request.Method.GET, requestBuilder);
		// Treats the literal JSON text null the same as no response.
		if ((jsonResponse == null) || (jsonResponse.equals("null"))) {
			action = new Action(ACTION_LOGIN);
			action.putParameter(PARAM_LOGIN_EMAIL, User.getLoggedUser().getEmail());
			action.putParameter(PARAM_LOGIN_PASSWORD, User.getLoggedUser().getPassword());

			requestBuilder = new RequestBuilder<>(User.class);
			requestBuilder.addAction(action);

			List<User> users = (List<User>) Netlib.getInstance().request(Request.Method.GET, requestBuilder, Netlib.RESPONSE_TYPE_MODEL);
			if ((users == null) || users.isEmpty()) {
				return false;
			}
		}

		return true;

	}

	/**
	 * Fetches users changed since lastSync, limited to the current client when one is configured.
	 * The result is saved locally and returned as received.
	 */
	public static List<User> sync(Date lastSync) {

		Action action = Synchronizer.getSyncAction(ACTION_SYNC, lastSync);

		Client client = UserConfiguration.getClient();
		if (client != null) {
			action.putParameter(PARAM_SYNC_CLIENT, client.getUuid());
		}

		RequestBuilder<User> requestBuilder = new RequestBuilder<>(User.class);
		requestBuilder.addAction(action);

		List<User> users = (List<User>) Netlib.getInstance().request(Request.Method.GET, requestBuilder, Netlib.RESPONSE_TYPE_MODEL);
		Synchronizer.saveAll(User.class, users);

		return users;

	}

	private static String toSHA1(String data) {

		StringBuffer hexString = new StringBuffer();

		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			byte[] passWBytes = data.getBytes();
			byte[] digested = digest.digest(passWBytes);
			for (int i = 0 ; i < digested.length ; i++) {
				// Adding 0x100 makes every byte three hex digits, and dropping the first keeps two
				// with a leading zero: byte 0x0a gives 266, written "10a", giving "0a".
				String hexachar = Integer.toString( (digested[i] & 0xff) + 0x100, 16 ).substring(1);
				hexString.append(hexachar);
			}
		} catch (NoSuchAlgorithmException e) {
			// If the algorithm is unavailable, the buffer stays empty and an empty string is
			// returned.
			e.printStackTrace();
		}

		return hexString.toString();

	}

}
