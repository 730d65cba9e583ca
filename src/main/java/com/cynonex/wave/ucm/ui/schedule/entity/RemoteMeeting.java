/*
 * Holds the id and password of a remote meeting and can be passed through a Parcel; the Parcel
 * constructor reads the two strings in the order writeToParcel writes them.
 */
package com.cynonex.wave.ucm.ui.schedule.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class RemoteMeeting implements Parcelable {
    private String meetingId;
    private String meetingPwd;

    /**
     * Lets code create an empty instance, since the other constructor needs a Parcel.
     */
    public RemoteMeeting() {

    }

    protected RemoteMeeting(Parcel in) {
        meetingId = in.readString();
        meetingPwd = in.readString();
    }

    /**
     * A null id becomes an empty string on read; the field itself keeps null.
     */
    public String getMeetingId() {
        return meetingId == null ? "" : meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    @Override
    public String toString() {
        return "RemoteMeeting{" +
                "meetingId='" + meetingId + '\'' +
                ", meetingPwd='" + meetingPwd + '\'' +
                '}';
    }

    public String getMeetingPwd() {
        return meetingPwd == null ? "" : meetingPwd;
    }

    public void setMeetingPwd(String meetingPwd) {
        this.meetingPwd = meetingPwd;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.meetingId);
        parcel.writeString(this.meetingPwd);
    }

    /**
     * Compares the raw fields, so an unset id and an empty id differ here even though getMeetingId
     * returns "" for both. hashCode uses the same two fields, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RemoteMeeting)) return false;
        RemoteMeeting meeting = (RemoteMeeting) o;
        return Objects.equals(meetingId, meeting.meetingId) &&
                Objects.equals(meetingPwd, meeting.meetingPwd);
    }

    @Override
    public int hashCode() {
        return Objects.hash(meetingId, meetingPwd);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RemoteMeeting> CREATOR = new Creator<RemoteMeeting>() {
        @Override
        public RemoteMeeting createFromParcel(Parcel in) {
            return new RemoteMeeting(in);
        }

        @Override
        public RemoteMeeting[] newArray(int size) {
            return new RemoteMeeting[size];
        }
    };
}
