/*
 * Captures a meeting-delete call's user, account, flag, meeting id, token and ObjectRequestResult,
 * and on the reply hands them with the response to HttpManager's deleteMeeting handler.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class DeleteMeetingListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final int accountId;
    public final boolean enabled;
    public final String meetingId;
    public final String token;
    public final HttpManager.ObjectRequestResult result;

    public DeleteMeetingListener(HttpManager manager, String userId, int accountId, boolean enabled, String meetingId, String token, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.accountId = accountId;
        this.enabled = enabled;
        this.meetingId = meetingId;
        this.token = token;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        // The flag sits between accountId and meetingId in both constructor and call; keep these
        // positions in step if either signature changes.
        manager._lambda$deleteMeeting$41$com_cynonex_wave_ucm_network_HttpManager(userId, accountId, enabled, meetingId, token, result, response, rCode, status);
    }
}
