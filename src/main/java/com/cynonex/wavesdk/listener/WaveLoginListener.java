/*
 * Receives the outcome of a login attempt as an error code and message.
 */
package com.cynonex.wavesdk.listener;

public interface WaveLoginListener {
    void onLogin(int error, String message);
}
