/*
 * Keeps the account, name, key and keyword of a conference reservation search, together with a
 * flag, and passes them and the reply to
 * HttpManager.onListGswaveConferenceReservationSearchInfoResponse.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

final class ListGswaveConferenceReservationSearchInfoListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String accountId;
    private final int type;
    private final String name;
    private final String key;
    private final String keyword;
    private final boolean enabled;
    private final HttpManager.ObjectRequestResult result;

    public ListGswaveConferenceReservationSearchInfoListener(HttpManager manager, String accountId, int type, String name, String key, String keyword, boolean enabled, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
        this.name = name;
        this.key = key;
        this.keyword = keyword;
        this.enabled = enabled;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // name, key and keyword are consecutive Strings, so they must follow the handler's
        // parameter order; a mistake there compiles without any warning.
        manager.onListGswaveConferenceReservationSearchInfoResponse(accountId, type, name, key, keyword, enabled, result, object, errno, success);
    }
}
