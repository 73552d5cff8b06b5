/*
 * Fetches the web page that shows a project's BIM model and hands it, or an exception, to a
 * BimRequestCallback. init stores the service address and a Volley queue in static fields that
 * every later request reads, so init must run first. request either answers at once when there is
 * no file, or sends a GET and turns the JSON reply or the error into exactly one callback call.
 */
package br.com.selrelor.bim;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * Asks the BIM viewer service for the web page that shows a project's BIM model (an Autodesk Forge
 * file): GET {address}/bim/url?projetoId={project code}&arquivo={forge file} answers
 * {"Url": page}. The service's address is a setting handed over by the Application through init,
 * like the backend's endpoint.
 */
public abstract class BimRequest {

    /**
     * Set only by init. request puts it in front of every URL it builds.
     */
    private static String endpoint;
    private static RequestQueue requestQueue;

    public interface BimRequestCallback {

        void done(@Nullable String url, @Nullable Exception exception);

    }

    /**
     * Must run before any request; a later call replaces the address and the queue.
     */
    public static void init(@NonNull Context context, @NonNull String endpoint) {
        BimRequest.endpoint = endpoint;
        // The application context is used so the queue does not hold on to an activity that may be
        // destroyed.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * The callback always runs on the main thread, since callers update the screen from it: with
     * the page's URL, or with the exception when there is no model or the service fails.
     */
    public static void request(@NonNull Context context, int projectCode, @Nullable final String forgeFile,
                               @NonNull final BimRequestCallback callback) {
        // A null or empty file makes no network call. The error is still posted to the main
        // looper, so the callback runs after request returns, just as it does on the network path.
        if (forgeFile == null || forgeFile.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.done(null, new Exception("No BIM model for this service"));
                }
            });
            return;
        }

        // Uri.encode escapes the file name, so "torre A.nwd" is sent as "torre%20A.nwd". The
        // project code is an int and needs no escaping.
        String url = endpoint + "/bim/url?projetoId=" + projectCode + "&arquivo=" + Uri.encode(forgeFile);

        // Volley answers on the main thread.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A missing "Url" key gives "", which is reported as an error rather than
                        // passed on as a page.
                        String page = response.optString("Url", "");

                        if (page.isEmpty()) {
                            callback.done(null, new Exception("The BIM viewer sent no page"));
                        } else {
                            callback.done(page, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The VolleyError is kept as the cause, so callers can still see the
                        // network or status failure behind the message.
                        callback.done(null, new Exception("The BIM viewer is not available", error));
                    }
                });
        // Each call reaches the service instead of reusing an earlier cached reply.
        request.setShouldCache(false);

        // requestQueue is only assigned in init, so this line depends on init having run.
        requestQueue.add(request);
    }

}
