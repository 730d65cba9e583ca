/*
 * Describes one booked time span of a meeting room as UTC date-time strings and turns them into
 * epoch milliseconds on demand. Each of the four time getters parses its string with PATTERN in
 * the TIME_ZONE zone through TimeUtil, and returns 0 when the string is null or empty. Instances
 * move between components as Parcelables. writeToParcel and the Parcel constructor share one fixed
 * order, which differs from the order the fields are declared in.
 */
package com.cynonex.wave.ucm.bean.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;

public class MeetingTime implements Parcelable {
    /**
     * "HH" is the 24-hour field, so a value such as "2020-01-01 13:00" matches it as a
     * 24-hour hour; parsing uses TimeUtil.
     */
    public static final String PATTERN = "yyyy-MM-dd HH:mm";
    /**
     * Every parse in this class reads its string in this zone, so "2020-01-01 13:00" means 13:00
     * UTC whatever zone the device uses.
     */
    public static final String TIME_ZONE = "UTC";
    private String utc_end_time;
    private String utc_start_time;
    private String reservation_id;
    private String cycle;
    private String creator;
    private String creator_email;
    private String full_time_block_start;
    private String full_time_block_end;

    /**
     * An int with no null state, so a new instance holds 0 until setTimeType runs; it travels
     * through the parcel after the strings.
     */
    private int timeType = 0;

    public MeetingTime() {

    }

    /**
     * The field order must match writeToParcel: eight strings, then timeType.
     */
    protected MeetingTime(Parcel in) {
        utc_end_time = in.readString();
        utc_start_time = in.readString();
        reservation_id = in.readString();
        full_time_block_start = in.readString();
        full_time_block_end = in.readString();
        cycle = in.readString();
        creator = in.readString();
        creator_email = in.readString();
        // timeType is read last, after the eight strings. The two block fields come before cycle
        // here and in writeToParcel, so both methods must change together.
        timeType = in.readInt();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(utc_end_time);
        dest.writeString(utc_start_time);
        dest.writeString(reservation_id);
        dest.writeString(full_time_block_start);
        dest.writeString(full_time_block_end);
        dest.writeString(cycle);
        dest.writeString(creator);
        dest.writeString(creator_email);
        dest.writeInt(timeType);

    }

    public static final Creator<MeetingTime> CREATOR = new Creator<MeetingTime>() {
        @Override
        public MeetingTime createFromParcel(Parcel in) {
            return new MeetingTime(in);
        }

        @Override
        public MeetingTime[] newArray(int size) {
            return new MeetingTime[size];
        }
    };

    public String getUtc_end_time() {
        return utc_end_time == null ? "" : utc_end_time;
    }

    public void setUtc_end_time(String utc_end_time) {
        this.utc_end_time = utc_end_time;
    }

    public String getUtc_start_time() {
        return utc_start_time == null ? "" : utc_start_time;
    }

    public void setUtc_start_time(String utc_start_time) {
        this.utc_start_time = utc_start_time;
    }

    public String getReservation_id() {
        return reservation_id == null ? "" : reservation_id;
    }

    public void setReservation_id(String reservation_id) {
        this.reservation_id = reservation_id;
    }

    public String getFull_time_block_start() {
        return full_time_block_start == null ? "" : full_time_block_start;
    }

    public void setFull_time_block_start(String full_time_block_start) {
        this.full_time_block_start = full_time_block_start;
    }

    public String getFull_time_block_end() {
        return full_time_block_end == null ? "" : full_time_block_end;
    }

    public void setFull_time_block_end(String full_time_block_end) {
        this.full_time_block_end = full_time_block_end;
    }

    /**
     * TextUtils.isEmpty covers both null and "", so a missing start yields 0L without a parse
     * attempt; callers cannot tell a missing time from the epoch itself.
     */
    public long getStartTime() {
        if (!TextUtils.isEmpty(utc_start_time)) {
            return TimeUtil.toTimeMillis(utc_start_time, PATTERN, TIME_ZONE);
        }
        return 0L;
    }

    public long getEndTime() {
        if (!TextUtils.isEmpty(utc_end_time)) {
            return TimeUtil.toTimeMillis(utc_end_time, PATTERN, TIME_ZONE);
        }
        return 0L;
    }

    /**
     * Follows the same rule as getStartTime for full_time_block_start; getFullEndTime does the
     * same for full_time_block_end.
     */
    public long getFullStartTime() {
        if (!TextUtils.isEmpty(full_time_block_start)) {
            return TimeUtil.toTimeMillis(full_time_block_start, PATTERN, TIME_ZONE);
        }
        return 0L;
    }

    public long getFullEndTime() {
        if (!TextUtils.isEmpty(full_time_block_end)) {
            return TimeUtil.toTimeMillis(full_time_block_end, PATTERN, TIME_ZONE);
        }
        return 0L;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    @Override
    public String toString() {
        // Leaves out cycle, creator and creator_email.
        return "MeetingTime{" +
                "utc_end_time='" + utc_end_time + '\'' +
                ", utc_start_time='" + utc_start_time + '\'' +
                ", reservation_id='" + reservation_id + '\'' +
                ", full_time_block_start='" + full_time_block_start + '\'' +
                ", full_time_block_end='" + full_time_block_end + '\'' +
                ", timeType=" + timeType +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * How the booking repeats, e.g. "DAILY"; "" for a single booking.
     */
    public String getCycle() {
        return cycle == null ? "" : cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    /**
     * Like the other String getters here, maps a null field to "".
     */
    public String getCreator() {
        return creator == null ? "" : creator;
    }

    public String getCreator_email() {
        return creator_email == null ? "" : creator_email;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCreator_email(String creator_email) {
        this.creator_email = creator_email;
    }
}
