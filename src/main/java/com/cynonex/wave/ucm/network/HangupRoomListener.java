/*
 * Hands the reply to a room hangup request, together with the account, type, name and roomId that
 * were stored, on to HttpManager.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

final class HangupRoomListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String accountId;
    private final int type;
    private final String name;
    private final String roomId;
    private final HttpManager.ObjectRequestResult result;

    public HangupRoomListener(HttpManager manager, String accountId, int type, String name, String roomId, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
        this.name = name;
        this.roomId = roomId;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // name and roomId are adjacent Strings, so a swap here compiles but mixes them up.
        manager.lambda$hangupRoom$19(accountId, type, name, roomId, result, object, errno, success);
    }
}
