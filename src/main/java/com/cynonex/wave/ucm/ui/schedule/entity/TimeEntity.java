/*
 * Holds one bookable time slot: numeric start and end bounds, display strings, an integer status
 * code with its constants, and details of who holds or blocks the slot. Only the two bounds decide
 * equality and hashing, so slots with the same start and end count as the same slot whatever their
 * status or labels. String getters for the display names return an empty string instead of null,
 * while the reason, creator and email getters return the raw value.
 */
package com.cynonex.wave.ucm.ui.schedule.entity;

import java.util.Objects;

/**
 * 时间实体
 */
public class TimeEntity {

    /**
     * The two bounds are the slot's identity in equals and hashCode, so changing them while the
     * object sits in a hash set or map key strands it there.
     */
    private long startTime;
    private long endTime;
    /**
     * Deprecated, but still read and written by its accessors and printed by toString.
     */
    @Deprecated
    private boolean isChecked;

    /**
     * Display strings that may stay unset; their getters turn null into an empty string.
     */
    private String startTimeName;
    private String endTimeName;
    private String statusName;
    private String fullStartTime;
    private String fullEndTime;

    /**
     * 6: disable
     * 1:true:可预约
     * 2:false:过期
     * 3:occupy:已占用，但还有空闲的会议室/座席
     * 4:occupy_full:已占用，且没有空闲会议室/座席
     * 5:full:已满
     */
    private int status;

    /**
     * Integer codes for the status field, matching the list in its comment. A new object's status
     * is 0, which none of them uses.
     */
    public static final int DISABLE = 6;
    public static final int FULL = 5;
    public static final int OCCUPIED_FULL = 4;
    public static final int OCCUPIED = 3;
    public static final int EXPIRED = 2;
    public static final int NORMAL = 1;
    /**
     * May be null; the getter passes null through, unlike the display-name getters.
     */
    private String disableReason;
    private String meetCreator;
    private String creatorEmail;

    /**
     * String forms of some status kinds. No code here maps them to the integer constants.
     */
    public static final String TYPE_OCCUPY_FULL = "occupy_full";
    public static final String TYPE_OCCUPY = "occupy";
    public static final String TYPE_FULL = "full";
    public static final String TYPE_DISABLE = "disable";

    private int id;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Deprecated
    public boolean isChecked() {
        return isChecked;
    }

    @Deprecated
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Returns an empty string when unset, so callers can show or concatenate it without a null
     * check.
     */
    public String getStartTimeName() {
        return startTimeName == null ? "" : startTimeName;
    }

    public void setStartTimeName(String startTimeName) {
        this.startTimeName = startTimeName;
    }

    public String getEndTimeName() {
        return endTimeName == null ? "" : endTimeName;
    }

    public void setEndTimeName(String endTimeName) {
        this.endTimeName = endTimeName;
    }

    public String getStatusName() {
        return statusName == null ? "" : statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFullStartTime() {
        return fullStartTime == null ? "" : fullStartTime;
    }

    public void setFullStartTime(String fullStartTime) {
        this.fullStartTime = fullStartTime;
    }

    public String getFullEndTime() {
        return fullEndTime == null ? "" : fullEndTime;
    }

    public void setFullEndTime(String fullEndTime) {
        this.fullEndTime = fullEndTime;
    }

    /**
     * Returns null when unset, so callers must check before use.
     */
    public String getDisableReason() {
        return disableReason;
    }

    public void setDisableReason(String disableReason) {
        this.disableReason = disableReason;
    }

    public String getMeetCreator() {
        return meetCreator;
    }

    public void setMeetCreator(String meetCreator) {
        this.meetCreator = meetCreator;
    }

    public String getCreatorEmail() {
        return creatorEmail;
    }

    public void setCreatorEmail(String creatorEmail) {
        this.creatorEmail = creatorEmail;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared rather than instanceof, so a subclass instance never equals a plain
        // TimeEntity.
        if (o == null || getClass() != o.getClass()) return false;
        TimeEntity that = (TimeEntity) o;
        // Status, names, id and creator fields are ignored. For example, slots 1000 to 2000 marked
        // NORMAL and FULL compare equal.
        return startTime == that.startTime && endTime == that.endTime;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal slots land in the same hash bucket.
        return Objects.hash(startTime, endTime);
    }

    @Override
    public String toString() {
        // Prints fields as stored, so an unset name shows as null here even though its getter
        // returns an empty string.
        return "TimeEntity{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", isChecked=" + isChecked +
                ", startTimeName='" + startTimeName + '\'' +
                ", endTimeName='" + endTimeName + '\'' +
                ", statusName='" + statusName + '\'' +
                ", fullStartTime='" + fullStartTime + '\'' +
                ", fullEndTime='" + fullEndTime + '\'' +
                ", status=" + status +
                ", disableReason=" + disableReason +
                ", meetCreator=" + meetCreator +
                ", creatorEmail=" + creatorEmail +
                ", id=" + id +
                '}';
    }
}
