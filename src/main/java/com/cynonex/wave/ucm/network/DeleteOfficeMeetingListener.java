/*
 * Binds one office-meeting deletion to its reply: the constructor stores the request's ids and
 * flag, and onResponse forwards them with the response to HttpManager.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

final class DeleteOfficeMeetingListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String meetingId;
    private final String roomId;
    private final String userId;
    private final boolean notify;
    private final HttpManager.ObjectRequestResult result;

    public DeleteOfficeMeetingListener(HttpManager manager, String meetingId, String roomId, String userId, boolean notify, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.meetingId = meetingId;
        this.roomId = roomId;
        this.userId = userId;
        this.notify = notify;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // meetingId, roomId and userId are all Strings passed by position, so their order here
        // must follow the handler's parameters.
        manager.lambda$deleteOfficeMeeting$38(meetingId, roomId, userId, notify, result, object, errno, success);
    }
}
