/*
 * Holds the same per-day query fields as ConferenceTimeByDayListener but routes the reply to
 * HttpManager's conferenceTimeListByDay handler, with no token or account id captured.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class ConferenceTimeListByDayListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final int dayIndex;
    public final String startTime;
    public final String endTime;
    public final String timeZone;
    public final HttpManager.ObjectRequestResult result;

    public ConferenceTimeListByDayListener(HttpManager manager, String userId, int dayIndex, String startTime, String endTime, String timeZone, HttpManager.ObjectRequestResult result) {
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
        // Argument order matches ConferenceTimeByDayListener exactly, so the two listeners differ
        // only in which HttpManager method receives the reply.
        manager._lambda$conferenceTimeListByDay$34$com_cynonex_wave_ucm_network_HttpManager(userId, dayIndex, startTime, endTime, timeZone, result, response, rCode, status);
    }
}
