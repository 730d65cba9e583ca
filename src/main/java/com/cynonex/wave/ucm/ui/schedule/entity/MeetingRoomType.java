/*
 * Pairs an integer code with a room type label; the three constants give codes 0, 1 and 2.
 */
package com.cynonex.wave.ucm.ui.schedule.entity;

public class MeetingRoomType {

    /**
     * Online Random Meeting Room
     */
    public static final int ONLINE_RANDOM_MEETING_ROOM = 0;

    /**
     * Online public meeting room
     */
    public static final int ONLINE_PUBLIC_MEETING_ROOM = 1;

    /**
     * Offline conference room
     */
    public static final int OFFLINE_MEETING_ROOM = 2;

    private String meetingRoomType;

    private int code;

    /**
     * Stores both values as given; the code is not checked against the three constants, and a null
     * label is returned unchanged by getMeetingRoomType.
     */
    public MeetingRoomType(int code, String meetingRoomType) {
        this.code = code;
        this.meetingRoomType = meetingRoomType;
    }

    public String getMeetingRoomType() {
        return this.meetingRoomType;
    }

    public void setMeetingRoomType(String meetingRoomType) {
        this.meetingRoomType = meetingRoomType;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
