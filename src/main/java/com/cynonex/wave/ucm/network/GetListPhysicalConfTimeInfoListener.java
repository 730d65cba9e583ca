/*
 * Remembers the account, room and date of a physical-conference time-info query and, when
 * RootResponse calls back, passes them with the response to HttpManager for handling.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

final class GetListPhysicalConfTimeInfoListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String accountId;
    private final int type;
    private final String name;
    private final String roomId;
    /**
     * date is held as a String and passed on unchanged; no parsing or format checking happens
     * here.
     */
    private final String date;
    private final HttpManager.ObjectRequestResult result;

    public GetListPhysicalConfTimeInfoListener(HttpManager manager, String accountId, int type, String name, String roomId, String date, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
        this.name = name;
        this.roomId = roomId;
        this.date = date;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // name, roomId and date are all Strings, so their order must follow the handler's
        // parameters.
        manager.lambda$getListPhysicalConfTimeInfo$81(accountId, type, name, roomId, date, result, object, errno, success);
    }
}
