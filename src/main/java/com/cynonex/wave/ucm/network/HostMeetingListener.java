/*
 * Keeps a host-meeting call's user, account, flag, meeting id, token, host id and
 * ObjectRequestResult until the reply arrives, then forwards them with the response to
 * HttpManager's hostMeeting handler.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class HostMeetingListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final int accountId;
    public final boolean enabled;
    public final String meetingId;
    public final String token;
    public final String hostId;
    public final HttpManager.ObjectRequestResult result;

    public HostMeetingListener(HttpManager manager, String userId, int accountId, boolean enabled, String meetingId, String token, String hostId, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.accountId = accountId;
        this.enabled = enabled;
        this.meetingId = meetingId;
        this.token = token;
        this.hostId = hostId;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        // meetingId, token and hostId are three adjacent Strings, so the compiler cannot catch
        // them being swapped; constructor and call must keep the same order.
        manager._lambda$hostMeeting$28$com_cynonex_wave_ucm_network_HttpManager(userId, accountId, enabled, meetingId, token, hostId, result, response, rCode, status);
    }
}
