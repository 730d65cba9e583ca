/*
 * Holds a delete call's user, token, account, id list and ObjectRequestResult, and on the reply
 * forwards them with the response to HttpManager's deleteGds handler.
 */
package com.cynonex.wave.ucm.network;

import java.util.List;

import org.json.JSONObject;

public final class DeleteGdsListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final String token;
    public final int accountId;
    /**
     * Raw List stored by reference; the constructor makes no copy, so the handler sees the list as
     * it stands when the reply arrives.
     */
    public final List gdsIds;
    public final HttpManager.ObjectRequestResult result;

    public DeleteGdsListener(HttpManager manager, String userId, String token, int accountId, List gdsIds, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.token = token;
        this.accountId = accountId;
        this.gdsIds = gdsIds;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        manager._lambda$deleteGds$59$com_cynonex_wave_ucm_network_HttpManager(userId, token, accountId, gdsIds, result, response, rCode, status);
    }
}
