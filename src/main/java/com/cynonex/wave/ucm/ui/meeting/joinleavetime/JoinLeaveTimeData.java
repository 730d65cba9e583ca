/*
 * Holds the join time and leave time strings of one entry, built through a Builder and carried in
 * a Parcel. writeToParcel writes the join time and then the leave time, and the Parcel constructor
 * reads them back in that same order, so the two must change together.
 */
package com.cynonex.wave.ucm.ui.meeting.joinleavetime;

import android.os.Parcel;
import android.os.Parcelable;

public class JoinLeaveTimeData implements Parcelable {

    public static final Parcelable.Creator<JoinLeaveTimeData> CREATOR
            = new Parcelable.Creator<JoinLeaveTimeData>() {

        @Override
        public JoinLeaveTimeData createFromParcel(Parcel in) {
            return new JoinLeaveTimeData(in);
        }

        @Override
        public JoinLeaveTimeData[] newArray(int size) {
            return new JoinLeaveTimeData[size];
        }
    };

    private String mJoinTime;
    private String mLeaveTime;

    /**
     * Copies the builder's values through the setters; a value never set on the builder stays null
     * here.
     */
    private JoinLeaveTimeData(Builder builder) {
        setJoinTime(builder.mJoinTime);
        setLeaveTime(builder.mLeaveTime);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getJoinTime() {
        return mJoinTime;
    }

    public void setJoinTime(String joinTime) {
        mJoinTime = joinTime;
    }

    public String getLeaveTime() {
        return mLeaveTime;
    }

    public void setLeaveTime(String leaveTime) {
        mLeaveTime = leaveTime;
    }

    /**
     * Returns a new Builder preloaded with this object's current values, so a changed copy can be
     * built without altering this instance.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mJoinTime = this.getJoinTime();
        builder.mLeaveTime = this.getLeaveTime();

        return builder;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in the Parcel constructor; a null string is written and
        // read back as null.
        dest.writeString(mJoinTime);
        dest.writeString(mLeaveTime);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Used by CREATOR; reads the fields in exactly the order writeToParcel wrote them.
     */
    protected JoinLeaveTimeData(Parcel in) {
        mJoinTime = in.readString();
        mLeaveTime = in.readString();
    }

    public static final class Builder {
        private String mJoinTime;
        private String mLeaveTime;

        private Builder() {
        }

        public Builder joinTime(String joinTime) {
            mJoinTime = joinTime;
            return this;
        }

        public Builder leaveTime(String leaveTime) {
            mLeaveTime = leaveTime;
            return this;
        }

        public JoinLeaveTimeData build() {
            return new JoinLeaveTimeData(this);
        }
    }
}
