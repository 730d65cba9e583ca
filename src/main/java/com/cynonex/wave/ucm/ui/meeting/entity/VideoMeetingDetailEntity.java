/*
 * Groups a reservation object, a privilege object, a second object of the reservation type, two QR
 * strings and four link strings, each with a plain getter and setter. String getters return an
 * empty string in place of null. The three object getters return the stored reference, which is
 * null until set.
 */
package com.cynonex.wave.ucm.ui.meeting.entity;

public class VideoMeetingDetailEntity {

    /**
     * reservation_id and conference share the type VideoReservationIdEntity but are separate
     * fields, set and read independently.
     */
    private VideoReservationIdEntity reservation_id;
    private VideoPrivilegeInfoEntity privilege_info;
    /**
     * Each string field from here down reads back as an empty string when null, so callers check
     * for a missing value with isEmpty rather than a null test.
     */
    private String qr_base;
    private String qr_full;
    private String lan_link;
    private String lan1_link;
    private String lan2_link;
    private String public_link;
    private VideoReservationIdEntity conference;

    public void setReservation_id(VideoReservationIdEntity reservation_id) {
        this.reservation_id = reservation_id;
    }

    public VideoReservationIdEntity getReservation_id() {
        return reservation_id;
    }

    public void setPrivilege_info(VideoPrivilegeInfoEntity privilege_info) {
        this.privilege_info = privilege_info;
    }

    public VideoPrivilegeInfoEntity getPrivilege_info() {
        return privilege_info;
    }

    public String getQr_base() {
        return null == qr_base ? "" : qr_base;
    }

    public void setQr_base(String qr_base) {
        this.qr_base = qr_base;
    }

    public String getQr_full() {
        return null == qr_full ? "" : qr_full;
    }

    public void setQr_full(String qr_full) {
        this.qr_full = qr_full;
    }

    public String getLan_link() {
        return null == lan_link ? "" : lan_link;
    }

    public void setLan_link(String lan_link) {
        this.lan_link = lan_link;
    }

    public String getLan1_link() {
        return null == lan1_link ? "" : lan1_link;
    }

    public void setLan1_link(String lan1_link) {
        this.lan1_link = lan1_link;
    }

    public String getLan2_link() {
        return null == lan2_link ? "" : lan2_link;
    }

    public void setLan2_link(String lan2_link) {
        this.lan2_link = lan2_link;
    }

    public String getPublic_link() {
        return null == public_link ? "" : public_link;
    }

    public void setPublic_link(String public_link) {
        this.public_link = public_link;
    }

    public VideoReservationIdEntity getConference() {
        return conference;
    }

    public void setConference(VideoReservationIdEntity conference) {
        this.conference = conference;
    }
}
