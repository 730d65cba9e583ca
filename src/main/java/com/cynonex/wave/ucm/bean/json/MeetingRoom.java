/*
 * Carries one meeting room's data, including two lists of MeetingTime bookings, and passes it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor, reached
 * through CREATOR, must stay in step field by field, and MeetingTime keeps its own matching order
 * for the nested lists. Most getters map null to "" or to an empty list. Equality and hashing rest
 * only on conf_number, so two rooms with the same number count as one in sets and maps.
 */
package com.cynonex.wave.ucm.bean.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Objects;

public class MeetingRoom implements Parcelable {
    private String conf_number;
    private String conf_name;
    private String conf_type;
    private String utc_end_time;
    private String attend_count;
    private String conf_status;
    private String inuse_type;
    private String reservation_id;
    private String utc_start_time;
    private String pincode;
    private ArrayList<MeetingTime> time;
    private ArrayList<MeetingTime> full_time;


    public MeetingRoom() {
    }

    /**
     * The read order must match writeToParcel exactly: ten strings, then time, then full_time.
     */
    protected MeetingRoom(Parcel in) {
        conf_number = in.readString();
        conf_name = in.readString();
        conf_type = in.readString();
        utc_end_time = in.readString();
        attend_count = in.readString();
        conf_status = in.readString();
        inuse_type = in.readString();
        reservation_id = in.readString();
        utc_start_time = in.readString();
        pincode = in.readString();
        // createTypedArrayList rebuilds each element through MeetingTime.CREATOR; a list that was
        // written as null comes back as null, which getTimes and getFull_time then hide behind an
        // empty list.
        time = in.createTypedArrayList(MeetingTime.CREATOR);
        full_time = in.createTypedArrayList(MeetingTime.CREATOR);

    }

    public String getConf_number() {
        return conf_number == null ? "" : conf_number;
    }

    public void setConf_number(String conf_number) {
        this.conf_number = conf_number;
    }

    public String getConf_type() {
        return conf_type == null ? "" : conf_type;
    }

    public void setConf_type(String conf_type) {
        this.conf_type = conf_type;
    }

    public String getUtc_end_time() {
        return utc_end_time == null ? "" : utc_end_time;
    }

    public void setUtc_end_time(String utc_end_time) {
        this.utc_end_time = utc_end_time;
    }

    /**
     * Unlike the other String getters here, this one returns the raw field, so it can be null.
     */
    public String getAttend_count() {
        return attend_count;
    }

    public void setAttend_count(String attend_count) {
        this.attend_count = attend_count;
    }

    public String getConf_status() {
        return conf_status == null ? "" : conf_status;
    }

    public void setConf_status(String conf_status) {
        this.conf_status = conf_status;
    }

    public String getInuse_type() {
        return inuse_type == null ? "" : inuse_type;
    }

    public void setInuse_type(String inuse_type) {
        this.inuse_type = inuse_type;
    }

    public String getReservation_id() {
        return reservation_id == null ? "" : reservation_id;
    }

    public void setReservation_id(String reservation_id) {
        this.reservation_id = reservation_id;
    }

    public String getUtc_start_time() {
        return utc_start_time == null ? "" : utc_start_time;
    }

    public void setUtc_start_time(String utc_start_time) {
        this.utc_start_time = utc_start_time;
    }

    /**
     * When the field is null, each call returns a fresh empty list that is not stored, so items
     * added to it are lost; setTimes is the way to keep a list.
     */
    public ArrayList<MeetingTime> getTimes() {
        return time == null ? new ArrayList<>() : time;
    }

    public void setTimes(ArrayList<MeetingTime> time) {
        this.time = time;
    }

    public ArrayList<MeetingTime> getFull_time() {
        return full_time == null ? new ArrayList<>() : full_time;
    }

    public void setFull_time(ArrayList<MeetingTime> full_time) {
        this.full_time = full_time;
    }

    public String getConf_name() {
        return conf_name == null ? "" : conf_name;
    }

    public void setConf_name(String conf_name) {
        this.conf_name = conf_name;
    }

    /**
     * Compares conf_number only, so names, status and times are ignored, and two rooms that both
     * have a null conf_number are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MeetingRoom other = ((MeetingRoom) obj);
        return Objects.equals(conf_number, other.conf_number);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals uses, which keeps the two consistent for
        // HashSet and HashMap.
        return Objects.hash(conf_number);
    }

    @Override
    public String toString() {
        // Leaves out conf_name, pincode and full_time.
        return "MeetingRoom{" +
                "conf_number='" + conf_number + '\'' +
                ", conf_type='" + conf_type + '\'' +
                ", utc_end_time='" + utc_end_time + '\'' +
                ", attend_count=" + attend_count +
                ", conf_status='" + conf_status + '\'' +
                ", inuse_type='" + inuse_type + '\'' +
                ", reservation_id='" + reservation_id + '\'' +
                ", utc_start_time='" + utc_start_time + '\'' +
                ", times=" + time +
                '}';
    }

    /**
     * Android looks up this static CREATOR field to rebuild a MeetingRoom from a Parcel; it hands
     * the Parcel to the protected constructor.
     */
    public static final Creator<MeetingRoom> CREATOR = new Creator<MeetingRoom>() {
        @Override
        public MeetingRoom createFromParcel(Parcel in) {
            return new MeetingRoom(in);
        }

        @Override
        public MeetingRoom[] newArray(int size) {
            return new MeetingRoom[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the exact order the Parcel constructor reads. A new field must go at the same spot
     * in both methods, or every later value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conf_number);
        dest.writeString(conf_name);
        dest.writeString(conf_type);
        dest.writeString(utc_end_time);
        dest.writeString(attend_count);
        dest.writeString(conf_status);
        dest.writeString(inuse_type);
        dest.writeString(reservation_id);
        dest.writeString(utc_start_time);
        dest.writeString(pincode);
        dest.writeTypedList(time);
        dest.writeTypedList(full_time);

    }

    /**
     * "yes" when joining the room asks for a password.
     */
    public String getPincode() {
        return pincode == null ? "" : pincode;
    }
}
