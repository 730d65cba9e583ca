/*
 * Receives the outcome of starting a meeting now, as code and message.
 */
package com.cynonex.wavesdk.listener;

public interface WaveMeetingNowListener {
    void onMeetingNow(int error, String message);
}
