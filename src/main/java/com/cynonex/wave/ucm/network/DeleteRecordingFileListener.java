/*
 * Carries the settings of one recording-file deletion until the server replies, then hands them to
 * HttpManager.onDeleteRecordingFileResponse together with the reply's JSON body, error number and
 * success flag.
 */
package com.cynonex.wave.ucm.network;

import com.cynonex.wave.ucm.ui.call.calls.RecordingFileModel;

import org.json.JSONObject;

final class DeleteRecordingFileListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String conferenceId;
    private final String accountId;
    private final int type;
    private final RecordingFileModel model;
    /**
     * includeLocal, includeRemote and force are three booleans in a row, so a reordering anywhere
     * in the chain compiles unnoticed and silently changes which flag the handler receives.
     */
    private final boolean includeLocal;
    private final boolean includeRemote;
    private final boolean force;
    private final HttpManager.ObjectRequestResult result;

    public DeleteRecordingFileListener(HttpManager manager, String conferenceId, String accountId, int type, RecordingFileModel model, boolean includeLocal, boolean includeRemote, boolean force, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.conferenceId = conferenceId;
        this.accountId = accountId;
        this.type = type;
        this.model = model;
        this.includeLocal = includeLocal;
        this.includeRemote = includeRemote;
        this.force = force;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // Passes the values in the order they were given to the constructor.
        manager.onDeleteRecordingFileResponse(conferenceId, accountId, type, model, includeLocal, includeRemote, force, result, object, errno, success);
    }
}
