/*
 * Captures a status query's user, token, account and ObjectRequestResult, and on the reply hands
 * them with the response to HttpManager.onGetUserVmStatusResponse.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class UserVmStatusListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final String token;
    public final int accountId;
    public final HttpManager.ObjectRequestResult result;

    public UserVmStatusListener(HttpManager manager, String userId, String token, int accountId, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.token = token;
        this.accountId = accountId;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        // Fields are final and set only in the constructor, so this call sees exactly the values
        // given at construction.
        manager.onGetUserVmStatusResponse(userId, token, accountId, result, response, rCode, status);
    }
}
