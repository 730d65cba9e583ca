/*
 * Describes offline meeting rooms as data objects that Gson can fill from JSON and that Android
 * can pass between components as Parcels. The outer type only holds a list of room entries. Each
 * OfflineTimeEntity bundles a room's identity, status, disabled window, images, location,
 * capacity, its MeetingTime list and its Facility list. Each Parcelable type writes its fields in
 * writeToParcel and reads them back in a protected Parcel constructor reached through its CREATOR,
 * so those two methods must keep the same field order. The list getters of an entry create an
 * empty list on first use instead of returning null.
 */
package com.cynonex.wave.ucm.ui.schedule.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cynonex.wave.ucm.bean.json.MeetingTime;

import java.util.ArrayList;
import java.util.List;

public class OfflineConferenceTime {


    /**
     * Returned as stored by its getter, so callers get null when nothing has filled it, unlike the
     * list getters of each entry.
     */
    private List<OfflineTimeEntity> conf_time_list;

    public List<OfflineTimeEntity> getConf_time_list() {
        return conf_time_list;
    }

    public void setConf_time_list(List<OfflineTimeEntity> conf_time_list) {
        this.conf_time_list = conf_time_list;
    }


    public static class OfflineTimeEntity implements Parcelable {

        @SerializedName("conf_id")
        @Expose
        private String conf_id;
        /**
         * 会议室名字
         */
        @SerializedName("conf_name")
        @Expose
        private String conf_name;

        /**
         * 会议室状态
         */
        @SerializedName("conf_status")
        @Expose
        private String conf_status;
        /**
         * starttime
         */
        @SerializedName("disable_starttime")
        @Expose
        private String disable_starttime;
        /**
         * endtime
         */
        @SerializedName("disable_endtime")
        @Expose
        private String disable_endtime;
        /**
         * 会议室图片
         */
        @SerializedName("conf_picture")
        @Expose
        private String conf_picture;
        /**
         * 楼层图片
         */
        @SerializedName("conf_map")
        @Expose
        private String conf_map;


        /**
         * Booking time slots of the room, restored from a Parcel through MeetingTime.CREATOR, so
         * MeetingTime must itself be Parcelable.
         */
        @SerializedName("time")
        @Expose
        private List<MeetingTime> time;

        @SerializedName("disable_description")
        @Expose
        private String disable_description;

        /**
         * 会议室设备
         */
        @SerializedName("facilities")
        @Expose
        private List<Facility> facilities;

        /**
         * 会议室位于楼层
         */
        @SerializedName("building_floor")
        @Expose
        private String building_floor;

        /**
         * 会议室所在楼座
         */
        @SerializedName("building_name")
        @Expose
        private String building_name;

        /**
         * 会议室容量
         */
        @SerializedName("member_capacity")
        @Expose
        private String member_capacity;

        /**
         * These two have no Gson annotations and do not map to the JSON keys above. They travel in
         * the Parcel as its last two strings, and their getters turn null into an empty string.
         */
        private String conf_picture_preview;
        private String conf_map_preview;

        /**
         * Reads fields in the exact order writeToParcel writes them, which differs from
         * declaration order: disable_description comes before facilities, and time comes after
         * member_capacity. Moving or adding a field on one side only shifts every later read onto
         * the wrong value.
         */
        protected OfflineTimeEntity(Parcel in) {
            conf_id = in.readString();
            conf_name = in.readString();
            conf_status = in.readString();
            disable_starttime = in.readString();
            disable_endtime = in.readString();
            conf_picture = in.readString();
            conf_map = in.readString();
            disable_description = in.readString();
            // createTypedArrayList returns null when the writer wrote a null list, so facilities
            // may be null here; getFacilities hides that from callers.
            facilities = in.createTypedArrayList(Facility.CREATOR);
            building_floor = in.readString();
            building_name = in.readString();
            member_capacity = in.readString();
            time = in.createTypedArrayList(MeetingTime.CREATOR);
            conf_picture_preview = in.readString();
            conf_map_preview = in.readString();
        }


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

        public String getConf_status() {
            return conf_status;
        }

        public void setConf_status(String conf_status) {
            this.conf_status = conf_status;
        }


        public String getDisable_starttime() {
            return disable_starttime;
        }

        public void setDisable_starttime(String disable_starttime) {
            this.disable_starttime = disable_starttime;
        }

        public String getDisable_endtime() {
            return disable_endtime;
        }

        public void setDisable_endtime(String disable_endtime) {
            this.disable_endtime = disable_endtime;
        }

        public String getConf_picture() {
            return conf_picture;
        }

        public void setConf_picture(String conf_picture) {
            this.conf_picture = conf_picture;
        }

        public String getConf_map() {
            return conf_map;
        }

        public void setConf_map(String conf_map) {
            this.conf_map = conf_map;
        }

        /**
         * Lazily replaces a null list with a new empty one and keeps it, so a caller can add to
         * the returned list and see the change in the entry. Example: after a Parcel round trip of
         * an entry whose time was null, the first call stores and returns an empty ArrayList, and
         * later calls return that same list.
         */
        public List<MeetingTime> getTime() {
            if (time == null){
                time = new ArrayList<>();
            }
            return time;
        }

        public void setTime(List<MeetingTime> time) {
            this.time = time;
        }

        public String getDisable_description() {
            return disable_description;
        }

        public void setDisable_description(String disable_description) {
            this.disable_description = disable_description;
        }

        /**
         * Same lazy rule as getTime: it never returns null, and the stored list is the one
         * returned.
         */
        public List<Facility> getFacilities() {
            if (facilities == null){
                facilities = new ArrayList<>();
            }
            return facilities;
        }

        public void setFacilities(List<Facility> facilities) {
            this.facilities = facilities;
        }

        public String getBuilding_floor() {
            return building_floor;
        }

        public void setBuilding_floor(String building_floor) {
            this.building_floor = building_floor;
        }

        public String getBuilding_name() {
            return building_name;
        }

        public void setBuilding_name(String building_name) {
            this.building_name = building_name;
        }

        public String getMember_capacity() {
            return member_capacity;
        }

        public void setMember_capacity(String member_capacity) {
            this.member_capacity = member_capacity;
        }

        /**
         * Returns an empty string instead of null, so callers can use the result without a null
         * check; the field itself keeps null.
         */
        public String getConf_picture_preview() {
            return conf_picture_preview == null ? "" : conf_picture_preview;
        }

        public void setConf_picture_preview(String conf_picture_preview) {
            this.conf_picture_preview = conf_picture_preview;
        }

        public String getConf_map_preview() {
            return conf_map_preview == null ? "" : conf_map_preview;
        }

        public void setConf_map_preview(String conf_map_preview) {
            this.conf_map_preview = conf_map_preview;
        }

        /**
         * The flags argument is not used. The order of writes must match the Parcel constructor
         * exactly.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(conf_id);
            parcel.writeString(conf_name);
            parcel.writeString(conf_status);
            parcel.writeString(disable_starttime);
            parcel.writeString(disable_endtime);
            parcel.writeString(conf_picture);
            parcel.writeString(conf_map);
            parcel.writeString(disable_description);
            // writeTypedList writes a length of -1 for a null list, which the reader turns back
            // into null rather than an empty list.
            parcel.writeTypedList(facilities);
            parcel.writeString(building_floor);
            parcel.writeString(building_name);
            parcel.writeString(member_capacity);
            parcel.writeTypedList(time);
            parcel.writeString(conf_picture_preview);
            parcel.writeString(conf_map_preview);
        }

        /**
         * Zero because no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks up this static field by name to rebuild entries from a Parcel and to size
         * arrays of them.
         */
        public static final Creator<OfflineTimeEntity> CREATOR = new Creator<OfflineTimeEntity>() {
            @Override
            public OfflineTimeEntity createFromParcel(Parcel in) {
                return new OfflineTimeEntity(in);
            }

            @Override
            public OfflineTimeEntity[] newArray(int size) {
                return new OfflineTimeEntity[size];
            }
        };
    }


    /**
     * One piece of equipment in a room, held in an entry's facilities list; conf_id holds the room
     * id as sent with the facility.
     */
    public static class Facility implements Parcelable {

        @SerializedName("conf_facility_id")
        @Expose
        private String conf_facility_id;
        @SerializedName("conf_id")
        @Expose
        private String conf_id;
        @SerializedName("conf_facility_name")
        @Expose
        private String conf_facility_name;
        @SerializedName("conf_facility_code")
        @Expose
        private String conf_facility_code;

        /**
         * Reads the four strings in the order writeToParcel writes them; changing one side alone
         * swaps values between fields.
         */
        protected Facility(Parcel in) {
            conf_facility_id = in.readString();
            conf_id = in.readString();
            conf_facility_name = in.readString();
            conf_facility_code = in.readString();
        }

        public String getConf_facility_id() {
            return conf_facility_id;
        }

        public void setConf_facility_id(String conf_facility_id) {
            this.conf_facility_id = conf_facility_id;
        }

        public String getConf_id() {
            return conf_id;
        }

        public void setConf_id(String conf_id) {
            this.conf_id = conf_id;
        }

        public String getConf_facility_name() {
            return conf_facility_name;
        }

        public void setConf_facility_name(String conf_facility_name) {
            this.conf_facility_name = conf_facility_name;
        }

        public String getConf_facility_code() {
            return conf_facility_code;
        }

        public void setConf_facility_code(String conf_facility_code) {
            this.conf_facility_code = conf_facility_code;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(conf_facility_id);
            parcel.writeString(conf_id);
            parcel.writeString(conf_facility_name);
            parcel.writeString(conf_facility_code);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by OfflineTimeEntity when it reads its facilities list from a Parcel, so it must
         * stay public and static.
         */
        public static final Creator<Facility> CREATOR = new Creator<Facility>() {
            @Override
            public Facility createFromParcel(Parcel in) {
                return new Facility(in);
            }

            @Override
            public Facility[] newArray(int size) {
                return new Facility[size];
            }
        };
    }
}
