/*
 * Keeps a time query's user, account, token, flag and ObjectRequestResult, and on the reply hands
 * them with the response to HttpManager's getMcmTime handler.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class McmTimeListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final int accountId;
    public final String token;
    public final boolean enabled;
    public final HttpManager.ObjectRequestResult result;

    public McmTimeListener(HttpManager manager, String userId, int accountId, String token, boolean enabled, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.accountId = accountId;
        this.token = token;
        this.enabled = enabled;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        // The flag is passed after token here, unlike several sibling listeners that place it
        // after accountId.
        manager._lambda$getMcmTime$20$com_cynonex_wave_ucm_network_HttpManager(userId, accountId, token, enabled, result, response, rCode, status);
    }
}
