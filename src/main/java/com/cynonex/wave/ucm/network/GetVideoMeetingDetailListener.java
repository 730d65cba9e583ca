package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

/**
 * Links one video-meeting detail request to its reply by storing the account, type, flag and
 * meetingId, then forwarding them with the response to HttpManager.
 */
final class GetVideoMeetingDetailListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String accountId;
    private final int type;
    private final boolean enabled;
    private final String meetingId;
    private final HttpManager.ObjectRequestResult result;

    public GetVideoMeetingDetailListener(HttpManager manager, String accountId, int type, boolean enabled, String meetingId, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
        this.enabled = enabled;
        this.meetingId = meetingId;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // accountId and meetingId are both Strings, so reordering them here would compile but give
        // the handler the wrong one.
        manager.lambda$getVideoMeetingDetail$35(accountId, type, enabled, meetingId, result, object, errno, success);
    }
}
