/*
 * Pairs a do-not-disturb setting reply with the extension, type and flag of the request and hands
 * them all to HttpManager.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

final class SettingDoNotDisturbListener implements RootResponse.Listener {
    private final HttpManager manager;
    private final String extension;
    private final int type;
    private final boolean enabled;
    private final HttpManager.ObjectRequestResult result;

    public SettingDoNotDisturbListener(HttpManager manager, String extension, int type, boolean enabled, HttpManager.ObjectRequestResult result) {
        this.manager = manager;
        this.extension = extension;
        this.type = type;
        this.enabled = enabled;
        this.result = result;
    }

    @Override
    public void onResponse(JSONObject object, int errno, boolean success) {
        // enabled reaches the handler unchanged, so the handler receives the value the caller
        // requested.
        manager.lambda$settingDoNotDisturb$55(extension, type, enabled, result, object, errno, success);
    }
}
