/*
 * Holds one booking record of several dozen fields and carries it between Android components
 * through a Parcel. Most scalar values are Strings, two are ints, and four lists hold
 * MembersEntity, Attending, Attendee and RecordingFileModel items. CREATOR hands a Parcel to the
 * protected constructor, which reads fields in exactly the order writeToParcel writes them, so the
 * two methods form one layout that must change together. String getters turn null into an empty
 * string, and the attending and attendee getters create an empty list on first access. The members
 * and recordfiles getters can return null.
 */
package com.cynonex.wave.ucm.ui.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynonex.wave.ucm.ui.call.calls.RecordingFileModel;

import java.util.ArrayList;
import java.util.List;

public class AudioBookIdEntity implements Parcelable {

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel, so
     * renaming or removing it makes unparceling fail at runtime.
     */
    public final static Creator<AudioBookIdEntity> CREATOR = new Creator<AudioBookIdEntity>() {
        @Override
        public AudioBookIdEntity createFromParcel(Parcel in) {
            // Delegates all reading to the protected constructor, so the read order lives in one
            // place.
            return new AudioBookIdEntity(in);
        }

        @Override
        public AudioBookIdEntity[] newArray(int size) {
            // Returns an array of the requested length with every slot null; for example, size 3
            // gives three empty slots for the framework to fill.
            return new AudioBookIdEntity[size];
        }
    };
    /**
     * Any String field may be null, and a null survives a Parcel round trip because writeString
     * and readString both carry null; only the getters replace it with an empty string.
     */
    private String confno;
    private String confname;
    private String description;
    private String status;
    private String recurringevent;
    private String starttime;
    private String endtime;
    private String kickall_time;
    private String pincode;
    private String admin_pincode;
    private String call_menu;
    private String recording;
    private String quiet_mode;
    private String wait_admin;
    private String user_invite;
    private String announce_callers;
    private String public_mode;
    private String moh_firstcaller;
    private String skipauth;
    private String musicclass;
    private String permission;
    /**
     * One of only two int fields, with maxusers being the other; it defaults to 0 and travels with
     * writeInt/readInt, so unlike its String neighbours it can never be null or empty.
     */
    private int one_person_warning;
    private String pin;
    private String opts;
    private String adminpin;
    private String adminopts;
    private int maxusers;
    private String bookid;
    private String open_calendar;
    private String remoteid;
    private String closed;
    private String timezone;
    private String config_start_time;
    private String config_end_time;
    private String creator;
    private String conf_reservation_status;
    private String conf_type;
    private String creator_first_name;
    private String creator_last_name;
    private String utc_start_time;
    private String utc_end_time;
    private String host;
    private String host_first_name;
    private String host_last_name;
    private String allow_user_unmute;


    /**
     * The lists start null, and writeTypedList records a null list differently from an empty one,
     * so createTypedArrayList restores null as null and an empty list as an empty list.
     */
    private ArrayList<MembersEntity> members;
    private ArrayList<Attending> attending;
    private ArrayList<Attendee> attendee;
    private String feature_id;
    /**
     * Declared as List, but the Parcel constructor assigns either an ArrayList from
     * createTypedArrayList or null, while a setter may supply any List implementation.
     */
    private List<RecordingFileModel> recordfiles;
    private String real_start_time;
    private String real_end_time;
    private String expiration_time_utc;

    /**
     * Leaves every String and list null and both ints at 0, yet the String getters still report
     * empty strings and getAttending/getAttendee still return empty lists.
     */
    public AudioBookIdEntity() {
    }

    /**
     * A Parcel carries no field names, so inserting, removing or swapping a line on only one side
     * shifts every later value into the wrong field or misreads a list length.
     */
    protected AudioBookIdEntity(Parcel in) {
        confno = in.readString();
        confname = in.readString();
        description = in.readString();
        status = in.readString();
        recurringevent = in.readString();
        starttime = in.readString();
        endtime = in.readString();
        kickall_time = in.readString();
        pincode = in.readString();
        admin_pincode = in.readString();
        call_menu = in.readString();
        recording = in.readString();
        quiet_mode = in.readString();
        wait_admin = in.readString();
        user_invite = in.readString();
        announce_callers = in.readString();
        public_mode = in.readString();
        moh_firstcaller = in.readString();
        skipauth = in.readString();
        musicclass = in.readString();
        permission = in.readString();
        // readInt here pairs with writeInt(one_person_warning): after 21 strings the 22nd slot is
        // an int, and reading it as a String would throw off every value after it.
        one_person_warning = in.readInt();
        pin = in.readString();
        opts = in.readString();
        adminpin = in.readString();
        adminopts = in.readString();
        maxusers = in.readInt();
        bookid = in.readString();
        open_calendar = in.readString();
        remoteid = in.readString();
        closed = in.readString();
        timezone = in.readString();
        config_start_time = in.readString();
        config_end_time = in.readString();
        creator = in.readString();
        conf_reservation_status = in.readString();
        conf_type = in.readString();
        creator_first_name = in.readString();
        creator_last_name = in.readString();
        utc_start_time = in.readString();
        utc_end_time = in.readString();
        host = in.readString();
        host_first_name = in.readString();
        host_last_name = in.readString();
        allow_user_unmute = in.readString();
        // Each list is rebuilt with its element type's CREATOR, which has to read the same layout
        // that the element's own writeToParcel produces.
        members = in.createTypedArrayList(MembersEntity.CREATOR);
        attending = in.createTypedArrayList(Attending.CREATOR);
        attendee = in.createTypedArrayList(Attendee.CREATOR);
        feature_id = in.readString();
        recordfiles = in.createTypedArrayList(RecordingFileModel.CREATOR);
        real_start_time = in.readString();
        real_end_time = in.readString();
        expiration_time_utc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 53 values in the order the Parcel constructor reads them; the flags argument is
        // not used by this method.
        dest.writeString(confno);
        dest.writeString(confname);
        dest.writeString(description);
        dest.writeString(status);
        dest.writeString(recurringevent);
        dest.writeString(starttime);
        dest.writeString(endtime);
        dest.writeString(kickall_time);
        dest.writeString(pincode);
        dest.writeString(admin_pincode);
        dest.writeString(call_menu);
        dest.writeString(recording);
        dest.writeString(quiet_mode);
        dest.writeString(wait_admin);
        dest.writeString(user_invite);
        dest.writeString(announce_callers);
        dest.writeString(public_mode);
        dest.writeString(moh_firstcaller);
        dest.writeString(skipauth);
        dest.writeString(musicclass);
        dest.writeString(permission);
        dest.writeInt(one_person_warning);
        dest.writeString(pin);
        dest.writeString(opts);
        dest.writeString(adminpin);
        dest.writeString(adminopts);
        dest.writeInt(maxusers);
        dest.writeString(bookid);
        dest.writeString(open_calendar);
        dest.writeString(remoteid);
        dest.writeString(closed);
        dest.writeString(timezone);
        dest.writeString(config_start_time);
        dest.writeString(config_end_time);
        dest.writeString(creator);
        dest.writeString(conf_reservation_status);
        dest.writeString(conf_type);
        dest.writeString(creator_first_name);
        dest.writeString(creator_last_name);
        dest.writeString(utc_start_time);
        dest.writeString(utc_end_time);
        dest.writeString(host);
        dest.writeString(host_first_name);
        dest.writeString(host_last_name);
        dest.writeString(allow_user_unmute);
        // writeTypedList writes a -1 length for a null list and otherwise the size followed by
        // each element, which createTypedArrayList in the constructor decodes back.
        dest.writeTypedList(members);
        dest.writeTypedList(attending);
        dest.writeTypedList(attendee);
        dest.writeString(feature_id);
        dest.writeTypedList(recordfiles);
        dest.writeString(real_start_time);
        dest.writeString(real_end_time);
        dest.writeString(expiration_time_utc);
    }

    @Override
    public int describeContents() {
        // Returns 0, so no special contents such as file descriptors are flagged for this object.
        return 0;
    }

    public String getConfno() {
        // Null-to-empty fallback used by each String getter: an unset confno reads as "", so
        // callers can call isEmpty without a null check but cannot tell an unset value from a
        // stored empty one.
        return confno == null ? "" : confno;
    }

    /**
     * Setters store the argument as given, including null, and the matching getter's fallback
     * hides it.
     */
    public void setConfno(String confno) {
        this.confno = confno;
    }

    public String getConfname() {
        return confname == null ? "" : confname;
    }

    public void setConfname(String confname) {
        this.confname = confname;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status == null ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRecurringevent() {
        return recurringevent == null ? "" : recurringevent;
    }

    public void setRecurringevent(String recurringevent) {
        this.recurringevent = recurringevent;
    }

    public String getStarttime() {
        return starttime == null ? "" : starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime == null ? "" : endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getKickall_time() {
        return kickall_time == null ? "" : kickall_time;
    }

    public void setKickall_time(String kickall_time) {
        this.kickall_time = kickall_time;
    }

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

    public String getCall_menu() {
        return call_menu == null ? "" : call_menu;
    }

    public void setCall_menu(String call_menu) {
        this.call_menu = call_menu;
    }

    public String getRecording() {
        return recording == null ? "" : recording;
    }

    public void setRecording(String recording) {
        this.recording = recording;
    }

    public String getQuiet_mode() {
        return quiet_mode == null ? "" : quiet_mode;
    }

    public void setQuiet_mode(String quiet_mode) {
        this.quiet_mode = quiet_mode;
    }

    public String getWait_admin() {
        return wait_admin == null ? "" : wait_admin;
    }

    public void setWait_admin(String wait_admin) {
        this.wait_admin = wait_admin;
    }

    public String getUser_invite() {
        return user_invite == null ? "" : user_invite;
    }

    public void setUser_invite(String user_invite) {
        this.user_invite = user_invite;
    }

    public String getAnnounce_callers() {
        return announce_callers == null ? "" : announce_callers;
    }

    public void setAnnounce_callers(String announce_callers) {
        this.announce_callers = announce_callers;
    }

    public String getPublic_mode() {
        return public_mode == null ? "" : public_mode;
    }

    public void setPublic_mode(String public_mode) {
        this.public_mode = public_mode;
    }

    public String getMoh_firstcaller() {
        return moh_firstcaller == null ? "" : moh_firstcaller;
    }

    public void setMoh_firstcaller(String moh_firstcaller) {
        this.moh_firstcaller = moh_firstcaller;
    }

    public String getSkipauth() {
        return skipauth == null ? "" : skipauth;
    }

    public void setSkipauth(String skipauth) {
        this.skipauth = skipauth;
    }

    public String getMusicclass() {
        return musicclass == null ? "" : musicclass;
    }

    public void setMusicclass(String musicclass) {
        this.musicclass = musicclass;
    }

    public String getPermission() {
        return permission == null ? "" : permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /**
     * Int getters return the raw value, so 0 is both the unset default and a value that may have
     * been stored.
     */
    public int getOne_person_warning() {
        return one_person_warning;
    }

    public void setOne_person_warning(int one_person_warning) {
        this.one_person_warning = one_person_warning;
    }

    public String getPin() {
        return pin == null ? "" : pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getOpts() {
        return opts == null ? "" : opts;
    }

    public void setOpts(String opts) {
        this.opts = opts;
    }

    public String getAdminpin() {
        return adminpin == null ? "" : adminpin;
    }

    public void setAdminpin(String adminpin) {
        this.adminpin = adminpin;
    }

    public String getAdminopts() {
        return adminopts == null ? "" : adminopts;
    }

    public void setAdminopts(String adminopts) {
        this.adminopts = adminopts;
    }

    public int getMaxusers() {
        return maxusers;
    }

    public void setMaxusers(int maxusers) {
        this.maxusers = maxusers;
    }

    public String getBookid() {
        return bookid == null ? "" : bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getOpen_calendar() {
        return open_calendar == null ? "" : open_calendar;
    }

    public void setOpen_calendar(String open_calendar) {
        this.open_calendar = open_calendar;
    }

    public String getRemoteid() {
        return remoteid == null ? "" : remoteid;
    }

    public void setRemoteid(String remoteid) {
        this.remoteid = remoteid;
    }

    public String getClosed() {
        return closed == null ? "" : closed;
    }

    public void setClosed(String closed) {
        this.closed = closed;
    }

    public String getTimezone() {
        return timezone == null ? "" : timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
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

    /**
     * Unlike getAttending and getAttendee, returns the field unchanged, so this is null unless a
     * list was set or read back from a Parcel.
     */
    public ArrayList<MembersEntity> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<MembersEntity> members) {
        this.members = members;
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
     * Accepts null, and the next getAttending call then creates and stores a fresh empty list.
     */
    public void setAttending(ArrayList<Attending> attending) {
        this.attending = attending;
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

    public ArrayList<Attending> getAttending() {
        // Lazily creates and keeps an empty list, so repeated calls return the same instance and
        // items a caller adds stay in this object; after this call writeToParcel sends an empty
        // list rather than null.
        if (attending == null) {
            attending = new ArrayList<>();
        }
        return attending;
    }

    public void setAttendee(ArrayList<Attendee> attendee) {
        this.attendee = attendee;
    }

    public ArrayList<Attendee> getAttendee() {
        // Same lazy creation as getAttending, applied to the attendee list.
        if (attendee == null) {
            attendee = new ArrayList<>();
        }
        return attendee;
    }

    public String getFeature_id() {
        return feature_id == null ? "" : feature_id;
    }

    public void setFeature_id(String feature_id) {
        this.feature_id = feature_id;
    }

    /**
     * Returns the stored reference, possibly null, so changes a caller makes to it change this
     * object's list.
     */
    public List<RecordingFileModel> getRecordfiles() {
        return recordfiles;
    }

    public void setRecordfiles(List<RecordingFileModel> recordfiles) {
        this.recordfiles = recordfiles;
    }

    /**
     * allow_user_unmute is parceled right after host_last_name and before the lists, so its Parcel
     * position follows writeToParcel and not where this getter sits.
     */
    public String getAllow_user_unmute() {
        return allow_user_unmute == null ? "" : allow_user_unmute;
    }

    public void setAllow_user_unmute(String allow_user_unmute) {
        this.allow_user_unmute = allow_user_unmute;
    }

    /**
     * real_start_time, real_end_time and expiration_time_utc are the last three values written and
     * read, so a field appended after them on both sides leaves every earlier position unchanged.
     */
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

    public String getExpiration_time_utc() {
        return expiration_time_utc == null ? "" : expiration_time_utc;
    }

    public void setExpiration_time_utc(String expiration_time_utc) {
        this.expiration_time_utc = expiration_time_utc;
    }
}
