/*
 * Captures an office meeting detail call's user, meeting id, flag and ObjectRequestResult, and on
 * the reply passes them with the response to HttpManager's getOfficeMeetingDetail handler; no
 * token or account id is held.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class OfficeMeetingDetailListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final String meetingId;
    public final boolean enabled;
    public final HttpManager.ObjectRequestResult result;

    public OfficeMeetingDetailListener(HttpManager manager, String userId, String meetingId, boolean enabled, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.meetingId = meetingId;
        this.enabled = enabled;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        // Captured values come first, then the reply's JSON, rCode and status.
        manager._lambda$getOfficeMeetingDetail$37$com_cynonex_wave_ucm_network_HttpManager(userId, meetingId, enabled, result, response, rCode, status);
    }
}
