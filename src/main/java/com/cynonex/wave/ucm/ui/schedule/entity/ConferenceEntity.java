/*
 * Carries one scheduled conference as a set of string fields and lets it pass between Android
 * components as a Parcelable. writeToParcel writes 25 string fields in a fixed order, and the
 * protected constructor, called by CREATOR, reads them back in that same order. Most getters turn
 * a null field into an empty string, so callers can compare results without null checks, but a few
 * return the raw value. isOfficeMeeting reads conf_type to tell whether the conference has the
 * office-meeting type.
 */
package com.cynonex.wave.ucm.ui.schedule.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ConferenceEntity implements Parcelable {

    /**
     * Compared against the raw conf_type field by isOfficeMeeting; the match is exact and
     * case-sensitive.
     */
    public static final String OFFICE_MEETING = "phy";
    /**
     * reservation_id :
     * conf_number :
     * subject :
     * start_time :
     * end_time :
     * cycle :
     * config_start_time :
     * config_end_time :
     * config_timezone :
     * creator :
     * conf_reservation_status :
     * extension_members :
     * conf_type :
     * description :
     * week_type:
     * is_random_conf:
     * host:
     * real_start_time:
     * real_end_time:
     * building_name:
     * building_floor:
     */
    private String reservation_id;
    private String conf_number;
    private String subject;
    private String start_time;
    private String end_time;
    private String cycle;
    private String config_start_time;
    private String config_end_time;
    private String config_timezone;
    private String creator;
    private String conf_reservation_status;
    /**
     * Kept as a single string; this class does not split or parse it.
     */
    private String extension_members;
    private String conf_type;
    private String week_type;
    private String creator_last_name;
    private String creator_first_name;
    /**
     * Stored apart from start_time and end_time; no getter or setter derives one pair from the
     * other.
     */
    private String utc_start_time;
    private String utc_end_time;
    private String log_index;
    private String is_random_conf;
    private String host;
    private String real_start_time;
    private String real_end_time;
    private String building_name;
    private String building_floor;
    /**
     * Not written to or read from the Parcel, so an instance rebuilt through CREATOR has a null
     * description; its getter also returns null, not an empty string, when unset.
     */
    private Object description;

    /**
     * The only constructor, reading the 25 strings in exactly the order writeToParcel writes them;
     * adding, removing or reordering a field on one side alone shifts every later value into the
     * wrong field. Because it is protected, code outside this package and its subclasses obtains
     * instances through CREATOR.
     */
    protected ConferenceEntity(Parcel in) {

        reservation_id = in.readString();
        conf_number = in.readString();
        subject = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        cycle = in.readString();
        config_start_time = in.readString();
        config_end_time = in.readString();
        config_timezone = in.readString();
        creator = in.readString();
        conf_reservation_status = in.readString();
        extension_members = in.readString();
        conf_type = in.readString();
        week_type = in.readString();
        creator_last_name = in.readString();
        creator_first_name = in.readString();
        utc_start_time = in.readString();
        utc_end_time = in.readString();
        log_index = in.readString();
        is_random_conf = in.readString();
        host = in.readString();
        real_start_time = in.readString();
        real_end_time = in.readString();
        building_name = in.readString();
        building_floor = in.readString();
    }

    /**
     * Required by the Parcelable contract so Android can rebuild instances; newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Creator<ConferenceEntity> CREATOR = new Creator<ConferenceEntity>() {
        @Override
        public ConferenceEntity createFromParcel(Parcel in) {
            return new ConferenceEntity(in);
        }

        @Override
        public ConferenceEntity[] newArray(int size) {
            return new ConferenceEntity[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor; only strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must keep the same order as the Parcel constructor's reads; flags goes unused since every
     * value is a plain string. writeString accepts null, so unset fields come back as null after
     * the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reservation_id);
        dest.writeString(conf_number);
        dest.writeString(subject);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(cycle);
        dest.writeString(config_start_time);
        dest.writeString(config_end_time);
        dest.writeString(config_timezone);
        dest.writeString(creator);
        dest.writeString(conf_reservation_status);
        dest.writeString(extension_members);
        dest.writeString(conf_type);
        dest.writeString(week_type);
        dest.writeString(creator_last_name);
        dest.writeString(creator_first_name);
        dest.writeString(utc_start_time);
        dest.writeString(utc_end_time);
        dest.writeString(log_index);
        dest.writeString(is_random_conf);
        dest.writeString(host);
        dest.writeString(real_start_time);
        dest.writeString(real_end_time);
        dest.writeString(building_name);
        dest.writeString(building_floor);
    }

    /**
     * Returns an empty string when unset; most getters here follow the same rule, but not those
     * for log_index, building_name, building_floor or description.
     */
    public String getReservation_id() {
        return null == reservation_id ? "" : reservation_id;
    }

    public void setReservation_id(String reservation_id) {
        this.reservation_id = reservation_id;
    }

    public String getConf_number() {
        return null == conf_number ? "" : conf_number;
    }

    public void setConf_number(String conf_number) {
        this.conf_number = conf_number;
    }

    public String getSubject() {
        return null == subject ? "" : subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getStart_time() {
        return null == start_time ? "" : start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return null == end_time ? "" : end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getCycle() {
        return null == cycle ? "" : cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getConfig_start_time() {
        return null == config_start_time ? "" : config_start_time;
    }

    public void setConfig_start_time(String config_start_time) {
        this.config_start_time = config_start_time;
    }

    public String getConfig_end_time() {
        return null == config_end_time ? "" : config_end_time;
    }

    public void setConfig_end_time(String config_end_time) {
        this.config_end_time = config_end_time;
    }

    public String getConfig_timezone() {
        return null == config_timezone ? "" : config_timezone;
    }

    public void setConfig_timezone(String config_timezone) {
        this.config_timezone = config_timezone;
    }

    public String getCreator() {
        return null == creator ? "" : creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getConf_reservation_status() {
        return null == conf_reservation_status ? "" : conf_reservation_status;
    }

    public void setConf_reservation_status(String conf_reservation_status) {
        this.conf_reservation_status = conf_reservation_status;
    }

    public String getExtension_members() {
        return null == extension_members ? "" : extension_members;
    }

    public void setExtension_members(String extension_members) {
        this.extension_members = extension_members;
    }

    public String getConf_type() {
        return null == conf_type ? "" : conf_type;
    }

    public void setConf_type(String conf_type) {
        this.conf_type = conf_type;
    }

    public Object getDescription() {
        return description;
    }

    public void setDescription(Object description) {
        this.description = description;
    }

    public String getWeek_type() {
        return null == week_type ? "" : week_type;
    }

    public void setWeek_type(String week_type) {
        this.week_type = week_type;
    }

    public String getCreator_first_name() {
        return null == creator_first_name ? "" : creator_first_name;
    }

    public void setCreator_first_name(String creator_first_name) {
        this.creator_first_name = creator_first_name;
    }

    public String getCreator_last_name() {
        return null == creator_last_name ? "" : creator_last_name;
    }

    public void setCreator_last_name(String creator_last_name) {
        this.creator_last_name = creator_last_name;
    }

    public String getUtc_start_time() {
        return null == utc_start_time ? "" : utc_start_time;
    }

    public void setUtc_start_time(String utc_start_time) {
        this.utc_start_time = utc_start_time;
    }

    public String getUtc_end_time() {
        return null == utc_end_time ? "" : utc_end_time;
    }

    public void setUtc_end_time(String utc_end_time) {
        this.utc_end_time = utc_end_time;
    }

    /**
     * Unlike most getters here, returns null when unset.
     */
    public String getLog_index() {
        return log_index;
    }

    public void setLog_index(String log_index) {
        this.log_index = log_index;
    }

    public String getIs_random_conf() {
        return null == is_random_conf ? "" : is_random_conf;
    }

    public void setIs_random_conf(String is_random_conf) {
        this.is_random_conf = is_random_conf;
    }

    public String getHost() {
        return null == host ? "" : host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getReal_start_time() {
        return null == real_start_time ? "" : real_start_time;
    }

    public void setReal_start_time(String real_start_time) {
        this.real_start_time = real_start_time;
    }

    public String getReal_end_time() {
        return null == real_end_time ? "" : real_end_time;
    }

    public void setReal_end_time(String real_end_time) {
        this.real_end_time = real_end_time;
    }

    /**
     * Returns the raw field, which may be null, as getBuilding_floor does too.
     */
    public String getBuilding_name() {
        return building_name;
    }

    public void setBuilding_name(String building_name) {
        this.building_name = building_name;
    }

    public String getBuilding_floor() {
        return building_floor;
    }

    public void setBuilding_floor(String building_floor) {
        this.building_floor = building_floor;
    }

    /**
     * Calls equals on the constant, so a null conf_type yields false instead of throwing; for
     * example "phy" gives true and "Phy" gives false. It reads the field, not getConf_type, with
     * the same outcome since an empty string also fails the match.
     */
    public boolean isOfficeMeeting() {
        return OFFICE_MEETING.equals(conf_type);
    }

}
