/*
 * Receives a page of scheduled meetings, or an error code with a null list.
 */
package com.cynonex.wavesdk.listener;

import com.cynonex.wavesdk.bean.WaveScheduleMeetingList;

public interface WaveMeetingListListener {
    void onScheduleMeetingList(int error, WaveScheduleMeetingList meetingList);
}
