/*
 * Receives the outcome of scheduling a meeting, as code and message.
 */
package com.cynonex.wavesdk.listener;

public interface WaveScheduleMeetingListener {
    void onScheduleMeeting(int error, String message);
}
