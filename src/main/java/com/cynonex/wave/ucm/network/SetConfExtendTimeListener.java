/*
 * Stores the account, name, meeting, room and flag of a conference time-extension request, and
 * once the reply arrives passes them with it to HttpManager.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

final class SetConfExtendTimeListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String accountId;
    private final int type;
    private final String name;
    private final String meetingId;
    private final String roomId;
    private final boolean enabled;
    private final HttpManager.ObjectRequestResult result;

    public SetConfExtendTimeListener(HttpManager manager, String accountId, int type, String name, String meetingId, String roomId, boolean enabled, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
        this.name = name;
        this.meetingId = meetingId;
        this.roomId = roomId;
        this.enabled = enabled;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // name, meetingId and roomId are consecutive Strings, so a reordering compiles but gives
        // the handler the wrong ids; the enabled flag comes after them.
        manager.lambda$setConfExtendTime$73(accountId, type, name, meetingId, roomId, enabled, result, object, errno, success);
    }
}
