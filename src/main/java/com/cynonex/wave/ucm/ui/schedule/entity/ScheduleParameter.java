/*
 * Keeps the settings of a meeting being scheduled in one shared, mutable object, so screens can
 * fill it step by step and read it back later. newInstance creates the object lazily, setInstance
 * can replace or drop it, and clear resets the current one for the next meeting. Most string
 * getters turn null into an empty string, while getStatus, getConfId, getConfName and
 * getMemberCapacity return the field as stored. Only creation is synchronized; the getters and
 * setters are not.
 */
package com.cynonex.wave.ucm.ui.schedule.entity;

import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;

public class ScheduleParameter {
    /**
     * volatile so that a thread reading a non-null instance also sees it fully built, as the
     * double-checked locking in newInstance requires.
     */
    private volatile static ScheduleParameter instance;
    private String conferenceNumber;
    private UCMContactAccount hostAccount;
    private String timeZoneID;
    //audio or video
    private String conferenceType;
    private String conferenceCycle;
    private String remoteConferenceId;
    private String remoteConferencePwd;
    private String conferenceTheme;

    private String hostEmail ;
    private boolean isCallMember = false;
    private boolean isInvitePermission = true;
    private boolean isAllowUnmute;
    private boolean isEmailReminder = true;
    private String conferencePwd;
    private String conferenceHostCode;
    private boolean isWaitAdmin;
    private String conferenceDesc;
    private boolean isJoinEarly;
    private boolean isAutoCamera;
    private String status;
    private int emailRemindDuration = 60;//default 1h;
    /**
     * Starts at 0, and clear sets it back to 0; isOfflineMeeting reads it through the getter.
     */
    private int meetingRoomType = 0;
    private boolean isPublic;

    /**
     * Stays null until set, and clear sets it back to null, so callers of getCustomCycle must
     * handle null.
     */
    private CustomCycle customCycle;

    private boolean isCreateSession;

    private String confId;
    private String confName;
    private String memberCapacity;
    private boolean showMemberToast = false;

    /**
     * Despite the name, returns the same object on every call once one exists. The first null
     * check skips locking in the common case. The second check, inside the lock, stops two threads
     * that both saw null from each making an object. After setInstance(null), the next call builds
     * a new one with field defaults.
     */
    public static ScheduleParameter newInstance(){
        if (instance == null) {
            synchronized (ScheduleParameter.class) {
                if (instance == null) {
                    instance = new ScheduleParameter();
                }
            }
        }
        return instance;
    }

    public String getConferenceNumber() {
        return conferenceNumber == null ? "" : conferenceNumber;
    }

    public void setConferenceNumber(String conferenceNumber) {
        this.conferenceNumber = conferenceNumber;
    }

    public String getTimeZoneID() {
        return timeZoneID == null ? "" : timeZoneID;
    }

    public void setTimeZoneID(String timeZoneID) {
        this.timeZoneID = timeZoneID;
    }

    public String getConferenceType() {
        return conferenceType == null ? "" : conferenceType;
    }

    public void setConferenceType(String conferenceType) {
        this.conferenceType = conferenceType;
    }

    public String getConferenceCycle() {
        return conferenceCycle == null ? "" : conferenceCycle;
    }

    public void setConferenceCycle(String conferenceCycle) {
        this.conferenceCycle = conferenceCycle;
    }

    /**
     * Exact, case-sensitive match on the raw field, so a null or unset type counts as not audio.
     */
    public boolean isAudio(){
        return "audio".equals(conferenceType);
    }

    public String getRemoteConferenceId() {
        return remoteConferenceId == null ? "" : remoteConferenceId;
    }

    public void setRemoteConferenceId(String remoteConferenceId) {
        this.remoteConferenceId = remoteConferenceId;
    }

    public String getRemoteConferencePwd() {
        return remoteConferencePwd == null ? "" : remoteConferencePwd;
    }

    public void setRemoteConferencePwd(String remoteConferencePwd) {
        this.remoteConferencePwd = remoteConferencePwd;
    }

    public String getConferenceTheme() {
        return conferenceTheme == null ? "" : conferenceTheme;
    }

    public void setConferenceTheme(String conferenceTheme) {
        this.conferenceTheme = conferenceTheme;
    }

    public boolean isCallMember() {
        return isCallMember;
    }

    public void setCallMember(boolean callMember) {
        isCallMember = callMember;
    }

    public boolean isInvitePermission() {
        return isInvitePermission;
    }

    public void setInvitePermission(boolean invitePermission) {
        isInvitePermission = invitePermission;
    }

    public boolean isAllowUnmute() {
        return isAllowUnmute;
    }

    public void setAllowUnmute(boolean allowUnmute) {
        isAllowUnmute = allowUnmute;
    }

    public boolean isEmailReminder() {
        return isEmailReminder;
    }

    public void setEmailReminder(boolean emailReminder) {
        isEmailReminder = emailReminder;
    }

    public String getConferencePwd() {
        return conferencePwd == null ? "" : conferencePwd;
    }

    public void setConferencePwd(String conferencePwd) {
        this.conferencePwd = conferencePwd;
    }

    public String getConferenceHostCode() {
        return conferenceHostCode == null ? "" : conferenceHostCode;
    }

    public void setConferenceHostCode(String conferenceHostCode) {
        this.conferenceHostCode = conferenceHostCode;
    }

    public boolean isWaitAdmin() {
        return isWaitAdmin;
    }

    public void setWaitAdmin(boolean waitAdmin) {
        isWaitAdmin = waitAdmin;
    }

    public String getConferenceDesc() {
        return conferenceDesc == null ? "" : conferenceDesc;
    }

    public void setConferenceDesc(String conferenceDesc) {
        this.conferenceDesc = conferenceDesc;
    }

    public void setJoinEarly(boolean joinEarly) {
        isJoinEarly = joinEarly;
    }

    public boolean isJoinEarly() {
        return isJoinEarly;
    }

    public void setAutoCamera(boolean autoCamera) {
        isAutoCamera = autoCamera;
    }

    public boolean isAutoCamera() {
        return isAutoCamera;
    }

    public int getEmailRemindDuration() {
        return emailRemindDuration;
    }

    public void setEmailRemindDuration(int emailRemindDuration) {
        this.emailRemindDuration = emailRemindDuration;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    /**
     * Prefers an explicitly set email. Only when hostEmail is null or empty does it fall back to
     * the host account's email, or to "" when no account is set. Example: with hostEmail "" and an
     * account set, it returns the account's email. After clear, which sets hostEmail to "" and
     * hostAccount to null, it returns "".
     */
    public String getHostEmail() {
        if (TextUtils.isEmpty(hostEmail)){
            return hostAccount != null ? hostAccount.getEmail() : "";
        }
        return hostEmail != null ? hostEmail : "";
    }

    public void setHostEmail(String hostEmail) {
        this.hostEmail = hostEmail;
    }

    /**
     * Returns the raw field: null before any set, and "" after clear.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    public void setCreateSession(boolean createSession) {
        isCreateSession = createSession;
    }

    public boolean isCreateSession() {
        return isCreateSession;
    }

    /**
     * Replaces the shared object for every later newInstance caller; passing null makes the next
     * newInstance build a fresh one.
     */
    public static void setInstance(ScheduleParameter instance) {
        ScheduleParameter.instance = instance;
    }

    /**
     *  0: remote / 2: offline;
     * */
    public int getMeetingRoomType() {
        return meetingRoomType;
    }
    /**
     *  0: remote / 2: offline;
     * */
    public void setMeetingRoomType(int meetingRoomType) {
        this.meetingRoomType = meetingRoomType;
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

    /**
     * True only when the stored type equals the OFFLINE_MEETING_ROOM constant of MeetingRoomType.
     */
    public boolean isOfflineMeeting(){
        return getMeetingRoomType() == MeetingRoomType.OFFLINE_MEETING_ROOM;
    }

    public String getMemberCapacity() {
        return memberCapacity;
    }

    public void setMemberCapacity(String memberCapacity) {
        this.memberCapacity = memberCapacity;
    }

    public boolean isShowMemberToast() {
        return showMemberToast;
    }

    public void setShowMemberToast(boolean showMemberToast) {
        this.showMemberToast = showMemberToast;
    }

    public UCMContactAccount getHostAccount() {
        return hostAccount;
    }

    public void setHostAccount(UCMContactAccount hostAccount) {
        this.hostAccount = hostAccount;
    }

    public CustomCycle getCustomCycle() {
        return customCycle;
    }

    public void setCustomCycle(CustomCycle customCycle) {
        this.customCycle = customCycle;
    }

    /**
     * Resets the shared object in place rather than making a new one, so anyone holding the old
     * reference sees the reset. Strings become "" rather than null, so raw getters such as
     * getConfId return "" afterwards. The listed flags and the reminder duration go back to their
     * field defaults, and hostAccount and customCycle become null.
     */
    public void clear(){
        conferenceNumber = "";
        conferenceTheme = "";
        timeZoneID = "";
        conferenceType = "";
        conferenceCycle = "";
        remoteConferenceId = "";
        remoteConferencePwd ="";
        conferenceHostCode = "";
        conferencePwd = "";
        conferenceDesc = "";
        status = "";
        isCallMember = false;
        isInvitePermission = true;
        isWaitAdmin = false;
        isPublic = false;
        isCreateSession = false;
        isAllowUnmute = false;
        hostEmail = "";
        emailRemindDuration = 60;
        meetingRoomType = 0;
        confId ="";
        confName ="";
        memberCapacity = "";
        showMemberToast = false;
        hostAccount = null;
        customCycle = null;
        isEmailReminder = true;
    }
}
