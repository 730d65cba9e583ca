/*
 * Wraps an Attendee together with its parsed join and leave times in milliseconds, a display
 * string for that span, a tourist flag, a display name, an extension and a list of per-session
 * time entries. create builds one from an Attendee, choosing the start/end fields or the
 * join/leave fields according to isMeeting. updateJoinAndLeaveTime later folds another record into
 * it: it appends a session and widens the overall span. Instances are assembled through the
 * Builder and travel as Parcelables with the Attendee nested inside.
 */
package com.cynonex.wave.ucm.ui.meeting.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.ui.meeting.joinleavetime.JoinLeaveTimeData;

import java.util.ArrayList;
import java.util.List;

public class AttendeeData implements Parcelable {

    private Attendee mAttendee;
    /**
     * Milliseconds from Date.getTime. Together with mLeaveTime it holds the widest span merged so
     * far.
     */
    private long mJoinTime;
    private long mLeaveTime;
    /**
     * The formatted join time, a dash and the formatted leave time. It is rebuilt only when the
     * span widens.
     */
    private String mTimeFormat;
    private boolean mIsTourist;
    private String mTouristName;
    private List<JoinLeaveTimeData> mTimeDataList;
    private String mExtension;

    /**
     * Goes through the setters, so any logic later added to a setter also runs during build.
     */
    private AttendeeData(Builder builder) {
        setAttendee(builder.mAttendee);
        setJoinTime(builder.mJoinTime);
        setLeaveTime(builder.mLeaveTime);
        setTimeFormat(builder.mTimeFormat);
        setTourist(builder.mIsTourist);
        setTouristName(builder.mTouristName);
        setExtension(builder.mExtension);
        setTimeDataList(builder.mTimeDataList);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Attendee getAttendee() {
        return mAttendee;
    }

    public void setAttendee(Attendee mAttendee) {
        this.mAttendee = mAttendee;
    }

    public long getJoinTime() {
        return mJoinTime;
    }

    public void setJoinTime(long mJoinTime) {
        this.mJoinTime = mJoinTime;
    }

    public long getLeaveTime() {
        return mLeaveTime;
    }

    public void setLeaveTime(long mLeaveTime) {
        this.mLeaveTime = mLeaveTime;
    }

    public String getTimeFormat() {
        return mTimeFormat;
    }

    public void setTimeFormat(String mTimeFormat) {
        this.mTimeFormat = mTimeFormat;
    }

    public boolean isTourist() {
        return mIsTourist;
    }

    public void setTourist(boolean mIsTourist) {
        this.mIsTourist = mIsTourist;
    }

    public String getTouristName() {
        return mTouristName;
    }

    public void setTouristName(String mTouristName) {
        this.mTouristName = mTouristName;
    }

    public List<JoinLeaveTimeData> getTimeDataList() {
        return mTimeDataList;
    }

    public void setTimeDataList(List<JoinLeaveTimeData> mTimeDataList) {
        this.mTimeDataList = mTimeDataList;
    }

    public String getExtension() {
        return mExtension;
    }

    public void setExtension(String extension) {
        this.mExtension = extension;
    }

    /**
     * The time data list must be non-null; create and the Parcel constructor guarantee this, but a
     * Builder given no list would fail on the add. Pass the same isMeeting that create used, so
     * the same pair of fields is read.
     */
    public void updateJoinAndLeaveTime(Context context, Attendee attendee, boolean isMeeting) {
        long newJoinTime;
        long newLeaveTime;
        if (isMeeting) {
            newJoinTime = TimeUtils.parseDate(attendee.getStart_time()).getTime();
            newLeaveTime = TimeUtils.parseDate(attendee.getEnd_time()).getTime();
        } else {
            newJoinTime = TimeUtils.parseDate(attendee.getJoin_time()).getTime();
            newLeaveTime = TimeUtils.parseDate(attendee.getLeave_time()).getTime();
        }
        String newJoinTimeValue = TimeUtils.formatTime(context, newJoinTime);
        String newLeaveTimeValue = TimeUtils.formatTime(context, newLeaveTime);

        // update the list.
        getTimeDataList().add(JoinLeaveTimeData.newBuilder()
                .joinTime(newJoinTimeValue)
                .leaveTime(newLeaveTimeValue)
                .build());
        // Every call appends a session, even a repeated one, but the span only grows. For example,
        // stored 10:00–10:30 with new 10:20–11:00 gives a min of 10:00 and a max of 11:00, so the
        // times and the text are replaced. New 10:05–10:25 lies inside the span and changes
        // nothing.
        long minJoinTime = Math.min(getJoinTime(), newJoinTime);
        long maxLeaveTime = Math.max(getLeaveTime(), newLeaveTime);
        // When neither bound moved, the existing format string is kept unchanged.
        if (minJoinTime != getJoinTime() || maxLeaveTime != getLeaveTime()) {
            String finalJoinTimeValue = TimeUtils.formatTime(context, minJoinTime);
            String finalLeaveTimeValue = TimeUtils.formatTime(context, maxLeaveTime);
            String timeFormat = finalJoinTimeValue + "-" + finalLeaveTimeValue;
            setJoinTime(minJoinTime);
            setLeaveTime(maxLeaveTime);
            setTimeFormat(timeFormat);
        }
    }

    /**
     * Copies references, not contents. The new Builder shares this object's Attendee and time
     * list, so appending through either resulting object changes the list both see.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mAttendee = getAttendee();
        builder.mJoinTime = getJoinTime();
        builder.mLeaveTime = getLeaveTime();
        builder.mTimeFormat = getTimeFormat();
        builder.mIsTourist = isTourist();
        builder.mTouristName = getTouristName();
        builder.mExtension = getExtension();
        builder.mTimeDataList = getTimeDataList();
        return builder;
    }


    public static AttendeeData create(Context context, Attendee attendee , boolean isMeeting) {
        long joinTime;
        long leaveTime;
        String touristName;
        String attendeeTouristId;
        String attendeeTouristDisplayName;
        boolean isTourist;
        if (isMeeting) {
            joinTime = TimeUtils.parseDate(attendee.getStart_time()).getTime();
            leaveTime = TimeUtils.parseDate(attendee.getEnd_time()).getTime();
            attendeeTouristId = attendee.getExtension();
            attendeeTouristDisplayName = attendee.getName();
            touristName = null;
            // The getters never return null, so startsWith is safe here. An id beginning with conf
            // marks the attendee as a tourist.
            isTourist = attendee.getExtension().startsWith("conf");
        } else {
            joinTime = TimeUtils.parseDate(attendee.getJoin_time()).getTime();
            leaveTime = TimeUtils.parseDate(attendee.getLeave_time()).getTime();
            attendeeTouristId = attendee.getUser_id();
            attendeeTouristDisplayName = attendee.getUser_name();
            touristName = attendee.getEmail();
            isTourist = attendee.getUser_id().startsWith("conf");
        }

        String joinTimeString = TimeUtils.formatTime(context, joinTime);
        String leaveTimeString = TimeUtils.formatTime(context, leaveTime);

        String timeFormat = joinTimeString + "-" + leaveTimeString;

        List<JoinLeaveTimeData> list = new ArrayList<>();
        list.add(JoinLeaveTimeData.newBuilder()
                .joinTime(joinTimeString)
                .leaveTime(leaveTimeString)
                .build());

        // With an empty id, the name falls back to touristName, which is the email for non-meeting
        // records and null for meetings. Otherwise the display name is used, unless it is empty or
        // exactly Multi-conference Bridge, in which case the id is shown. For example, id 1001
        // with that bridge name yields 1001.
        String name = (TextUtils.isEmpty(attendeeTouristId) ?
                touristName : "Multi-conference Bridge".equals(attendeeTouristDisplayName) || TextUtils.isEmpty(attendeeTouristDisplayName) ?
                attendeeTouristId : attendeeTouristDisplayName);
        // Tourists use their own id as the extension. Others take related_exten, which is an empty
        // string rather than null when it is unset.
        String extension = (isTourist ? attendeeTouristId : attendee.getRelated_exten());
        return newBuilder()
                .attendee(attendee)
                .joinTime(joinTime)
                .leaveTime(leaveTime)
                .timeFormat(timeFormat)
                .isTourist(isTourist)
                .touristName(name)
                .timeDataList(list)
                .extension(extension)
                .build();
    }

    public static final class Builder {
        private Attendee mAttendee;
        private long mJoinTime;
        private long mLeaveTime;
        private String mTimeFormat;
        private boolean mIsTourist;
        private String mTouristName;
        private List<JoinLeaveTimeData> mTimeDataList;
        private String mExtension;

        /**
         * Private, so a Builder comes only from newBuilder or from an instance's builder method.
         */
        private Builder() {
        }

        public Builder attendee(Attendee val) {
            mAttendee = val;
            return this;
        }

        public Builder joinTime(long val) {
            mJoinTime = val;
            return this;
        }

        public Builder leaveTime(long val) {
            mLeaveTime = val;
            return this;
        }

        public Builder timeFormat(String val) {
            mTimeFormat = val;
            return this;
        }

        public Builder isTourist(boolean val) {
            mIsTourist = val;
            return this;
        }

        public Builder touristName(String val) {
            mTouristName = val;
            return this;
        }

        public Builder extension(String val) {
            mExtension = val;
            return this;
        }

        public Builder timeDataList(List<JoinLeaveTimeData> val) {
            mTimeDataList = val;
            return this;
        }

        public AttendeeData build() {
            return new AttendeeData(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reads must keep this order.
        dest.writeParcelable(this.mAttendee, flags);
        dest.writeLong(this.mJoinTime);
        dest.writeLong(this.mLeaveTime);
        dest.writeString(this.mTimeFormat);
        // A boolean is written as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte(this.mIsTourist ? (byte) 1 : (byte) 0);
        dest.writeString(this.mTouristName);
        dest.writeList(this.mTimeDataList);
        dest.writeString(this.mExtension);
    }

    protected AttendeeData(Parcel in) {
        // Attendee's class loader lets Parcel locate the nested Attendee CREATOR.
        this.mAttendee = in.readParcelable(Attendee.class.getClassLoader());
        this.mJoinTime = in.readLong();
        this.mLeaveTime = in.readLong();
        this.mTimeFormat = in.readString();
        this.mIsTourist = in.readByte() != 0;
        this.mTouristName = in.readString();
        // A fresh list is created before readList fills it, so an unparcelled instance always has
        // a non-null list that updateJoinAndLeaveTime can append to.
        this.mTimeDataList = new ArrayList<>();
        in.readList(this.mTimeDataList, JoinLeaveTimeData.class.getClassLoader());
        this.mExtension = in.readString();
    }

    public static final Parcelable.Creator<AttendeeData> CREATOR = new Parcelable.Creator<AttendeeData>() {
        @Override
        public AttendeeData createFromParcel(Parcel source) {
            return new AttendeeData(source);
        }

        @Override
        public AttendeeData[] newArray(int size) {
            return new AttendeeData[size];
        }
    };
}
