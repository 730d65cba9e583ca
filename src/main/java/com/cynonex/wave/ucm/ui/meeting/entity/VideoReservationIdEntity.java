/*
 * Holds one meeting reservation record and passes it between Android components through a Parcel.
 * The record covers schedule strings, creator and host names, member and attendance lists,
 * recording files and meeting-room details. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, so the two methods must be changed together. CREATOR calls that
 * constructor when the system rebuilds an instance. Most String getters turn null into an empty
 * string. The meeting-room getters and the recording-file getters return the stored value
 * unchanged. The list getters differ in whether they keep the empty list they create.
 */
package com.cynonex.wave.ucm.ui.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynonex.wave.ucm.ui.call.calls.RecordingFileModel;
import com.cynonex.wave.ucm.ui.schedule.entity.OfflineConferenceTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The only constructor takes a Parcel and is protected, so code outside this package and its
 * subclasses gets instances through CREATOR.
 */
public class VideoReservationIdEntity implements Parcelable {

    /**
     * Times, statuses and flags are all kept as Strings. The matching getters return "" rather
     * than null, so callers never see whether the value was missing or empty.
     */
    private String reservation_id;
    private String conf_number;
    private String subject;
    private String description;
    private String start_time;
    private String end_time;
    private String kick_time;
    private String pincode;
    private String admin_pincode;
    private String cycle;
    private String email_remind_time;
    private String conf_execute_status;
    private String config_start_time;
    private String config_end_time;
    private String config_timezone;
    private String creator;
    private String conf_reservation_status;
    private String identification;
    private String invite_by_noadmin;
    private String call_member;
    private String conf_type;
    private String creator_first_name;
    private String creator_last_name;
    private String utc_start_time;
    private String utc_end_time;
    /**
     * As a primitive int, log_index defaults to 0 when never set, and its getter needs no null
     * guard.
     */
    private int log_index;

    private String is_random_conf;
    private String is_schedule;
    private String host;
    private String host_first_name;
    private String host_last_name;

    private String feature_id;

    private String real_start_time;
    private String real_end_time;

    /**
     * Each of these three lists travels through the parcel with writeTypedList and
     * createTypedArrayList, so a null list comes back as null rather than as an empty list.
     */
    private ArrayList<MembersEntity> members;
    private ArrayList<Attending> attending;
    private ArrayList<Attendee> attendee;

    /**
     * Both recordfiles and videofiles hold RecordingFileModel, so only their position in the
     * parcel tells them apart.
     */
    private List<RecordingFileModel> recordfiles;

    private List<RecordingFileModel> videofiles;

    private String allow_user_unmute;

    //个人会议室信息
    private String conf_id;                                 // 个人会议室的id
    private String conf_name;                     // 会议室名称
    private String building_name;                 // 会议室所在的大楼
    private String building_floor;                // 会议室所在的楼层
    private String join_early;                          // 会议室提早入会约定时间
    private int meeting_duration;                       // 会议室会议时长
    private String member_capacity;               //会议参会人数限制
    private String host_email;                    //主持人邮箱
    /**
     * Facility is a nested type of OfflineConferenceTime, and its own CREATOR rebuilds each entry.
     */
    private List<OfflineConferenceTime.Facility> facilities; //会议室所提供的设置
    private int meeting_room_type;                      // 会议室类型

    /**
     * In the parcel this field is written after real_end_time, not next to utc_start_time and
     * utc_end_time.
     */
    private String expiration_time_utc;

    /**
     * In the parcel cycle_interval is the final slot, and it comes after enable_remind even though
     * it is declared before it.
     */
    private int cycle_interval;
    private String enable_remind;

    /**
     * Reads every slot in the same sequence writeToParcel uses, so the Parcel must come from this
     * class's writeToParcel. If one read is moved, every later field takes its neighbour's value,
     * or an int slot is read as a String.
     */
    protected VideoReservationIdEntity(Parcel in) {
        reservation_id = in.readString();
        conf_number = in.readString();
        subject = in.readString();
        description = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        kick_time = in.readString();
        pincode = in.readString();
        admin_pincode = in.readString();
        cycle = in.readString();
        email_remind_time = in.readString();
        conf_execute_status = in.readString();
        config_start_time = in.readString();
        config_end_time = in.readString();
        config_timezone = in.readString();
        creator = in.readString();
        conf_reservation_status = in.readString();
        identification = in.readString();
        invite_by_noadmin = in.readString();
        call_member = in.readString();
        conf_type = in.readString();
        creator_first_name = in.readString();
        creator_last_name = in.readString();
        utc_start_time = in.readString();
        utc_end_time = in.readString();
        // The int slot for log_index sits between utc_end_time and is_random_conf, matching the
        // writeInt in writeToParcel.
        log_index = in.readInt();
        is_random_conf = in.readString();
        is_schedule = in.readString();
        host = in.readString();
        host_first_name = in.readString();
        host_last_name = in.readString();

        feature_id = in.readString();
        // If the writer stored a null list, createTypedArrayList returns null here, and getMembers
        // later hides that null behind a fresh empty list.
        members = in.createTypedArrayList(MembersEntity.CREATOR);
        attending = in.createTypedArrayList(Attending.CREATOR);
        attendee = in.createTypedArrayList(Attendee.CREATOR);
        // Both lists share RecordingFileModel.CREATOR, so swapping these two lines would compile
        // and silently swap recordings with video files.
        recordfiles = in.createTypedArrayList(RecordingFileModel.CREATOR);
        videofiles = in.createTypedArrayList(RecordingFileModel.CREATOR);
        allow_user_unmute = in.readString();
        conf_id = in.readString();
        conf_name = in.readString();
        building_name = in.readString();
        building_floor = in.readString();
        join_early = in.readString();
        meeting_duration = in.readInt();
        member_capacity = in.readString();
        host_email = in.readString();
        // Facility entries are rebuilt by their own CREATOR, and a null facilities list stays
        // null.
        facilities = in.createTypedArrayList(OfflineConferenceTime.Facility.CREATOR);
        meeting_room_type = in.readInt();

        // The real start and end times are declared near the top but sit after meeting_room_type
        // in the parcel, because slot order follows writeToParcel and not the declaration order.
        real_start_time = in.readString();
        real_end_time = in.readString();

        expiration_time_utc = in.readString();
        // enable_remind is read before cycle_interval, mirroring the last two writes. If the order
        // differs, the String read fails on the int slot.
        enable_remind = in.readString();
        cycle_interval = in.readInt();
    }

    /**
     * Appends each field to dest in a fixed order, which the Parcel constructor then reads back.
     * The flags argument is not consulted, and the elements of nested lists are written by their
     * own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reservation_id);
        dest.writeString(conf_number);
        dest.writeString(subject);
        dest.writeString(description);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(kick_time);
        dest.writeString(pincode);
        dest.writeString(admin_pincode);
        dest.writeString(cycle);
        dest.writeString(email_remind_time);
        dest.writeString(conf_execute_status);
        dest.writeString(config_start_time);
        dest.writeString(config_end_time);
        dest.writeString(config_timezone);
        dest.writeString(creator);
        dest.writeString(conf_reservation_status);
        dest.writeString(identification);
        dest.writeString(invite_by_noadmin);
        dest.writeString(call_member);
        dest.writeString(conf_type);
        dest.writeString(creator_first_name);
        dest.writeString(creator_last_name);
        dest.writeString(utc_start_time);
        dest.writeString(utc_end_time);
        // log_index is written as a raw int, so its default 0 travels even when it was never set.
        dest.writeInt(log_index);
        dest.writeString(is_random_conf);
        dest.writeString(is_schedule);
        dest.writeString(host);
        dest.writeString(host_first_name);
        dest.writeString(host_last_name);
        dest.writeString(feature_id);
        // writeTypedList writes the element count and then each element, or a marker for null,
        // which is why the reader can restore null lists.
        dest.writeTypedList(members);
        dest.writeTypedList(attending);
        dest.writeTypedList(attendee);
        // Recordings go before video files. The reader depends on that order because both lists
        // hold the same element type.
        dest.writeTypedList(recordfiles);
        dest.writeTypedList(videofiles);
        dest.writeString(allow_user_unmute);

        // The meeting-room fields start here and run through meeting_room_type, with the two ints
        // written at their own fixed positions.
        dest.writeString(conf_id);
        dest.writeString(conf_name);
        dest.writeString(building_name);
        dest.writeString(building_floor);
        dest.writeString(join_early);
        dest.writeInt(meeting_duration);
        dest.writeString(member_capacity);
        dest.writeString(host_email);
        dest.writeTypedList(facilities);
        dest.writeInt(meeting_room_type);

        // The real times and the expiration time come after the room block, and the constructor
        // reads them in that same spot.
        dest.writeString(real_start_time);
        dest.writeString(real_end_time);
        dest.writeString(expiration_time_utc);

        // The last two writes must stay in this order, a String and then an int, to match the end
        // of the constructor.
        dest.writeString(enable_remind);
        dest.writeInt(cycle_interval);
    }

    /**
     * Returning 0 declares that the flattened object carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up a static field named CREATOR to rebuild Parcelable objects, so renaming or
     * removing it breaks unparcelling. newArray returns an array whose slots are all null.
     */
    public static final Creator<VideoReservationIdEntity> CREATOR = new Creator<VideoReservationIdEntity>() {
        @Override
        public VideoReservationIdEntity createFromParcel(Parcel in) {
            return new VideoReservationIdEntity(in);
        }

        @Override
        public VideoReservationIdEntity[] newArray(int size) {
            return new VideoReservationIdEntity[size];
        }
    };

    /**
     * A null id, whether set explicitly or read from a parcel, comes back as "". For example,
     * setReservation_id(null) followed by getReservation_id() gives an empty string, while
     * toString still prints null.
     */
    public String getReservation_id() {
        return reservation_id == null ? "" : reservation_id;
    }

    public void setReservation_id(String reservation_id) {
        this.reservation_id = reservation_id;
    }

    public String getConf_number() {
        return conf_number == null ? "" : conf_number;
    }

    public void setConf_number(String conf_number) {
        this.conf_number = conf_number;
    }

    public String getSubject() {
        return subject == null ? "" : subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStart_time() {
        return start_time == null ? "" : start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time == null ? "" : end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getKick_time() {
        return kick_time == null ? "" : kick_time;
    }

    public void setKick_time(String kick_time) {
        this.kick_time = kick_time;
    }

    /**
     * Both PIN getters return "" when unset, so an empty string cannot be told apart from a PIN
     * that was never given.
     */
    public String getPincode() {
        return pincode == null ? "" : pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getAdmin_pincode() {
        return admin_pincode == null ? "" : admin_pincode;
    }

    public void setAdmin_pincode(String admin_pincode) {
        this.admin_pincode = admin_pincode;
    }

    public String getCycle() {
        return cycle == null ? "" : cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getEmail_remind_time() {
        return email_remind_time == null ? "" : email_remind_time;
    }

    public void setEmail_remind_time(String email_remind_time) {
        this.email_remind_time = email_remind_time;
    }

    public String getConf_execute_status() {
        return conf_execute_status == null ? "" : conf_execute_status;
    }

    public void setConf_execute_status(String conf_execute_status) {
        this.conf_execute_status = conf_execute_status;
    }

    public String getConfig_start_time() {
        return config_start_time == null ? "" : config_start_time;
    }

    public void setConfig_start_time(String config_start_time) {
        this.config_start_time = config_start_time;
    }

    public String getConfig_end_time() {
        return config_end_time == null ? "" : config_end_time;
    }

    public void setConfig_end_time(String config_end_time) {
        this.config_end_time = config_end_time;
    }

    public String getConfig_timezone() {
        return config_timezone == null ? "" : config_timezone;
    }

    public void setConfig_timezone(String config_timezone) {
        this.config_timezone = config_timezone;
    }

    public String getCreator() {
        return creator == null ? "" : creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getConf_reservation_status() {
        return conf_reservation_status == null ? "" : conf_reservation_status;
    }

    public void setConf_reservation_status(String conf_reservation_status) {
        this.conf_reservation_status = conf_reservation_status;
    }

    public String getIdentification() {
        return identification == null ? "" : identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public String getInvite_by_noadmin() {
        return invite_by_noadmin == null ? "" : invite_by_noadmin;
    }

    public void setInvite_by_noadmin(String invite_by_noadmin) {
        this.invite_by_noadmin = invite_by_noadmin;
    }

    public String getCall_member() {
        return call_member == null ? "" : call_member;
    }

    public void setCall_member(String call_member) {
        this.call_member = call_member;
    }

    public String getConf_type() {
        return conf_type == null ? "" : conf_type;
    }

    public void setConf_type(String conf_type) {
        this.conf_type = conf_type;
    }

    public String getCreator_first_name() {
        return creator_first_name == null ? "" : creator_first_name;
    }

    public void setCreator_first_name(String creator_first_name) {
        this.creator_first_name = creator_first_name;
    }

    public String getCreator_last_name() {
        return creator_last_name == null ? "" : creator_last_name;
    }

    public void setCreator_last_name(String creator_last_name) {
        this.creator_last_name = creator_last_name;
    }

    public String getUtc_start_time() {
        return utc_start_time == null ? "" : utc_start_time;
    }

    public void setUtc_start_time(String utc_start_time) {
        this.utc_start_time = utc_start_time;
    }

    public String getUtc_end_time() {
        return utc_end_time == null ? "" : utc_end_time;
    }

    public void setUtc_end_time(String utc_end_time) {
        this.utc_end_time = utc_end_time;
    }

    /**
     * Returns 0 both when the index was never set and when it was set to 0.
     */
    public int getLog_index() {
        return log_index;
    }

    public void setLog_index(int log_index) {
        this.log_index = log_index;
    }

    /**
     * When members is null this returns a new empty list without storing it. Anything added to
     * that list is lost, and the next call returns another fresh list.
     */
    public ArrayList<MembersEntity> getMembers() {
        return members == null ? new ArrayList<>() : members;
    }

    public void setMembers(ArrayList<MembersEntity> members) {
        this.members = members;
    }

    public String getIs_random_conf() {
        return is_random_conf == null ? "" : is_random_conf;
    }

    public void setIs_random_conf(String is_random_conf) {
        this.is_random_conf = is_random_conf;
    }

    public String getIs_schedule() {
        return is_schedule == null ? "" : is_schedule;
    }

    public void setIs_schedule(String is_schedule) {
        this.is_schedule = is_schedule;
    }

    public String getHost() {
        return host == null ? "" : host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost_first_name() {
        return host_first_name == null ? "" : host_first_name;
    }

    public void setHost_first_name(String host_first_name) {
        this.host_first_name = host_first_name;
    }

    public String getHost_last_name() {
        return host_last_name == null ? "" : host_last_name;
    }

    public void setHost_last_name(String host_last_name) {
        this.host_last_name = host_last_name;
    }

    public void setAttendee(ArrayList<Attendee> attendee) {
        this.attendee = attendee;
    }

    /**
     * Unlike getMembers, this stores the empty list it creates, so items added to the returned
     * list remain and later calls return the same instance.
     */
    public ArrayList<Attendee> getAttendee() {
        if (attendee == null) {
            attendee = new ArrayList<>();
        }
        return attendee;
    }

    public void setAttending(ArrayList<Attending> attending) {
        this.attending = attending;
    }

    /**
     * Like getAttendee, this lazily creates and keeps an empty list, so the field is never null
     * after the first call.
     */
    public ArrayList<Attending> getAttending() {
        if (attending == null) {
            attending = new ArrayList<>();
        }
        return attending;
    }

    public String getFeature_id() {
        return feature_id == null ? "" : feature_id;
    }

    public void setFeature_id(String feature_id) {
        this.feature_id = feature_id;
    }

    /**
     * Returns the stored list as is, which is null when none was set or when a null list was
     * parcelled.
     */
    public List<RecordingFileModel> getRecordfiles() {
        return recordfiles;
    }

    public void setRecordfiles(List<RecordingFileModel> recordfiles) {
        this.recordfiles = recordfiles;
    }

    /**
     * Has no empty-list default, so callers must handle null.
     */
    public List<RecordingFileModel> getVideofiles() {
        return videofiles;
    }

    public void setVideofiles(List<RecordingFileModel> videofiles) {
        this.videofiles = videofiles;
    }

    public String getAllow_user_unmute() {
        return allow_user_unmute == null ? "" : allow_user_unmute;
    }

    public void setAllow_user_unmute(String allow_user_unmute) {
        this.allow_user_unmute = allow_user_unmute;
    }

    /**
     * A primitive int, so an unset room type reads as 0.
     */
    public int getMeeting_room_type() {
        return meeting_room_type;
    }

    public void setMeeting_room_type(int meeting_room_type) {
        this.meeting_room_type = meeting_room_type;
    }

    public String getReal_start_time() {
        return real_start_time == null ? "" : real_start_time;
    }

    public void setReal_start_time(String real_start_time) {
        this.real_start_time = real_start_time;
    }

    public String getReal_end_time() {
        return real_end_time == null ? "" : real_end_time;
    }

    public void setReal_end_time(String real_end_time) {
        this.real_end_time = real_end_time;
    }

    /**
     * Maps null to "", although toString prints the raw field without quotes.
     */
    public String getExpiration_time_utc() {
        return expiration_time_utc == null ? "" : expiration_time_utc;
    }

    public void setExpiration_time_utc(String expiration_time_utc) {
        this.expiration_time_utc = expiration_time_utc;
    }

    /**
     * Reads fields directly rather than through the getters, so unset values print as null. Lists
     * print through their elements' toString, and enable_remind and cycle_interval are not
     * included.
     */
    @Override
    public String toString() {
        return "VideoReservationIdEntity{" +
                "reservation_id='" + reservation_id + '\'' +
                ", conf_number='" + conf_number + '\'' +
                ", subject='" + subject + '\'' +
                ", description='" + description + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", kick_time='" + kick_time + '\'' +
                ", pincode='" + pincode + '\'' +
                ", admin_pincode='" + admin_pincode + '\'' +
                ", cycle='" + cycle + '\'' +
                ", email_remind_time='" + email_remind_time + '\'' +
                ", conf_execute_status='" + conf_execute_status + '\'' +
                ", config_start_time='" + config_start_time + '\'' +
                ", config_end_time='" + config_end_time + '\'' +
                ", config_timezone='" + config_timezone + '\'' +
                ", creator='" + creator + '\'' +
                ", conf_reservation_status='" + conf_reservation_status + '\'' +
                ", identification='" + identification + '\'' +
                ", invite_by_noadmin='" + invite_by_noadmin + '\'' +
                ", call_member='" + call_member + '\'' +
                ", conf_type='" + conf_type + '\'' +
                ", creator_first_name='" + creator_first_name + '\'' +
                ", creator_last_name='" + creator_last_name + '\'' +
                ", utc_start_time='" + utc_start_time + '\'' +
                ", utc_end_time='" + utc_end_time + '\'' +
                ", log_index=" + log_index +
                ", is_random_conf='" + is_random_conf + '\'' +
                ", is_schedule='" + is_schedule + '\'' +
                ", host='" + host + '\'' +
                ", host_first_name='" + host_first_name + '\'' +
                ", host_last_name='" + host_last_name + '\'' +
                ", feature_id='" + feature_id + '\'' +
                ", real_start_time='" + real_start_time + '\'' +
                ", real_end_time='" + real_end_time + '\'' +
                ", members=" + members +
                ", attending=" + attending +
                ", attendee=" + attendee +
                ", recordfiles=" + recordfiles +
                ", videofiles=" + videofiles +
                ", allow_user_unmute='" + allow_user_unmute + '\'' +
                ", conf_id='" + conf_id + '\'' +
                ", conf_name='" + conf_name + '\'' +
                ", building_name='" + building_name + '\'' +
                ", building_floor='" + building_floor + '\'' +
                ", join_early='" + join_early + '\'' +
                ", meeting_duration=" + meeting_duration +
                ", member_capacity='" + member_capacity + '\'' +
                ", host_email='" + host_email + '\'' +
                ", facilities=" + facilities +
                ", meeting_room_type=" + meeting_room_type +
                ", expiration_time_utc=" + expiration_time_utc +
                '}';
    }

    /**
     * This getter and the room getters that follow return the stored value without the
     * null-to-empty mapping used above, so they can hand null to callers.
     */
    public String getConf_id() {
        return conf_id;
    }

    public void setConf_id(String conf_id) {
        this.conf_id = conf_id;
    }

    public String getConf_name() {
        return conf_name;
    }

    public void setConf_name(String conf_name) {
        this.conf_name = conf_name;
    }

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

    public String getJoin_early() {
        return join_early;
    }

    public void setJoin_early(String join_early) {
        this.join_early = join_early;
    }

    /**
     * meeting_duration is an int, so an unset duration reads as 0 rather than null.
     */
    public int getMeeting_duration() {
        return meeting_duration;
    }

    public void setMeeting_duration(int meeting_duration) {
        this.meeting_duration = meeting_duration;
    }

    /**
     * member_capacity is kept as a String even though it is a count, so any numeric parsing is
     * left to callers.
     */
    public String getMember_capacity() {
        return member_capacity;
    }

    public void setMember_capacity(String member_capacity) {
        this.member_capacity = member_capacity;
    }

    public String getHost_email() {
        return host_email;
    }

    public void setHost_email(String host_email) {
        this.host_email = host_email;
    }

    /**
     * Returns the raw list, null when none was set or parcelled.
     */
    public List<OfflineConferenceTime.Facility> getFacilities() {
        return facilities;
    }

    public void setFacilities(List<OfflineConferenceTime.Facility> facilities) {
        this.facilities = facilities;
    }

    /**
     * Follows the null-to-empty rule, unlike the room getters just above it.
     */
    public String getEnable_remind() {
        return enable_remind == null ? "" : enable_remind;
    }

    public void setEnable_remind(String enable_remind) {
        this.enable_remind = enable_remind;
    }

    /**
     * A primitive int that defaults to 0 and is carried in the final parcel slot.
     */
    public int getCycle_interval() {
        return cycle_interval;
    }

    public void setCycle_interval(int cycle_interval) {
        this.cycle_interval = cycle_interval;
    }
}
