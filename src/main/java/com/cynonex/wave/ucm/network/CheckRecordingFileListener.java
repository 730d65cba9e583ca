/*
 * Carries a recording-file check from the caller to HttpManager. The constructor captures user,
 * token, account, a RecordingFileModel, three boolean flags and the ObjectRequestResult, and
 * onResponse passes them with the reply to onCheckRecordingFileResponse.
 */
package com.cynonex.wave.ucm.network;

import com.cynonex.wave.ucm.ui.call.calls.RecordingFileModel;

import org.json.JSONObject;

public final class CheckRecordingFileListener implements RootResponse.Listener {
    public final HttpManager manager;
    public final String userId;
    public final String token;
    public final int accountId;
    /**
     * Stored by reference, so changes the caller makes to this model before the reply arrives are
     * visible to the handler.
     */
    public final RecordingFileModel model;
    public final boolean enabled;
    public final boolean downloading;
    public final boolean force;
    public final HttpManager.ObjectRequestResult result;

    public CheckRecordingFileListener(HttpManager manager, String userId, String token, int accountId, RecordingFileModel model, boolean enabled, boolean downloading, boolean force, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.userId = userId;
        this.token = token;
        this.accountId = accountId;
        this.model = model;
        this.enabled = enabled;
        this.downloading = downloading;
        this.force = force;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject response, int rCode, boolean status) {
        // The flags keep the order enabled, downloading, force; since all three are boolean,
        // swapping them at construction would compile without complaint.
        manager.onCheckRecordingFileResponse(userId, token, accountId, model, enabled, downloading, force, result, response, rCode, status);
    }
}
