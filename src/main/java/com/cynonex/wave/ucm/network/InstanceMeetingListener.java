/*
 * Holds an instance-meeting call's user, account, meeting id, token and ObjectRequestResult, and
 * on the reply passes them with the response to HttpManager's instanceMeeting handler.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class InstanceMeetingListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final int accountId;
    public final String meetingId;
    public final String token;
    public final HttpManager.ObjectRequestResult result;

    public InstanceMeetingListener(HttpManager manager, String userId, int accountId, String meetingId, String token, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.accountId = accountId;
        this.meetingId = meetingId;
        this.token = token;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        // Arguments follow constructor order, with the reply's JSON, rCode and status appended
        // last.
        manager._lambda$instanceMeeting$50$com_cynonex_wave_ucm_network_HttpManager(userId, accountId, meetingId, token, result, response, rCode, status);
    }
}
