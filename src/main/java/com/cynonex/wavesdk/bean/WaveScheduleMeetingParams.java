/*
 * Gathers what is needed to schedule a meeting: subject, time zone, times, recurrence, password,
 * host code, invitees and invitation options. Most getters return an empty string or empty list in
 * place of null. getTimeZone instead fills in the device's default zone and stores it. The
 * defaults are cycleType "none", callMember false, userInvite true, emailRemindTime 60 and
 * allowUserUnmuted false.
 */
package com.cynonex.wavesdk.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class WaveScheduleMeetingParams {

    /**
     * meeting name.
     */
    public String subject;

    /**
     * the time zone.
     */
    public String timeZone;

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
     * default "none".
     */
    public String cycleType = "none";

    /**
     * Set password for entering the meeting room.
     */
    public String password;

    /**
     * the host code.
     */
    public String hostCode;

    /**
     * the description.
     */
    public String description;

    /**
     * meeting member.
     */
    public List<WaveScheduleMember> memberList;

    /**
     * whether to make a call to member.
     * default false.
     */
    public boolean callMember = false;

    /**
     * default true.
     */
    public boolean userInvite = true;

    /**
     * Conference reminder time.
     * default: 60
     */
    public int emailRemindTime = 60;

    public boolean allowUserUnmuted = false;


    public void setAllowUserUnmuted(boolean allowUserUnmuted) {
        this.allowUserUnmuted = allowUserUnmuted;
    }

    public boolean isAllowUserUnmuted() {
        return allowUserUnmuted;
    }

    public String getSubject() {
        return subject == null ? "" : subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTimeZone() {
        // A null or empty zone is replaced by the default TimeZone's display name and written back
        // to the field. After one call, the public field holds that name too. getDisplayName gives
        // a long localized name such as 'Pacific Standard Time', not an ID.
        if (TextUtils.isEmpty(timeZone)){
            timeZone = TimeZone.getDefault().getDisplayName();
        }
        // The null check matters only if getDisplayName returned null, since the branch above
        // fills any empty value.
        return timeZone == null ? "" : timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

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

    public String getPassword() {
        return password == null ? "" : password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHostCode() {
        return hostCode == null ? "" : hostCode;
    }

    public void setHostCode(String hostCode) {
        this.hostCode = hostCode;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A null list yields a new empty ArrayList on each call, so items added to the returned list
     * are lost; setMemberList is what stores members.
     */
    public List<WaveScheduleMember> getMemberList() {
        return memberList == null ? new ArrayList<>() : memberList;
    }

    public void setMemberList(List<WaveScheduleMember> memberList) {
        this.memberList = memberList;
    }

    /**
     * The field starts as "none", but if a caller sets it to null this getter returns an empty
     * string, not "none".
     */
    public String getCycleType() {
        return cycleType == null ? "" : cycleType;
    }

    public void setCycleType(String cycleType) {
        this.cycleType = cycleType;
    }

    public boolean isCallMember() {
        return callMember;
    }

    public void setCallMember(boolean callMember) {
        this.callMember = callMember;
    }

    public boolean isUserInvite() {
        return userInvite;
    }

    public void setUserInvite(boolean userInvite) {
        this.userInvite = userInvite;
    }

    /**
     * No range check is applied; the value comes back exactly as set, 60 by default.
     */
    public int getEmailRemindTime() {
        return emailRemindTime;
    }

    public void setEmailRemindTime(int emailRemindTime) {
        this.emailRemindTime = emailRemindTime;
    }
}
