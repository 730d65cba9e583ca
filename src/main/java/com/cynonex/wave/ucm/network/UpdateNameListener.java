/*
 * Captures a rename call's acting user, account, meeting id, target user, new name, token and
 * ObjectRequestResult, and on the reply forwards them with the response to HttpManager's
 * updateName handler.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class UpdateNameListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final int accountId;
    public final String meetingId;
    public final String targetUserId;
    public final String name;
    public final String token;
    public final HttpManager.ObjectRequestResult result;

    public UpdateNameListener(HttpManager manager, String userId, int accountId, String meetingId, String targetUserId, String name, String token, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.accountId = accountId;
        this.meetingId = meetingId;
        this.targetUserId = targetUserId;
        this.name = name;
        this.token = token;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        // meetingId, targetUserId, name and token are four adjacent Strings; constructor and call
        // must list them in the same order, as the compiler cannot tell them apart.
        manager._lambda$updateName$27$com_cynonex_wave_ucm_network_HttpManager(userId, accountId, meetingId, targetUserId, name, token, result, response, rCode, status);
    }
}
