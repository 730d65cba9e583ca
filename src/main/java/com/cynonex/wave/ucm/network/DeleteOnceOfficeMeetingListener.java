/*
 * Keeps a single-occurrence office meeting delete's user, meeting id, token and
 * ObjectRequestResult, then passes them with the reply to HttpManager's deleteOnceOfficeMeeting
 * handler; no account id is held.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class DeleteOnceOfficeMeetingListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final String meetingId;
    public final String token;
    public final HttpManager.ObjectRequestResult result;

    public DeleteOnceOfficeMeetingListener(HttpManager manager, String userId, String meetingId, String token, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.meetingId = meetingId;
        this.token = token;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        // Captured values precede the reply's JSON, rCode and status, in constructor order.
        manager._lambda$deleteOnceOfficeMeeting$82$com_cynonex_wave_ucm_network_HttpManager(userId, meetingId, token, result, response, rCode, status);
    }
}
