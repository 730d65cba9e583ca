/*
 * Receives one parsed plugin message: its action, its data as JSON text and its request id.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

public interface PluginEventCallback {
    void onEvent(String event, String data, String requestId);
}
