package br.com.selrelor.netlib.request;

import br.com.selrelor.netlib.Netlib;
import br.com.selrelor.netlib.model.Model;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overwrites the Volley's default Request class with the JSON type.
 */

public class Request<M extends Model> extends com.android.volley.Request<String> {

    /** The charset of the gen HTTP call. */
    private static final transient String PROTOCOL_CHARSET = "utf-8";
    /** The content type of the request. */
    private static final transient String PROTOCOL_CONTENT_TYPE =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);
    /** This request's header map. */
    private Map<String, String> headers;
    /** This request's data. */
    private List<M> data;
    /** The callback invoked after the response. */
    private final transient Response.Listener<String> listener;


    /**
     * The main constructor. This class uses {@link DateSerializer} and
     * {@link GsonBuilder#excludeFieldsWithoutExposeAnnotation} to build the
     * JSON data entity. Only fields annotated with
     * {@link com.google.gson.annotations.Expose} will be added
     * to the JSON body. The set headers are also aded to the
     * {@link #getHeaders} (and to the {@link Netlib} session if a
     * cookie arrives in the response).
     *
     * @param method
     *         The HTTP verb
     * @param url
     *         The full URL of the call
     * @param headers
     *         The additional headers added to the call (session will be added
     *         automatically)
     * @param data
     *         The Model list that will be added to the call body
     * @param listener
     *         The Listener invoked on call success
     * @param errorListener
     *         The Listener invoked on call failure
     */
    public Request(int method, String url, Map<String, String> headers, List<M> data, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.headers = headers;
        this.data = data;
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(String response) {
        this.listener.onResponse(response);
    }

    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public byte[] getPostBody() {
        return getBody();
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        // A null data list means the request has no body at all.
        if (data == null) {
            return null;
        }

        // A single entity is sent as a bare JSON object and two or more as a JSON array. An empty
        // list is still sent, as "[]".
        String content = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(java.util.Date.class, new DateSerializer())
                .create()
                .toJson(data.size() == 1 ? (Object) data.get(0) : (Object) data);

        try {
            return content.getBytes(PROTOCOL_CHARSET);
        }
        catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", content, PROTOCOL_CHARSET);
            return null;
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The session is taken from the response headers before the body is decoded, so a new
        // cookie is kept even if decoding fails.
        Netlib.getInstance().storeSession(response.headers);
        try {
            // The body is decoded with the charset named in the response headers, falling back to
            // UTF-8 when none is given.
            return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET)), HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Overrides the Request {@link #getHeaders()}. The headers added during the
     * call of {@link #Request} will be added here together with the session.
     *
     * @return The header map to be appended to the HTTP request
     * @throws AuthFailureError
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The order of these steps decides which value wins for a repeated header. Volley's
        // defaults come first, then the caller's headers, then the session cookie, which Session
        // merges into any existing Cookie header.
        Map<String, String> map = new HashMap<>();
        map.putAll(super.getHeaders());
        // This throws if the headers map passed to the constructor was null.
        map.putAll(this.headers);
        Netlib.getInstance().addSession(map);
        return map;
    }

    /**
     * Overrides Request {@link #toString} method and returns a parsed JSON string with some
     * information about the request.
     *
     * @return The JSON string representing the request
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("URL", this.getUrl());
            object.put("Method", this.getMethod());
            object.put("Header", this.headers);
            // The builder always passes its headers and data maps here. They are shared rather
            // than copied, so later changes on the builder show up in this request.
            object.put("Body", this.data);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * This callback receives a code, the parsed list and any error together.
     */
    public interface Callback<M extends Model> {

        void done(String code, List<M> response, Exception error);

    }
}
