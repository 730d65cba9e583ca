package com.cynonex.wavesdk.bean;

/**
 * Parameters for joining a meeting through a link. The fields are public and may be null.
 */
public class WaveJoinMeetingByLinkParams {
    public String link;

    public String password;

    public String userName;

    /**
     * whether to open the camera when joining meeting.
     */
    public boolean isOpenCamera;
}
