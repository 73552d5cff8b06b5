package br.com.selrelor.netlib.request;

import br.com.selrelor.netlib.model.Model;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builder used to create a request. All the fields manipulation is done here.
 */

public class RequestBuilder<M extends Model> {

    private final transient Class<M> type;
    private final String uuid;

    private final List<Action> actions;
    private final Map<String, String> headers;
    private final List<M> entities;

    /**
     * The main constructor.
     *
     * @param type
     *         The data class for the request
     * @see #RequestBuilder(Class, String)
     */
    public RequestBuilder(Class<M> type) {
        this(type, null);
    }

    /**
     * The main constructor.
     *
     * @param type
     *         The data class
     * @param uuid
     *         The UUID of the data
     */
    public RequestBuilder(Class<M> type, String uuid) {
        this.type = type;
        this.uuid = uuid;

        this.actions = new ArrayList<>();
        this.headers = new HashMap<>();
        this.entities = new ArrayList<>();
    }

    public Class<M> getType() {
        return type;
    }

    public void addAction(Action action) {
        this.actions.add(action);
    }

    public void removeAction(int index) {
        this.actions.remove(index);
    }

    public void addHeader(String key, String value) {
        this.headers.put(key, value);
    }

    public void removeHeader(String key) {
        this.headers.remove(key);
    }

    /**
     * Calls {@link List#add} on the data list.
     *
     * @param data
     *         The data to be included in the call body
     */
    public void addData(M data) {
        this.entities.add(data);
    }

    public void addAllData(Collection<M> data) {
        this.entities.addAll(data);
    }

    public void removeData(M data) {
        this.entities.remove(data);
    }

    /**
     * Returns the JSON representation of the object.
     *
     * @return The JSON representation of the object
     */
    @Override
    public String toString() {
        // Gson skips transient fields, so the type is left out of this JSON.
        return new Gson().toJson(this);
    }

    /**
     * Constructs a new request object.
     *
     * @param method
     *         The HTTP method
     * @param url
     *         The request URL
     * @param listener
     *         The success listener
     * @param errorListener
     *         The error listener
     * @return The new request object
     */
    public Request<M> build(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The builder's header map and entity list are handed over without copying. Changing the
        // builder after build() also changes the built request.
        return new Request<>(method, buildUrl(url), headers, entities, listener, errorListener);
    }

    private String buildUrl(String url) {
        // The URL is assembled as base URL, then "/" plus the resource name, then "/" plus the
        // uuid, then all actions concatenated. For example, a builder for type Client with uuid
        // "7" and action "x" gives url + "/Cliente/7/x".
        return url + (type == null ? "" : "/" + RequestResource.get(type.getSimpleName())) + (uuid == null ? "" : "/" + uuid) + buildActions(actions);
    }

    private String buildActions(List<Action> actions) {
        if (actions == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        // Each action adds its own "/name?query" part, so with several actions a "?" can appear
        // more than once in the URL.
        for (Action action : actions) {
            builder.append(action.toString());
        }

        return builder.toString();
    }
}
