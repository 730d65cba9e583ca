/*
 * Holds one attendee record as plain fields and moves it between Android components as a
 * Parcelable. All fields are strings except the int admin flag. Every String getter turns null
 * into an empty string, but the fields and the parcel keep nulls as they are. The Parcel
 * constructor and writeToParcel must stay in step field for field, because the parcel carries only
 * values and no names.
 */
package com.cynonex.wave.ucm.ui.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Attendee implements Parcelable {

    private String user_id;
    private String user_name;
    private String device_type;
    private String join_time;
    private String leave_time;
    private String email;
    /**
     * This is the only non-String field. It is stored as an int, and this class never interprets
     * its value.
     */
    private int is_admin;
    private String extension;
    private String name;
    private String role;
    private String join_way;
    private String start_time;
    private String end_time;
    private String status;
    private String related_exten;
    private String last_name;
    private String first_name;

    /**
     * Reads follow exactly the order that writeToParcel writes, which differs from declaration
     * order: is_admin comes after status, and first_name comes before last_name. A new field must
     * be added at the same position in both methods, or every later read shifts.
     */
    protected Attendee(Parcel in) {
        user_id = in.readString();
        user_name = in.readString();
        device_type = in.readString();
        join_time = in.readString();
        leave_time = in.readString();
        email = in.readString();
        extension = in.readString();
        name = in.readString();
        role = in.readString();
        join_way = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        status = in.readString();
        is_admin = in.readInt();
        related_exten = in.readString();
        first_name=in.readString();
        last_name=in.readString();
    }

    /**
     * Leaves every String null and is_admin at 0, so each String getter returns an empty string
     * until a setter runs.
     */
    public Attendee() {
    }

    /**
     * Lets Parcel rebuild single Attendee objects and arrays of them. The platform finds it by the
     * public static name CREATOR.
     */
    public static final Creator<Attendee> CREATOR = new Creator<Attendee>() {
        @Override
        public Attendee createFromParcel(Parcel source) {
            return new Attendee(source);
        }

        @Override
        public Attendee[] newArray(int size) {
            return new Attendee[size];
        }
    };

    public String getUser_id() {
        // Null becomes an empty string, while the setter stores whatever it is given, null
        // included. Callers can therefore chain calls such as startsWith on any String getter
        // without a null check.
        return user_id == null ? "" : user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name == null ? "" : user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getDevice_type() {
        return device_type == null ? "" : device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getJoin_time() {
        return join_time == null ? "" : join_time;
    }

    public void setJoin_time(String join_time) {
        this.join_time = join_time;
    }

    public String getLeave_time() {
        return leave_time == null ? "" : leave_time;
    }

    public void setLeave_time(String leave_time) {
        this.leave_time = leave_time;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExtension() {
        return extension == null ? "" : extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role == null ? "" : role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getJoin_way() {
        return join_way == null ? "" : join_way;
    }

    public void setJoin_way(String join_way) {
        this.join_way = join_way;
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

    public String getStatus() {
        return status == null ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public String getRelated_exten() {
        return related_exten == null ? "" : related_exten;
    }

    public void setRelated_exten(String related_exten) {
        this.related_exten = related_exten;
    }

    public String getLast_name() {
        return last_name==null?"":last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getFirst_name() {
        return first_name ==null?"": first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    @Override
    public int describeContents() {
        // Zero, because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(user_name);
        dest.writeString(device_type);
        dest.writeString(join_time);
        dest.writeString(leave_time);
        dest.writeString(email);
        dest.writeString(extension);
        dest.writeString(name);
        dest.writeString(role);
        dest.writeString(join_way);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(status);
        // This is the only int in the stream. Moving it next to a different writeString, without
        // doing the same in the Parcel constructor, would misalign every field read after it.
        dest.writeInt(is_admin);
        dest.writeString(related_exten);
        dest.writeString(first_name);
        dest.writeString(last_name);
    }

    @Override
    public String toString() {
        // This is debug text that prints the fields directly rather than through the getters, so
        // unset values appear as null instead of empty.
        return "Attendee{" +
                "user_id='" + user_id + '\'' +
                ", user_name='" + user_name + '\'' +
                ", device_type='" + device_type + '\'' +
                ", join_time='" + join_time + '\'' +
                ", leave_time='" + leave_time + '\'' +
                ", email='" + email + '\'' +
                ", is_admin=" + is_admin +
                ", extension='" + extension + '\'' +
                ", name='" + name + '\'' +
                ", role='" + role + '\'' +
                ", join_way='" + join_way + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", status='" + status + '\'' +
                ", related_exten='" + related_exten + '\'' +
                '}';
    }
}
