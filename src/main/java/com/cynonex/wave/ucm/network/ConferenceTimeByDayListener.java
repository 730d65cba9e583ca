/*
 * Captures a per-day conference-time query, that is user, day index, start and end strings, time
 * zone and ObjectRequestResult, and on the reply forwards all of them with the response to
 * HttpManager's getConferenceTimeByDay handler. Unlike most listeners here, no token or account id
 * is held.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class ConferenceTimeByDayListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final int dayIndex;
    public final String startTime;
    public final String endTime;
    public final String timeZone;
    public final HttpManager.ObjectRequestResult result;

    public ConferenceTimeByDayListener(HttpManager manager, String userId, int dayIndex, String startTime, String endTime, String timeZone, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.dayIndex = dayIndex;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeZone = timeZone;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        // The time strings and zone pass through untouched; nothing here parses or checks them.
        manager._lambda$getConferenceTimeByDay$52$com_cynonex_wave_ucm_network_HttpManager(userId, dayIndex, startTime, endTime, timeZone, result, response, rCode, status);
    }
}
