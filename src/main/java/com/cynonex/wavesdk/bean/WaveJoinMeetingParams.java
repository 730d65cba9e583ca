package com.cynonex.wavesdk.bean;

/**
 * Parameters for joining a meeting by its number. The fields have no null handling.
 */
public class WaveJoinMeetingParams {
    public String meetingNumber;

    /**
     * whether to open the camera when joining meeting.
     */
    public boolean isOpenCamera;
}
