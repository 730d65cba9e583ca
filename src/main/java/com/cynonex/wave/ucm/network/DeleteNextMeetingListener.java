/*
 * Carries the identifiers of a next-meeting deletion until the server answers, then gives them and
 * the response to HttpManager.lambda$deleteNextMeeting$42 without reading or checking any of them.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

final class DeleteNextMeetingListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String accountId;
    private final int type;
    private final boolean notify;
    private final String conferenceId;
    private final String meetingId;
    private final String roomId;
    private final HttpManager.ObjectRequestResult result;

    public DeleteNextMeetingListener(HttpManager manager, String accountId, int type, boolean notify, String conferenceId, String meetingId, String roomId, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
        this.notify = notify;
        this.conferenceId = conferenceId;
        this.meetingId = meetingId;
        this.roomId = roomId;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // conferenceId, meetingId and roomId are adjacent Strings in both the constructor and this
        // call, so the order must match the handler's parameters exactly; a swap compiles but
        // sends the wrong id.
        manager.lambda$deleteNextMeeting$42(accountId, type, notify, conferenceId, meetingId, roomId, result, object, errno, success);
    }
}
