/*
 * Keeps the mailbox, message, folder and id list of a mark-as-read request and forwards them with
 * the server reply to HttpManager.onMarkVoiceMailReadResponse.
 */
package com.cynonex.wave.ucm.network;

import java.util.List;

import org.json.JSONObject;

final class MarkVoiceMailReadListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String mailboxId;
    private final String voiceMailId;
    private final int folder;
    /**
     * ids is a raw List, so the compiler does not check its element type; the list is passed on as
     * the same reference it was given.
     */
    private final List ids;
    private final HttpManager.ObjectRequestResult result;

    public MarkVoiceMailReadListener(HttpManager manager, String mailboxId, String voiceMailId, int folder, List ids, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.mailboxId = mailboxId;
        this.voiceMailId = voiceMailId;
        this.folder = folder;
        this.ids = ids;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // mailboxId and voiceMailId are both Strings, so their order must match the handler's
        // parameters.
        manager.onMarkVoiceMailReadResponse(mailboxId, voiceMailId, folder, ids, result, object, errno, success);
    }
}
