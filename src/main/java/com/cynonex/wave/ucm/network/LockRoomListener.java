/*
 * Stores the arguments of a room lock request and, once RootResponse reports back, passes them and
 * the response to HttpManager.lambda$lockRoom$26.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

final class LockRoomListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String accountId;
    private final int type;
    /**
     * enabled is stored unchanged; this class never reads it or acts on it.
     */
    private final boolean enabled;
    private final String name;
    private final String roomId;
    private final HttpManager.ObjectRequestResult result;

    public LockRoomListener(HttpManager manager, String accountId, int type, boolean enabled, String name, String roomId, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
        this.enabled = enabled;
        this.name = name;
        this.roomId = roomId;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // name and roomId are both Strings, so their position in this call matters.
        manager.lambda$lockRoom$26(accountId, type, enabled, name, roomId, result, object, errno, success);
    }
}
