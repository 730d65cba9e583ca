/*
 * Receives the logout outcome; WaveLogoutCallback sends it the result parsed from code 0.
 */
package com.cynonex.wavesdk.listener;

public interface WaveLogoutListener {
    void onLogout(int error, String msg);
}
