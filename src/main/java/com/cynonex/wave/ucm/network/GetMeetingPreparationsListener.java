/*
 * Pairs a meeting-preparations reply with the meetingId, name and passcode of the request and
 * forwards them all to HttpManager.onGetMeetingPreparationsResponse.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

final class GetMeetingPreparationsListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String meetingId;
    private final int type;
    private final String name;
    /**
     * The passcode stays in this final field for as long as the listener is referenced.
     */
    private final String passcode;
    private final HttpManager.ObjectRequestResult result;

    public GetMeetingPreparationsListener(HttpManager manager, String meetingId, int type, String name, String passcode, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.meetingId = meetingId;
        this.type = type;
        this.name = name;
        this.passcode = passcode;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // Passes the fields in constructor order, followed by the response.
        manager.onGetMeetingPreparationsResponse(meetingId, type, name, passcode, result, object, errno, success);
    }
}
