/*
 * Hands a logout reply to HttpManager.onLogoutResponse together with the accountId, type and name
 * that were stored for it.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

final class LogoutListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String accountId;
    private final int type;
    private final String name;
    private final HttpManager.ObjectRequestResult result;

    public LogoutListener(HttpManager manager, String accountId, int type, String name, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
        this.name = name;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // The stored fields come first, then the JSON body, error number and success flag.
        manager.onLogoutResponse(accountId, type, name, result, object, errno, success);
    }
}
