/*
 * Keeps a call-history delete's user, token, account, call id list, flag and ObjectRequestResult
 * until the reply arrives, then passes them with the response to
 * HttpManager.onDeleteCallsHistoryResponse.
 */
package com.cynonex.wave.ucm.network;

import java.util.List;

import org.json.JSONObject;

public final class DeleteCallsHistoryListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final String token;
    public final int accountId;
    /**
     * Raw List kept by reference, not copied; its element type is not enforced here, and edits by
     * the caller before the reply are seen by the handler.
     */
    public final List callIds;
    public final boolean enabled;
    public final HttpManager.ObjectRequestResult result;

    public DeleteCallsHistoryListener(HttpManager manager, String userId, String token, int accountId, List callIds, boolean enabled, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.token = token;
        this.accountId = accountId;
        this.callIds = callIds;
        this.enabled = enabled;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        manager.onDeleteCallsHistoryResponse(userId, token, accountId, callIds, enabled, result, response, rCode, status);
    }
}
