/*
 * Generic Volley response listener that discards any response it receives.
 */
package com.cynonex.push.sdk.request;

import com.android.volley.Response;

public class OnResponseCallback<T> implements Response.Listener<T> {
    @Override
    public void onResponse(T response) {

    }

}
