/*
 * Sends JSON POST requests through a Volley queue. execute logs the URL and body in debug mode,
 * gives the response to the caller's listener, sends any Volley error to PushSDK.onException, then
 * tags and enqueues the request; cancel drops every request with that tag.
 */
package com.cynonex.push.sdk.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.tools.L;

import org.json.JSONObject;

public class VolleyEngine {

    public static final String TAG = "VolleyEngine";
    /**
     * Static, so all VolleyEngine instances share one queue, and each new construction replaces
     * it.
     */
    private static RequestQueue requestQueue = null;

    public VolleyEngine(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public void execute(String url, JSONObject requestBody, Response.Listener<JSONObject> listener) {
        if (PushSDK.newInstance().isDebugMode()) {
            L.d(TAG, "url: " + url);
            L.d(TAG, "requestBody: " + requestBody.toString());
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, requestBody, listener, e -> PushSDK.newInstance().onException(e));
        jsonObjectRequest.setRetryPolicy(new VolleyDefaultRetryPolicy());
        // The shared TAG lets one cancel call remove every pending request sent through execute.
        jsonObjectRequest.setTag(TAG);
        requestQueue.add(jsonObjectRequest);
    }

    public void cancel() {
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }
}
