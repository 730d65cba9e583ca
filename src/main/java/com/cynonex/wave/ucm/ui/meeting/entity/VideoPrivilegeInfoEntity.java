/*
 * Holds sixteen int values, one per named field, each with a plain getter and setter and no other
 * logic. Because every field is a primitive int, a field that is never set reads as zero, and none
 * can be null.
 */
package com.cynonex.wave.ucm.ui.meeting.entity;

public class VideoPrivilegeInfoEntity {

    /**
     * The class attaches no meaning to any number and checks no range; whatever int is set is
     * returned unchanged, so any comparison against specific values is done by the code that reads
     * it.
     */
    private int call_member;
    private int invite_by_noadmin;
    private int email_remind_time;
    private int config_timezone;
    private int config_end_time;
    private int config_start_time;
    private int cycle;
    private int admin_pincode;
    private int pincode;
    private int kick_time;
    private int end_time;
    private int start_time;
    /**
     * description and subject are ints here, not text; each holds whatever number was set, and
     * zero if none was.
     */
    private int description;
    private int subject;
    private int conf_number;
    private int reservation_id;

    public void setCall_member(int call_member) {
        this.call_member = call_member;
    }

    public int getCall_member() {
        return call_member;
    }

    public void setInvite_by_noadmin(int invite_by_noadmin) {
        this.invite_by_noadmin = invite_by_noadmin;
    }

    public int getInvite_by_noadmin() {
        return invite_by_noadmin;
    }

    public void setEmail_remind_time(int email_remind_time) {
        this.email_remind_time = email_remind_time;
    }

    public int getEmail_remind_time() {
        return email_remind_time;
    }

    public void setConfig_timezone(int config_timezone) {
        this.config_timezone = config_timezone;
    }

    public int getConfig_timezone() {
        return config_timezone;
    }

    public void setConfig_end_time(int config_end_time) {
        this.config_end_time = config_end_time;
    }

    public int getConfig_end_time() {
        return config_end_time;
    }

    public void setConfig_start_time(int config_start_time) {
        this.config_start_time = config_start_time;
    }

    public int getConfig_start_time() {
        return config_start_time;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public int getCycle() {
        return cycle;
    }

    public void setAdmin_pincode(int admin_pincode) {
        this.admin_pincode = admin_pincode;
    }

    public int getAdmin_pincode() {
        return admin_pincode;
    }

    public void setPincode(int pincode) {
        this.pincode = pincode;
    }

    public int getPincode() {
        return pincode;
    }

    public void setKick_time(int kick_time) {
        this.kick_time = kick_time;
    }

    public int getKick_time() {
        return kick_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public int getStart_time() {
        return start_time;
    }

    public void setDescription(int description) {
        this.description = description;
    }

    public int getDescription() {
        return description;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public int getSubject() {
        return subject;
    }

    public void setConf_number(int conf_number) {
        this.conf_number = conf_number;
    }

    public int getConf_number() {
        return conf_number;
    }

    /**
     * Takes an int, unlike setReservation_id in ImmDetailEntity and MembersEntity, which take a
     * String, so a value cannot be passed between them without conversion.
     */
    public void setReservation_id(int reservation_id) {
        this.reservation_id = reservation_id;
    }

    public int getReservation_id() {
        return reservation_id;
    }

}
