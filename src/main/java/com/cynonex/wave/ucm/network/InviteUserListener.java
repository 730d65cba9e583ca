/*
 * Stores the details of one user invitation, namely the conference, the notify flag, name, email
 * and phone, and forwards them with the server response to HttpManager.lambda$inviteUser$30.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

final class InviteUserListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String conferenceId;
    private final int type;
    private final boolean notify;
    private final String name;
    private final String email;
    private final String phone;
    private final HttpManager.ObjectRequestResult result;

    public InviteUserListener(HttpManager manager, String conferenceId, int type, boolean notify, String name, String email, String phone, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.conferenceId = conferenceId;
        this.type = type;
        this.notify = notify;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // name, email and phone are three Strings in a row; only their position tells the handler
        // which is which, so this order must stay aligned with its parameters.
        manager.lambda$inviteUser$30(conferenceId, type, notify, name, email, phone, result, object, errno, success);
    }
}
