/*
 * Stores one int per field name plus a String bookid, each name matching a field of
 * AudioBookIdEntity, and AudioMeetingDetailEntity holds one beside an AudioBookIdEntity. Values
 * are plain ints with default 0 and no conversion or checks. Unlike AudioBookIdEntity, the class
 * does not implement Parcelable, so it cannot be written to a Parcel as it stands.
 */
package com.cynonex.wave.ucm.ui.meeting.entity;

public class AudioPrivilegeInfoEntity {
    /**
     * This is the only String field, and it has the only getter that replaces null with an empty
     * string.
     */
    private String bookid;
    /**
     * Each of the 25 int fields starts at 0 when never set, so an unset value cannot be told apart
     * from a stored 0.
     */
    private int confname;
    private int starttime;
    private int endtime;
    private int kickall_time;
    private int pincode;
    private int admin_pincode;
    private int call_menu;
    private int recording;
    private int quiet_mode;
    private int wait_admin;
    private int user_invite;
    private int announce_callers;
    private int public_mode;
    private int moh_firstcaller;
    private int skipauth;
    private int musicclass;
    private int permission;
    private int one_person_warning;
    private int timezone;
    private int closed;
    private int config_start_time;
    private int config_end_time;
    private int recurringevent;
    /**
     * description and confno are ints here although their AudioBookIdEntity counterparts are
     * Strings; the two classes share names, not types.
     */
    private int description;
    private int confno;

    /**
     * Int getters and setters pass values through unchanged, and no range is checked.
     */
    public int getConfig_end_time() {
        return config_end_time;
    }

    public void setConfig_end_time(int config_end_time) {
        this.config_end_time = config_end_time;
    }

    public int getConfig_start_time() {
        return config_start_time;
    }

    public void setConfig_start_time(int config_start_time) {
        this.config_start_time = config_start_time;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public int getOne_person_warning() {
        return one_person_warning;
    }

    public void setOne_person_warning(int one_person_warning) {
        this.one_person_warning = one_person_warning;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getMusicclass() {
        return musicclass;
    }

    public void setMusicclass(int musicclass) {
        this.musicclass = musicclass;
    }

    public int getSkipauth() {
        return skipauth;
    }

    public void setSkipauth(int skipauth) {
        this.skipauth = skipauth;
    }

    public int getMoh_firstcaller() {
        return moh_firstcaller;
    }

    public void setMoh_firstcaller(int moh_firstcaller) {
        this.moh_firstcaller = moh_firstcaller;
    }

    public int getPublic_mode() {
        return public_mode;
    }

    public void setPublic_mode(int public_mode) {
        this.public_mode = public_mode;
    }

    public int getAnnounce_callers() {
        return announce_callers;
    }

    public void setAnnounce_callers(int announce_callers) {
        this.announce_callers = announce_callers;
    }

    public int getUser_invite() {
        return user_invite;
    }

    public void setUser_invite(int user_invite) {
        this.user_invite = user_invite;
    }

    public int getWait_admin() {
        return wait_admin;
    }

    public void setWait_admin(int wait_admin) {
        this.wait_admin = wait_admin;
    }

    public int getQuiet_mode() {
        return quiet_mode;
    }

    public void setQuiet_mode(int quiet_mode) {
        this.quiet_mode = quiet_mode;
    }

    public int getRecording() {
        return recording;
    }

    public void setRecording(int recording) {
        this.recording = recording;
    }

    public int getCall_menu() {
        return call_menu;
    }

    public void setCall_menu(int call_menu) {
        this.call_menu = call_menu;
    }

    public int getAdmin_pincode() {
        return admin_pincode;
    }

    public void setAdmin_pincode(int admin_pincode) {
        this.admin_pincode = admin_pincode;
    }

    public int getPincode() {
        return pincode;
    }

    public void setPincode(int pincode) {
        this.pincode = pincode;
    }

    public int getKickall_time() {
        return kickall_time;
    }

    public void setKickall_time(int kickall_time) {
        this.kickall_time = kickall_time;
    }

    public int getRecurringevent() {
        return recurringevent;
    }

    public void setRecurringevent(int recurringevent) {
        this.recurringevent = recurringevent;
    }

    public int getDescription() {
        return description;
    }

    public void setDescription(int description) {
        this.description = description;
    }

    public int getConfno() {
        return confno;
    }

    public void setConfno(int confno) {
        this.confno = confno;
    }

    public int getEndtime() {
        return endtime;
    }

    public void setEndtime(int endtime) {
        this.endtime = endtime;
    }

    public int getStarttime() {
        return starttime;
    }

    public void setStarttime(int starttime) {
        this.starttime = starttime;
    }

    public int getConfname() {
        return confname;
    }

    public void setConfname(int confname) {
        this.confname = confname;
    }

    /**
     * Returns "" for a null bookid, matching the String getters of AudioBookIdEntity.
     */
    public String getBookid() {
        return bookid == null ? "" : bookid;
    }

    /**
     * Stores null as given; only getBookid hides it.
     */
    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

}
