/*
 * Captures a list call's user, token, account and ObjectRequestResult, and on the reply hands them
 * with the response to HttpManager's getGdsList handler.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class GdsListListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final String token;
    public final int accountId;
    public final HttpManager.ObjectRequestResult result;

    public GdsListListener(HttpManager manager, String userId, String token, int accountId, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.token = token;
        this.accountId = accountId;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        // Order is user, token, account, result, then the reply's JSON, rCode and status.
        manager._lambda$getGdsList$57$com_cynonex_wave_ucm_network_HttpManager(userId, token, accountId, result, response, rCode, status);
    }
}
