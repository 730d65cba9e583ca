/*
 * Keeps the arguments of an audio-meeting detail call until RootResponse delivers the reply, then
 * hands them with the reply to HttpManager. Every field is set once by the constructor and read
 * only in onResponse, so one instance serves exactly one reply.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class AudioMeetingDetailListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String meetingId;
    public final int accountId;
    public final boolean enabled;
    public final String token;
    public final HttpManager.ObjectRequestResult result;

    public AudioMeetingDetailListener(HttpManager manager, String meetingId, int accountId, boolean enabled, String token, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.meetingId = meetingId;
        this.accountId = accountId;
        this.enabled = enabled;
        this.token = token;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        // Arguments keep constructor order, with the reply's JSON, rCode and status appended last;
        // no check is made on the response here.
        manager._lambda$getAudioMeetingDetail$36$com_cynonex_wave_ucm_network_HttpManager(meetingId, accountId, enabled, token, result, response, rCode, status);
    }
}
