/*
 * Holds one detail record as plain fields, each with a getter and a setter, and has no logic
 * beyond how reads treat null. The reads fall into two groups. Getters for the string fields
 * declared from reservation_id onward return an empty string in place of null. The id, extension,
 * type, time and ucm_timezone getters, and every list getter, return the stored value as is, null
 * included. Setters store the given reference directly, so list contents stay shared with whoever
 * passed them in.
 */
package com.cynonex.wave.ucm.ui.meeting.entity;

import com.cynonex.wave.ucm.ui.call.calls.RecordingFileModel;

import java.util.ArrayList;
import java.util.List;

public class ImmDetailEntity {

    /**
     * Read back without a null check, so getId can return null; callers must test for it, unlike
     * getSubject or getCreator.
     */
    private String id;
    private String extension;
    private String type;
    /**
     * start_time and end_time are kept apart from utc_start_time and utc_end_time; nothing here
     * parses either pair or converts one into the other.
     */
    private String start_time;
    private String end_time;
    /**
     * attendee and attending are separate lists with separate setters; both are null until set,
     * and their getters return the stored list itself, so changing it changes this object's list.
     */
    private ArrayList<Attendee> attendee;
    private String ucm_timezone;
    private ArrayList<Attending> attending;
    private String reservation_id;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setAttendee(ArrayList<Attendee> attendee) {
        this.attendee = attendee;
    }

    public ArrayList<Attendee> getAttendee() {
        return attendee;
    }

    public void setUcm_timezone(String ucm_timezone) {
        this.ucm_timezone = ucm_timezone;
    }

    public String getUcm_timezone() {
        return ucm_timezone;
    }

    public void setAttending(ArrayList<Attending> attending) {
        this.attending = attending;
    }

    public ArrayList<Attending> getAttending() {
        return attending;
    }

    /**
     * Null becomes an empty string here, so callers can use isEmpty or equals without a null
     * check, but they cannot tell a missing value from an empty one.
     */
    public String getReservation_id() {
        return null == reservation_id ? "" : reservation_id;
    }

    public void setReservation_id(String reservation_id) {
        this.reservation_id = reservation_id;
    }

    private String subject;

    public String getSubject() {
        return null == subject ? "" : subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    private String creator;

    public String getCreator() {
        return null == creator ? "" : creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    private String utc_start_time;

    public String getUtc_start_time() {
        return null == utc_start_time ? "" : utc_start_time;
    }

    public void setUtc_start_time(String utc_start_time) {
        this.utc_start_time = utc_start_time;
    }

    private String utc_end_time;

    public String getUtc_end_time() {
        return null == utc_end_time ? "" : utc_end_time;
    }

    public void setUtc_end_time(String utc_end_time) {
        this.utc_end_time = utc_end_time;
    }

    private String is_random_conf;

    public String getIs_random_conf() {
        return null == is_random_conf ? "" : is_random_conf;
    }

    public void setIs_random_conf(String is_random_conf) {
        this.is_random_conf = is_random_conf;
    }

    private String creator_first_name;

    public String getCreator_first_name() {
        return null == creator_first_name ? "" : creator_first_name;
    }

    public void setCreator_first_name(String creator_first_name) {
        this.creator_first_name = creator_first_name;
    }

    private String creator_last_name;

    public String getCreator_last_name() {
        return null == creator_last_name ? "" : creator_last_name;
    }

    public void setCreator_last_name(String creator_last_name) {
        this.creator_last_name = creator_last_name;
    }

    /**
     * List of MembersEntity values; no null-to-empty rule applies, so getMember returns null until
     * setMember is called.
     */
    private ArrayList<MembersEntity> member;

    public ArrayList<MembersEntity> getMember() {
        return member;
    }

    public void setMember(ArrayList<MembersEntity> member) {
        this.member = member;
    }

    private String feature_id;
    public String getFeature_id() {
        return null == feature_id ? "" : feature_id;
    }
    public void setFeature_id(String feature_id) {
        this.feature_id = feature_id;
    }

    /**
     * The recording and video lists share the element type RecordingFileModel but are kept
     * separate; each getter returns null until set, and otherwise returns the stored list rather
     * than a copy.
     */
    private List<RecordingFileModel> recordfiles;
    private List<RecordingFileModel> videofiles;

    public List<RecordingFileModel> getRecordfiles() {
        return recordfiles;
    }

    public void setRecordfiles(List<RecordingFileModel> recordfiles) {
        this.recordfiles = recordfiles;
    }

    public List<RecordingFileModel> getVideofiles() {
        return videofiles;
    }

    public void setVideofiles(List<RecordingFileModel> videofiles) {
        this.videofiles = videofiles;
    }
}
