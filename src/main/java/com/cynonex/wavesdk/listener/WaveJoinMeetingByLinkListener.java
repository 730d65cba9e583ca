/*
 * Receives the result of joining a meeting by link, as code and message.
 */
package com.cynonex.wavesdk.listener;

public interface WaveJoinMeetingByLinkListener {
    void onJoinMeetingByLink(int error, String message);
}
