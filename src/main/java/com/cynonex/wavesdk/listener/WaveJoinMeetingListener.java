/*
 * Receives the result of a meeting join attempt, as code and message.
 */
package com.cynonex.wavesdk.listener;

public interface WaveJoinMeetingListener {
    void onJoinMeeting(int error, String message);
}
