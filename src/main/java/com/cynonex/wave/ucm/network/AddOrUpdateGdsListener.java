/*
 * Keeps the arguments of one GDS add-or-update request until RootResponse delivers the reply, then
 * passes them with the reply's JSON body, error number and success flag to HttpManager, which does
 * all the handling.
 */
package com.cynonex.wave.ucm.network;

import com.cynonex.wave.ucm.ui.setting.gds.bean.GdsModel;

import org.json.JSONObject;

final class AddOrUpdateGdsListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String accountId;
    private final String roomId;
    private final int type;
    private final boolean enabled;
    private final GdsModel gds;
    private final HttpManager.ObjectRequestResult result;

    public AddOrUpdateGdsListener(HttpManager manager, String accountId, String roomId, int type, boolean enabled, GdsModel gds, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.accountId = accountId;
        this.roomId = roomId;
        this.type = type;
        this.enabled = enabled;
        this.gds = gds;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // Captured values go first in constructor order, then the three response values; accountId
        // and roomId are both Strings, so swapping them would still compile.
        manager.lambda$addOrUpdateGds$58(accountId, roomId, type, enabled, gds, result, object, errno, success);
    }
}
