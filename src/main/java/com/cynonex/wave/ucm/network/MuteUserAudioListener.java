/*
 * Holds a mute call's acting user, account, mute flag, meeting id, target user, token and
 * ObjectRequestResult, then forwards them with the reply to HttpManager's muteUserAudio handler.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class MuteUserAudioListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final int accountId;
    /**
     * The requested state is carried through so the handler knows whether the reply answers a mute
     * or an unmute.
     */
    public final boolean muted;
    public final String meetingId;
    public final String targetUserId;
    public final String token;
    public final HttpManager.ObjectRequestResult result;

    public MuteUserAudioListener(HttpManager manager, String userId, int accountId, boolean muted, String meetingId, String targetUserId, String token, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.accountId = accountId;
        this.muted = muted;
        this.meetingId = meetingId;
        this.targetUserId = targetUserId;
        this.token = token;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        // meetingId, targetUserId and token are adjacent Strings; keep their order the same in
        // constructor and call.
        manager._lambda$muteUserAudio$24$com_cynonex_wave_ucm_network_HttpManager(userId, accountId, muted, meetingId, targetUserId, token, result, response, rCode, status);
    }
}
