/*
 * Holds a lookup by number, that is user, number, account, token and ObjectRequestResult, and on
 * the reply forwards them with the response to HttpManager.onGetGdsByNumberResponse.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class GdsByNumberListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final String number;
    public final int accountId;
    public final String token;
    public final HttpManager.ObjectRequestResult result;

    public GdsByNumberListener(HttpManager manager, String userId, String number, int accountId, String token, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.number = number;
        this.accountId = accountId;
        this.token = token;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        // The number is passed back unchanged so the handler can tie the reply to the number that
        // was queried.
        manager.onGetGdsByNumberResponse(userId, number, accountId, token, result, response, rCode, status);
    }
}
