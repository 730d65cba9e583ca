/*
 * Forwards the reply to a conference user-permission change to HttpManager, together with the
 * accountId, type and name that were stored.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

final class SetConfSetUserPermissionListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String accountId;
    private final int type;
    private final String name;
    private final HttpManager.ObjectRequestResult result;

    public SetConfSetUserPermissionListener(HttpManager manager, String accountId, int type, String name, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
        this.name = name;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // Passes the stored values in constructor order, followed by the response values.
        manager.lambda$setConfSetUserPermission$76(accountId, type, name, result, object, errno, success);
    }
}
