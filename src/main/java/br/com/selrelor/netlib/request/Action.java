package br.com.selrelor.netlib.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A class representing the service actions and the action parameters.
 */
public class Action {

    private final String action;
    private Map<String, String> params;

    /**
     * The main constructor.
     */
    public Action() {
        this(null);
    }

    /**
     * Sets the action name invoked in the service.
     *
     * @param action
     *         The action name
     */
    public Action(String action) {
        this.action = action;
        this.params = new HashMap<>();
    }

    /**
     * Calls {@link Map#putAll} on the internal attribute.
     *
     * @param params
     *         The parameters to be added to this action
     */
    public void putParameters(Map<String, String> params) {
        this.params.putAll(params);
    }

    /**
     * Calls {@link Map#put} on the internal attribute.
     *
     * @param key
     *         The parameter name
     * @param value
     *         The parameter value
     */
    public void putParameter(String key, String value) {
        this.params.put(key, value);
    }

    /**
     * Calls {@link Map#remove} on the parameters of this action.
     *
     * @param key
     *         The parameter name
     */
    public void removeParameter(String key) {
        this.params.remove(key);
    }

    @Override
    public Action clone() {
        Action action = new Action(this.action);
        // The clone gets its own copy of the parameter map, so later puts on either action do not
        // reach the other.
        action.putParameters(new HashMap<>(params));
        return action;
    }

    /**
     * Represents the object according to the service pattern. This
     * string is used to build the request URL.
     *
     * @return The string representing the action
     */
    @Override
    public String toString() {
        // Without an action name nothing is prefixed, and the "?" is added only when parameters
        // exist. For example, action "list" with one parameter id=3 gives "/list?id=3", and no
        // name with no parameters gives "".
        StringBuilder builder = new StringBuilder((this.action == null ? "" : "/" + this.action) + (this.params.isEmpty() ? "" : "?"));
        // Parameters come out in HashMap iteration order, so their order in the query is not
        // fixed. Keys and values are URL encoded as UTF-8 before being appended.
        for (String key : this.params.keySet()) {
            builder.append(encode(String.valueOf(key)));
            builder.append("=");
            builder.append(encode(String.valueOf(this.params.get(key))));
            builder.append("&");
        }
        // Only the trailing "&" left by the last parameter is dropped. An empty builder is
        // returned as it is.
        return (builder.length() > 0 && builder.charAt(builder.length() - 1) == '&' ? new StringBuilder(builder.substring(0, builder.length() - 1)) : builder).toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
