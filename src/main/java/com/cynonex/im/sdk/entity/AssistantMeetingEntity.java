/*
 * Mutable, Serializable holder of twenty fields, with a getter and setter for each and no
 * constructor besides the default. No accessor validates or converts anything, so times, ids and
 * links come back exactly as stored.
 */
package com.cynonex.im.sdk.entity;

import java.io.Serializable;

/**
 * Meeting-assistant message body: a scheduled, started, changed or cancelled meeting.
 */
public class AssistantMeetingEntity implements Serializable {
    /**
     * The class declares no serialVersionUID, so the runtime derives one from its structure.
     * Adding, removing or retyping a field changes that ID, and previously serialized instances
     * then fail to deserialize.
     */
    private String area;
    /**
     * begTime and endTime are independent longs: nothing checks that the end follows the start,
     * and both read 0 if never set.
     */
    private long begTime;
    private long endTime;
    /**
     * A plain String that nothing here ties to any other field, so it can be set whatever the
     * other fields hold.
     */
    private String cancelReason;
    private String confId;
    private String confName;
    /**
     * A bare int code with no set of values enforced here.
     */
    private int confType;
    private String host;
    private String inviteUser;
    /**
     * Four separate link fields with snake_case names; each is set on its own, and none is derived
     * from another.
     */
    private String lan1_link;
    private String lan2_link;
    private String lan_link;
    private String public_link;
    private String location;
    private String logIndex;
    private String meetmeType;
    private String pincode;
    /**
     * The snake_case name is kept in the accessors getReservation_id and setReservation_id.
     */
    private String reservation_id;
    private String subject;
    /**
     * Primitive boolean, so it reads false rather than null when never set; its getter is
     * isOfficeMeeting.
     */
    private boolean officeMeeting;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public long getBegTime() {
        return begTime;
    }

    public void setBegTime(long begTime) {
        this.begTime = begTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public String getConfName() {
        return confName;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public int getConfType() {
        return confType;
    }

    public void setConfType(int confType) {
        this.confType = confType;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getInviteUser() {
        return inviteUser;
    }

    public void setInviteUser(String inviteUser) {
        this.inviteUser = inviteUser;
    }

    public String getLan1_link() {
        return lan1_link;
    }

    public void setLan1_link(String lan1_link) {
        this.lan1_link = lan1_link;
    }

    public String getLan2_link() {
        return lan2_link;
    }

    public void setLan2_link(String lan2_link) {
        this.lan2_link = lan2_link;
    }

    public String getLan_link() {
        return lan_link;
    }

    public void setLan_link(String lan_link) {
        this.lan_link = lan_link;
    }

    public String getPublic_link() {
        return public_link;
    }

    public void setPublic_link(String public_link) {
        this.public_link = public_link;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLogIndex() {
        return logIndex;
    }

    public void setLogIndex(String logIndex) {
        this.logIndex = logIndex;
    }

    public String getMeetmeType() {
        return meetmeType;
    }

    public void setMeetmeType(String meetmeType) {
        this.meetmeType = meetmeType;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getReservation_id() {
        return reservation_id;
    }

    public void setReservation_id(String reservation_id) {
        this.reservation_id = reservation_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isOfficeMeeting() {
        return officeMeeting;
    }

    public void setOfficeMeeting(boolean officeMeeting) {
        this.officeMeeting = officeMeeting;
    }
}
