/*
 * Holds a user lookup's id, account, token and ObjectRequestResult, and on the reply forwards them
 * with the response to HttpManager.onGetUserResponse.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class UserListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final int accountId;
    public final String token;
    public final HttpManager.ObjectRequestResult result;

    public UserListener(HttpManager manager, String userId, int accountId, String token, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.accountId = accountId;
        this.token = token;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        // Here accountId comes before token, the reverse of several sibling listeners.
        manager.onGetUserResponse(userId, accountId, token, result, response, rCode, status);
    }
}
