package com.cynonex.push.sdk.request;

import com.android.volley.DefaultRetryPolicy;

/**
 * Retry policy of the push server requests: 10 s per try, one retry, same timeout on retry.
 */
public class VolleyDefaultRetryPolicy extends DefaultRetryPolicy {

    private static final int TIMEOUT_MS = 10 * 1000;
    private static final int MAX_RETRIES = 1;

    public VolleyDefaultRetryPolicy() {
        super(TIMEOUT_MS, MAX_RETRIES, 0f);
    }
}
