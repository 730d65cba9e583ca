/*
 * Binds one Wave conference-history request to its reply by storing its account, name, offset and
 * flag, then passes them with the response to HttpManager.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

final class ListWaveConferenceHistoryListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String accountId;
    private final int type;
    private final String name;
    /**
     * offset reaches the handler exactly as it was passed to the constructor, so the handler sees
     * the same value the caller supplied.
     */
    private final int offset;
    private final boolean enabled;
    private final HttpManager.ObjectRequestResult result;

    public ListWaveConferenceHistoryListener(HttpManager manager, String accountId, int type, String name, int offset, boolean enabled, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
        this.name = name;
        this.offset = offset;
        this.enabled = enabled;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // Passes the values in the order they were given to the constructor.
        manager.lambda$listWaveConferenceHistory$33(accountId, type, name, offset, enabled, result, object, errno, success);
    }
}
