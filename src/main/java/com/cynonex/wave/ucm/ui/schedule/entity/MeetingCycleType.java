/*
 * Pairs a display name with one of the MeetingCycleId values and a checked flag.
 */
package com.cynonex.wave.ucm.ui.schedule.entity;

import com.cynonex.wave.ucm.ui.schedule.constant.MeetingCycleId;

public class MeetingCycleType {

    /**
     * Meeting cycle name
     */
    private String meetingCycleName;

    /**
     * Meeting cycle id
     */
    private int meetingCycleId = MeetingCycleId.NONE;

    private boolean isChecked;

    /**
     * Leaves the name null, the id at MeetingCycleId.NONE (0) and isChecked false until setters
     * run.
     */
    public MeetingCycleType() {
    }

    /**
     * Delegates to the three-argument constructor with isChecked false; the id is stored as given,
     * not checked against the MeetingCycleId values.
     */
    public MeetingCycleType(String meetingCycleName, int meetingCycleId) {
        this(meetingCycleName, meetingCycleId, false);
    }

    public MeetingCycleType(String meetingCycleName, int meetingCycleId, boolean isChecked) {
        this.meetingCycleName = meetingCycleName;
        this.meetingCycleId = meetingCycleId;
        this.isChecked = isChecked;
    }

    /**
     * Returns an empty string for a null name, so callers can display it directly.
     */
    public String getMeetingCycleName() {
        return null == meetingCycleName ? "" : meetingCycleName;
    }

    public void setMeetingCycleName(String meetingCycleName) {
        this.meetingCycleName = meetingCycleName;
    }

    public int getMeetingCycleId() {
        return meetingCycleId;
    }

    public void setMeetingCycleId(int meetingCycleId) {
        this.meetingCycleId = meetingCycleId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
