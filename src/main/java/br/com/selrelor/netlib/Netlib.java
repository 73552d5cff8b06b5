/*
 * Process-wide HTTP client: init configures it with a base URL, a Volley queue and the Sugar ORM
 * context, and getInstance hands back that same object afterwards. The verb helpers all funnel
 * into the callback-based request, while the two- and three-argument request overloads block the
 * calling thread on a RequestFuture. Both paths build the Volley request through RequestBuilder
 * against the composed host, and they turn JSON bodies into Model lists or plain strings.
 * postMedia sends its params synchronously through a separate loopj client. An optional Session,
 * built from the context given to init, stores and adds parameter maps.
 */
package br.com.selrelor.netlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Size;
import android.util.Log;

import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.netlib.request.Request;
import br.com.selrelor.netlib.request.RequestBuilder;
import br.com.selrelor.netlib.request.Session;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.orm.SugarContext;

import cz.msebera.android.httpclient.Header;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Netlib {

    /**
     * Shared singleton; calling init again reuses this object but replaces its queue, context and
     * URLs.
     */
    private static Netlib instance = null;

    /**
     * RESPONSE_TYPE_STRING yields the body as text; RESPONSE_TYPE_MODEL parses it into Model
     * instances of the builder's type.
     */
    public static final int RESPONSE_TYPE_STRING = 0;
    public static final int RESPONSE_TYPE_MODEL = 1;

    private Context context;
    private String endpoint = null;
    private String host = null;
    private RequestQueue requestQueue = null;

    /**
     * Serves both as the Volley socket timeout and as the wait limit of the blocking request.
     */
    private int timeout = 100000; // 100 seconds
    /**
     * Applied only to callback-based requests; the blocking request always uses one retry.
     */
    private int retries = 1;

    private Session session;

    @IntDef({RESPONSE_TYPE_STRING, RESPONSE_TYPE_MODEL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResponseType {}

    /**
     * Every call creates a fresh request queue and re-initialises Sugar. The host is the endpoint
     * followed by each route segment: endpoint "api" with routes "v1" and "rest" gives
     * "api/v1/rest", and with no routes the host equals the endpoint.
     */
    @NonNull
    public static Netlib init(@NonNull Context context, @NonNull @Size(min = 1) String endpoint, String... route) {
        if (instance == null) {
            instance = new Netlib();
        }

        SugarContext.init(context.getApplicationContext());

        instance.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        instance.context = context;
        instance.endpoint = endpoint;

        StringBuilder nodes = new StringBuilder(endpoint);

        for (String r : route) {
            nodes.append("/");
            nodes.append(r);
        }

        instance.host = nodes.toString();

        return instance;
    }

    /**
     * Shuts down Sugar ORM only; the singleton and its queue are left untouched.
     */
    public static void terminate() {
        SugarContext.terminate();
    }

    /**
     * Throws RuntimeException if init was never called.
     */
    @NonNull
    public static Netlib getInstance() {
        if (instance == null) {
            throw new RuntimeException("Netlib hasn't been initialized.");
        }

        return instance;
    }

    /**
     * The verb helpers without a response type default to RESPONSE_TYPE_MODEL; they return
     * immediately and results arrive through the callback.
     */
    public <M extends Model> void get(RequestBuilder<M> rqBuilder, Request.Callback<M> callback) {
        get(rqBuilder, RESPONSE_TYPE_MODEL, callback);
    }

    public <M extends Model> void get(RequestBuilder<M> rqBuilder, @ResponseType int responseType, Request.Callback<M> callback) {
        request(Request.Method.GET, rqBuilder, responseType, callback);
    }

    public <M extends Model> void post(RequestBuilder<M> rqBuilder, Request.Callback<M> callback) {
        post(rqBuilder, RESPONSE_TYPE_MODEL, callback);
    }

    public <M extends Model> void post(RequestBuilder<M> rqBuilder, @ResponseType int responseType, Request.Callback<M> callback) {
        request(Request.Method.POST, rqBuilder, responseType, callback);
    }

    /**
     * Blocks the caller, because SyncHttpClient runs the handler before post returns, so success
     * already holds the outcome when it is read. The result is false on failure or if no handler
     * ran. The response timeout is 5 * 60000 ms, i.e. five minutes.
     */
    public <M extends Model> boolean postMedia(final RequestParams params, String routeName, final M object) {
        SyncHttpClient client = new SyncHttpClient();
        client.setResponseTimeout(5 * 60000);

        // A one-element array lets the anonymous handler write the value that the enclosing method
        // returns.
        final boolean[] success = new boolean[1];

        // URL is host plus "/" plus routeName, bypassing RequestBuilder and the Volley queue.
        client.post(host + "/" + routeName, params, new AsyncHttpResponseHandler() {
            @SuppressLint("LogConditional")
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Netlib", "postMedia.onSuccess " + (responseBody != null ? new String(responseBody, StandardCharsets.UTF_8) : ""));
                success[0] = true;
            }

            @SuppressLint("LogConditional")
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("Netlib", "postMedia.onFailure " + (responseBody != null ? new String(responseBody, StandardCharsets.UTF_8) : ""));
                success[0] = false;
            }
        });

        return success[0];
    }

    public <M extends Model> void put(RequestBuilder<M> rqBuilder, Request.Callback<M> callback) {
        put(rqBuilder, RESPONSE_TYPE_MODEL, callback);
    }

    public <M extends Model> void put(RequestBuilder<M> rqBuilder, @ResponseType int responseType, Request.Callback<M> callback) {
        request(Request.Method.PUT, rqBuilder, responseType, callback);
    }

    public <M extends Model> void delete(RequestBuilder<M> rqBuilder, Request.Callback<M> callback) {
        delete(rqBuilder, RESPONSE_TYPE_MODEL, callback);
    }

    public <M extends Model> void delete(RequestBuilder<M> rqBuilder, @ResponseType int responseType, Request.Callback<M> callback) {
        request(Request.Method.DELETE, rqBuilder, responseType, callback);
    }

    /**
     * Blocking string request; the result has every double quote removed, or is null on any error.
     */
    public <M extends Model> String request(int method, RequestBuilder<M> rqBuilder) {
        return (String) request(method, rqBuilder, RESPONSE_TYPE_STRING);
    }

    /**
     * Blocking variant: the same future serves as both success and error listener, and the call
     * waits up to timeout ms. Volley's default queue delivers results on the main thread, so
     * calling this from the main thread waits out the whole timeout. Returns a String for
     * RESPONSE_TYPE_STRING, otherwise a List of Model, and null on error, interruption or timeout.
     */
    public <M extends Model> Object request(int method, final RequestBuilder<M> rqBuilder, @ResponseType final int responseType) {
        RequestFuture<String> future = RequestFuture.newFuture();
        com.android.volley.Request request = rqBuilder.build(method, host, future, future);
        // The socket waits as long as future.get below, with one retry; a request that fails or
        // times out there is cancelled.
        request.setRetryPolicy(new DefaultRetryPolicy(this.timeout, 1, 1f));

        if (Log.isLoggable("Netlib", Log.INFO)) {
            Log.i("Netlib", "[request]: " + request);
        }

        requestQueue.add(request);

        try {
            String response = future.get(this.timeout, TimeUnit.MILLISECONDS);

            if (Log.isLoggable("Netlib", Log.INFO)) {
                Log.i("Netlib", "[request]: response = " + response);
            }

            if (responseType == RESPONSE_TYPE_STRING) {
                // Removes every double quote, not only the surrounding ones: a body "abc" with its
                // quotes becomes abc, and any inner quotes vanish too.
                return response.replace("\"", "");
            }

            Model resultModel = null;
            List<Model> resultList = new ArrayList<>();

            // Peeks at the first JSON value only to choose between object and array; the body is
            // then parsed again in full. A scalar body such as a bare number matches neither
            // branch and yields an empty list.
            Object json = new JSONTokener(response).nextValue();

            if (json instanceof JSONObject) {
                resultModel = Model.fromJson(new JSONObject(response), rqBuilder.getType());
                resultList.add(resultModel);
            } else if (json instanceof JSONArray) {
                resultList.addAll(Model.fromJson(new JSONArray(response), rqBuilder.getType()));
            }

            // Callers of the model path always receive a list here, possibly empty.
            return resultList.size() == 0 ? new ArrayList<>() : resultList;
        } catch (InterruptedException | ExecutionException | TimeoutException | JSONException e) {
            // Cancelling stops a request that may still be queued or retrying after the wait gave
            // up.
            request.cancel();
            // Volley failures arrive wrapped in ExecutionException, so the server body is read
            // from the cause's networkResponse when one exists.
            if (e.getCause() instanceof VolleyError) {
                NetworkResponse networkResponse = ((VolleyError) e.getCause()).networkResponse;
                Log.e("Netlib", "[request]: error = " + (networkResponse != null ? new String(networkResponse.data) : "null"));
            } else {
                Log.e("Netlib", "[request]: error = " + e.getMessage());
            }

            return null;
        }
    }

    /**
     * Asynchronous variant that returns right after queuing. On success the callback receives the
     * string, the parsed list and a null error; on a parse or network failure it receives null,
     * null and the exception.
     */
    public <M extends Model> void request(int method, final RequestBuilder<M> rqBuilder, @ResponseType final int responseType, final Request.Callback<M> callback) {
        com.android.volley.Request request = rqBuilder.build(
                method,
                host,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Log.isLoggable("Netlib", Log.INFO)) {
                            Log.i("Netlib", "[request]: response = " + response);
                        }

                        try {
                            String single = null;
                            Model resultModel = null;
                            List resultList = new ArrayList<>();

                            Object json = new JSONTokener(response).nextValue();

                            // The parsed value's text is used, so a JSON string body loses its
                            // quotes while an object or array keeps its compact JSON text; the
                            // list stays empty.
                            if (responseType == RESPONSE_TYPE_STRING) {
                                single = json.toString();
                            } else if (json instanceof JSONObject) {
                                resultModel = Model.fromJson(new JSONObject(response), rqBuilder.getType());
                                resultList.add(resultModel);
                            } else if (json instanceof JSONArray) {
                                resultList.addAll(Model.fromJson(new JSONArray(response), rqBuilder.getType()));
                            }

                            if (Log.isLoggable("Netlib", Log.INFO)) {
                                Log.i("Netlib", "[request]: success = " + (resultList.isEmpty() ? response : resultList.get(0).getClass().getName()));
                            }

                            // single is non-null only for RESPONSE_TYPE_STRING; model responses
                            // pass null here with the parsed list, which is empty when the body
                            // was a scalar.
                            callback.done(single == null && resultList.size() == 0
                                    ? null
                                    : single,
                                    resultList,
                                    null);
                        } catch (JSONException | NumberFormatException e) {
                            // Parse failures are reported through the callback instead of escaping
                            // into Volley's delivery.
                            Log.e("Netlib", "[request]: error = " + e.getMessage());

                            callback.done(null, null, e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null when no HTTP response came back, as on a timeout
                        // or a connection failure.
                        NetworkResponse networkResponse = error.networkResponse;
                        Log.e("Netlib", "[request]: error = " + (networkResponse != null ? new String(networkResponse.data) : null));
                        callback.done(null, null, error);
                    }
                });

        // Unlike the blocking path, the retry count here follows setRetries.
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, retries, 1f));

        if (Log.isLoggable("Netlib", Log.INFO)) {
            Log.i("Netlib", "[request]: " + request);
        }

        requestQueue.add(request);
    }

    public final String getEndpoint() {
        return this.endpoint;
    }

    public final String getHost() {
        return this.host;
    }

    /**
     * Uses the context stored by init, so call it after init; storeSession, addSession and
     * closeSession do nothing until a session is built.
     */
    public void buildSession(String name) {
        this.session = new Session(context, name);
    }

    public void storeSession(Map<String, String> parameters) {
        if (this.session != null) {
            this.session.storeFrom(parameters);
        }
    }

    public void addSession(Map<String, String> parameters) {
        if (this.session != null) {
            this.session.addTo(parameters);
        }
    }

    public void closeSession() {
        if (this.session != null) {
            this.session.close();
        }
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Affects only requests built after the change, both in their socket timeout and in the
     * blocking wait.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }
}
