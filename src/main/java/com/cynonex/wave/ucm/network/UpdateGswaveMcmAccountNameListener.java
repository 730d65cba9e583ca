/*
 * Keeps the arguments of an account-name update, including a LoginEntity, until the server
 * answers, then passes them with the response to HttpManager.lambda$updateGswaveMCMAccountName$14.
 */
package com.cynonex.wave.ucm.network;

import com.cynonex.wave.ucm.bean.json.LoginEntity;

import org.json.JSONObject;

final class UpdateGswaveMcmAccountNameListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String accountId;
    private final int type;
    private final String name;
    private final String email;
    /**
     * The LoginEntity is held by reference, so any change made to that object before the reply
     * arrives is what the handler sees.
     */
    private final LoginEntity loginEntity;
    private final HttpManager.ObjectRequestResult result;

    public UpdateGswaveMcmAccountNameListener(HttpManager manager, String accountId, int type, String name, String email, LoginEntity loginEntity, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
        this.name = name;
        this.email = email;
        this.loginEntity = loginEntity;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // name and email are adjacent Strings, so their order here must match the handler's
        // parameters.
        manager.lambda$updateGswaveMCMAccountName$14(accountId, type, name, email, loginEntity, result, object, errno, success);
    }
}
