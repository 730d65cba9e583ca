/*
 * Carries one meeting's details as strings, and WaveMeetingListCallback fills one for each
 * ConferenceEntity it converts. Every getter maps a null field to an empty string, so callers that
 * read through the getters never see null. The public fields and toString still show null as it is
 * stored.
 */
package com.cynonex.wavesdk.bean;

public class WaveMeeting {
    /**
     * meetingId.
     */
    public String meetingId;

    /**
     * meeting number.
     */
    public String meetingNumber;

    /**
     * the name of meeting.
     */
    public String subject;

    /**
     * the meeting start time.
     */
    public String startTime;

    /**
     * the meeting end time.
     */
    public String endTime;

    /**
     * cycle type.
     */
    public String cycleType;

    /**
     * creator.
     */
    public String creator;

    /**
     * host.
     */
    public String host;

    /**
     * meeting state.
     */
    public String meetingState;

    /**
     * meeting type.
     */
    public String meetingType;

    /**
     * meeting description.
     */
    public String description;

    /**
     * Each getter below follows the same rule: a null field reads as an empty string, and the
     * field itself stays null.
     */
    public String getMeetingId() {
        return meetingId == null ? "" : meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingNumber() {
        return meetingNumber == null ? "" : meetingNumber;
    }

    public void setMeetingNumber(String meetingNumber) {
        this.meetingNumber = meetingNumber;
    }

    public String getSubject() {
        return subject == null ? "" : subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Start and end times are kept as the strings received, with no parsing or validation, so
     * their format is whatever the source supplied.
     */
    public String getStartTime() {
        return startTime == null ? "" : startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime == null ? "" : endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * cycleType, meetingState and meetingType are free strings here, and no set of allowed values
     * is checked.
     */
    public String getCycleType() {
        return cycleType == null ? "" : cycleType;
    }

    public void setCycleType(String cycleType) {
        this.cycleType = cycleType;
    }

    public String getCreator() {
        return creator == null ? "" : creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getHost() {
        return host == null ? "" : host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getMeetingState() {
        return meetingState == null ? "" : meetingState;
    }

    public void setMeetingState(String meetingState) {
        this.meetingState = meetingState;
    }

    public String getMeetingType() {
        return meetingType == null ? "" : meetingType;
    }

    public void setMeetingType(String meetingType) {
        this.meetingType = meetingType;
    }

    /**
     * WaveMeetingListCallback passes an empty string for a null description and the toString text
     * for any other object, before calling the setter.
     */
    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Reads the fields directly rather than through the getters, so an unset field prints as
     * 'null', for example subject='null', not as an empty value.
     */
    @Override
    public String toString() {
        return "WaveMeeting{" +
                "meetingId='" + meetingId + '\'' +
                ", meetingNumber='" + meetingNumber + '\'' +
                ", subject='" + subject + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", cycleType='" + cycleType + '\'' +
                ", creator='" + creator + '\'' +
                ", host='" + host + '\'' +
                ", meetingState='" + meetingState + '\'' +
                ", meetingType='" + meetingType + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
