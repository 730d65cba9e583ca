/*
 * Receives the result of ending a meeting, as code and message.
 */
package com.cynonex.wavesdk.listener;

public interface WaveEndMeetingListener {
    void onEndMeeting(int errorCode, String errorMsg);
}
