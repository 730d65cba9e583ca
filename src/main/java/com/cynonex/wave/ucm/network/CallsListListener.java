/*
 * Holds a calls-list call's user, token, account, timestamp and ObjectRequestResult, and on the
 * reply forwards them with the response to HttpManager.onGetCallsListResponse.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class CallsListListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final String token;
    public final int accountId;
    /**
     * Fixed when the listener is built, so the handler sees the value from call time rather than
     * from when the reply arrives.
     */
    public final long timestamp;
    public final HttpManager.ObjectRequestResult result;

    public CallsListListener(HttpManager manager, String userId, String token, int accountId, long timestamp, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.token = token;
        this.accountId = accountId;
        this.timestamp = timestamp;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        manager.onGetCallsListResponse(userId, token, accountId, timestamp, result, response, rCode, status);
    }
}
