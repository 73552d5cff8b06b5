package br.com.selrelor.netlib.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * A core class responsible for saving the cookies, allowing to access
 * the authenticated services since it adds the cookies to the requests
 * and keeps the session in the {@link SharedPreferences}.
 */
public class Session {

    private static final String KEY_COOKIE = "Cookie";
    private static final String KEY_SET_COOKIE = "Set-Cookie";

    private String sessionKey;
    private SharedPreferences preferences;

    /**
     * Creates the session and sets up the store for the session.
     *
     * @param context
     *         The activity context (just to access the
     *         {@link PreferenceManager}).
     * @param name
     *         The actual session name
     */
    public Session(Context context, String name) {
        this.sessionKey = name;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stores the session in the case a cookie named
     * the same as {@link #sessionKey} comes in the
     * response header.
     *
     * @param headers
     *         The headers from the response
     * @see com.android.volley.NetworkResponse#headers
     */
    public void storeFrom(Map<String, String> headers) {
        String cookie = headers.get(KEY_SET_COOKIE);
        // Only a single Set-Cookie value whose text starts with the session name is examined. The
        // prefix check would also match a longer cookie name that begins the same way.
        if (cookie != null && cookie.startsWith(sessionKey)) {
            // The value is the text between the first "=" and the next "=" or ";". For example,
            // "sid=abc; Path=/" stores "abc". A cookie with no "=" throws
            // ArrayIndexOutOfBoundsException.
            String session = cookie.split(";")[0].split("=")[1];

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(sessionKey, session);
            // apply() writes asynchronously, but the in-memory preferences are updated at once, so
            // the next addTo call already sees the new value.
            editor.apply();
        }
    }

    /**
     * Appends a cookie started with
     * {@link #sessionKey} in the case
     * the session is set. This method
     * does nothing if the session is not
     * set.
     *
     * @param headers
     *         The headers that will be sent in
     *         the request
     * @see Request#getHeaders()
     */
    public void addTo(Map<String, String> headers) {
        String session = preferences.getString(sessionKey, "");
        // An empty stored value counts as no session, so nothing is added to the headers.
        if (!session.isEmpty()) {
            String value = sessionKey + "=" + session;

            if (headers.containsKey(KEY_COOKIE)) {
                // The session cookie is put in front of any Cookie header already present, with
                // ";" between them and no space.
                value += ";" + headers.get(KEY_COOKIE);
            }

            headers.put(KEY_COOKIE, value);
        }
    }

    public void close() {
        // Removing the key makes addTo add nothing until storeFrom saves a new session.
        preferences.edit().remove(sessionKey).apply();
    }

}
