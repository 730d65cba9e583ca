/*
 * Carries one member's data as eighteen string fields that can be written to an Android Parcel and
 * rebuilt from it. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, since a Parcel stores no field names. CREATOR is what Parcel uses to rebuild instances
 * and arrays. Every getter returns an empty string for null. equals and hashCode look only at
 * member_extension and location, so two members with the same pair match in collections such as a
 * HashSet even when every other field differs.
 */
package com.cynonex.wave.ucm.ui.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class MembersEntity implements Parcelable {
    private String reservation_id;
    private String access_token;
    private String real_email;
    private String name;
    private String real_member_name;
    private String send_email;
    private String bookid;
    private String state;
    private String comment;
    private String private_data;
    private String member_extension;
    private String member_name;
    private String email;
    private String location;
    private String is_admin;
    private String first_name;
    private String last_name;
    private String join_time;

    public MembersEntity() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field in one place without the other shifts every later value into the wrong
     * field.
     */
    protected MembersEntity(Parcel in) {
        reservation_id = in.readString();
        access_token = in.readString();
        real_email = in.readString();
        name = in.readString();
        real_member_name = in.readString();
        send_email = in.readString();
        bookid = in.readString();
        state = in.readString();
        comment = in.readString();
        private_data = in.readString();
        member_extension = in.readString();
        member_name = in.readString();
        email = in.readString();
        location = in.readString();
        is_admin = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        join_time = in.readString();
    }

    /**
     * writeString keeps null, so a null field comes back as null after a round trip, not as an
     * empty string; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reservation_id);
        dest.writeString(access_token);
        dest.writeString(real_email);
        dest.writeString(name);
        dest.writeString(real_member_name);
        dest.writeString(send_email);
        dest.writeString(bookid);
        dest.writeString(state);
        dest.writeString(comment);
        dest.writeString(private_data);
        dest.writeString(member_extension);
        dest.writeString(member_name);
        dest.writeString(email);
        dest.writeString(location);
        dest.writeString(is_admin);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(join_time);
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors, which holds here
     * since only strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must be a public static field named CREATOR for Parcel to rebuild this type;
     * createFromParcel delegates to the protected constructor, and newArray only allocates an
     * array of nulls.
     */
    public static final Creator<MembersEntity> CREATOR = new Creator<MembersEntity>() {
        @Override
        public MembersEntity createFromParcel(Parcel in) {
            return new MembersEntity(in);
        }

        @Override
        public MembersEntity[] newArray(int size) {
            return new MembersEntity[size];
        }
    };

    /**
     * The getter turns null into an empty string, but the raw field still holds null, and that raw
     * value is what writeToParcel, equals, hashCode and toString use.
     */
    public String getReservation_id() {
        return null == reservation_id ? "" : reservation_id;
    }

    public void setReservation_id(String reservation_id) {
        this.reservation_id = reservation_id;
    }

    public String getAccess_token() {
        return null == access_token ? "" : access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getReal_email() {
        return null == real_email ? "" : real_email;
    }

    public void setReal_email(String real_email) {
        this.real_email = real_email;
    }

    public String getName() {
        return null == name ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReal_member_name() {
        return null == real_member_name ? "" : real_member_name;
    }

    public void setReal_member_name(String real_member_name) {
        this.real_member_name = real_member_name;
    }

    public String getSend_email() {
        return null == send_email ? "" : send_email;
    }

    public void setSend_email(String send_email) {
        this.send_email = send_email;
    }

    public String getBookid() {
        return null == bookid ? "" : bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getState() {
        return null == state ? "" : state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getComment() {
        return null == comment ? "" : comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPrivate_data() {
        return null == private_data ? "" : private_data;
    }

    public void setPrivate_data(String private_data) {
        this.private_data = private_data;
    }

    public String getMember_extension() {
        return null == member_extension ? "" : member_extension;
    }

    public void setMember_extension(String member_extension) {
        this.member_extension = member_extension;
    }

    public String getMember_name() {
        return null == member_name ? "" : member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getEmail() {
        return null == email ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLocation() {
        return null == location ? "" : location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIs_admin() {
        return null == is_admin ? "" : is_admin;
    }

    public void setIs_admin(String is_admin) {
        this.is_admin = is_admin;
    }

    public String getFirst_name() {
        return null == first_name ? "" : first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return null == last_name ? "" : last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getJoin_time() {
        return null == join_time ? "" : join_time;
    }

    public void setJoin_time(String join_time) {
        this.join_time = join_time;
    }

    /**
     * Compares the raw fields, not the getter values, so a null location and an empty location
     * count as different even though getLocation returns an empty string for both.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MembersEntity entity = (MembersEntity) o;
        return Objects.equals(member_extension, entity.member_extension) && Objects.equals(location, entity.location);
    }

    /**
     * Hashes the same two fields that equals uses, so equal members share a hash code; changing
     * either field after adding the member to a hashed collection can make lookups miss it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(member_extension, location);
    }

    /**
     * Builds the text from the raw fields, so a null field prints as null rather than as an empty
     * string.
     */
    @Override
    public String toString() {
        return "MembersEntity{" +
                "reservation_id='" + reservation_id + '\'' +
                ", access_token='" + access_token + '\'' +
                ", real_email='" + real_email + '\'' +
                ", name='" + name + '\'' +
                ", real_member_name='" + real_member_name + '\'' +
                ", send_email='" + send_email + '\'' +
                ", bookid='" + bookid + '\'' +
                ", state='" + state + '\'' +
                ", comment='" + comment + '\'' +
                ", private_data='" + private_data + '\'' +
                ", member_extension='" + member_extension + '\'' +
                ", member_name='" + member_name + '\'' +
                ", email='" + email + '\'' +
                ", location='" + location + '\'' +
                ", is_admin='" + is_admin + '\'' +
                ", first_name='" + first_name + '\'' +
                ", last_name='" + last_name + '\'' +
                '}';
    }
}
