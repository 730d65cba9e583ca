/*
 * Volley error listener whose handler ignores every error it receives.
 */
package com.cynonex.push.sdk.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class OnErrorCallback implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
