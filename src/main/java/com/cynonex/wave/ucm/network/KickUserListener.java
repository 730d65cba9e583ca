/*
 * Captures a kick call's acting user, account, meeting id, target user, token and
 * ObjectRequestResult, and on the reply forwards them with the response to HttpManager's kickUser
 * handler.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class KickUserListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final int accountId;
    public final String meetingId;
    /**
     * Distinct from userId: userId is the caller's own id, while this one names the participant
     * acted on; both are plain Strings, so mixing them up would compile.
     */
    public final String targetUserId;
    public final String token;
    public final HttpManager.ObjectRequestResult result;

    public KickUserListener(HttpManager manager, String userId, int accountId, String meetingId, String targetUserId, String token, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.accountId = accountId;
        this.meetingId = meetingId;
        this.targetUserId = targetUserId;
        this.token = token;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        manager._lambda$kickUser$31$com_cynonex_wave_ucm_network_HttpManager(userId, accountId, meetingId, targetUserId, token, result, response, rCode, status);
    }
}
