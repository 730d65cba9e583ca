/*
 * Receives the outcome of a meeting cancellation as an error code and message.
 */
package com.cynonex.wavesdk.listener;

public interface WaveCancelMeetingListener {
    void onCancelMeeting(int error, String message);
}
