/*
 * Stores the query values of a Wave conference list request and, once the server answers, hands
 * them along with the response to HttpManager.lambda$getWaveConferences$40.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

final class GetWaveConferencesListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String accountId;
    private final int type;
    private final boolean enabled;
    private final String name;
    private final HttpManager.ObjectRequestResult result;

    public GetWaveConferencesListener(HttpManager manager, String accountId, int type, boolean enabled, String name, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
        this.enabled = enabled;
        this.name = name;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // The enabled flag and name are passed on exactly as given to the constructor.
        manager.lambda$getWaveConferences$40(accountId, type, enabled, name, result, object, errno, success);
    }
}
