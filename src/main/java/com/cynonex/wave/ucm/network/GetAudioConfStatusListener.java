/*
 * Forwards a reply about audio conference status to HttpManager, pairing it with the accountId,
 * type and name stored when the listener was created.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

final class GetAudioConfStatusListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String accountId;
    private final int type;
    private final String name;
    private final HttpManager.ObjectRequestResult result;

    public GetAudioConfStatusListener(HttpManager manager, String accountId, int type, String name, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
        this.name = name;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // The stored values come before the response values, matching the handler's parameter
        // order.
        manager.lambda$getAudioConfStatus$16(accountId, type, name, result, object, errno, success);
    }
}
