/*
 * Keeps a paged meeting query's user, page index, page size, status filter and
 * ObjectRequestResult, and on the reply forwards them with the response to HttpManager's
 * getScheduleMeetings handler.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class ScheduleMeetingsListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final int pageIndex;
    public final int pageSize;
    /**
     * Shares its name with the boolean onResponse parameter; inside onResponse only this.status
     * reaches the int.
     */
    public final int status;
    public final HttpManager.ObjectRequestResult result;

    public ScheduleMeetingsListener(HttpManager manager, String userId, int pageIndex, int pageSize, int status, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.status = status;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        // this.status is the captured int filter, while the bare status is the reply's boolean;
        // dropping this. would pass the wrong value and fail to compile at the int position.
        manager._lambda$getScheduleMeetings$32$com_cynonex_wave_ucm_network_HttpManager(userId, pageIndex, pageSize, this.status, result, response, rCode, status);
    }
}
