/*
 * Holds the identifiers and the future-occurrence flag for cancelling a meeting. The getters turn
 * a null meetingId or meetingNumber into an empty string, but the public fields stay null until
 * they are set. cancelNextMeeting stays false unless a caller sets it.
 */
package com.cynonex.wavesdk.bean;

public class WaveCancelMeetingParams {

    /**
     * meetingId.
     */
    public String meetingId;
    public String meetingNumber;

    /**
     * whether the cancellation cycle meeting in the future.
     * default false.
     */
    public boolean cancelNextMeeting = false;

    public String getMeetingId() {
        return meetingId == null ? "" : meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public boolean isCancelNextMeeting() {
        return cancelNextMeeting;
    }

    public void setCancelNextMeeting(boolean cancelNextMeeting) {
        this.cancelNextMeeting = cancelNextMeeting;
    }

    public String getMeetingNumber() {
        return meetingNumber == null ? "" : meetingNumber;
    }

    public void setMeetingNumber(String meetingNumber) {
        this.meetingNumber = meetingNumber;
    }
}
