/*
 * Forwards the reply to a multimedia-conference absentee list request to HttpManager, together
 * with the stored accountId, type and name.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

final class ListMultimediaConferenceAbsenteesListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String accountId;
    private final int type;
    private final String name;
    private final HttpManager.ObjectRequestResult result;

    public ListMultimediaConferenceAbsenteesListener(HttpManager manager, String accountId, int type, String name, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
        this.name = name;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // The stored values come first in constructor order, followed by the response values.
        manager.lambda$listMultimediaConferenceAbsentees$71(accountId, type, name, result, object, errno, success);
    }
}
