/*
 * Holds one conference participant's live state and passes it between Android components as a
 * Parcelable. Numeric ids and flags are stored as long or int and the remaining values as strings.
 * The class declares only the Parcel constructor, so Java supplies no no-argument one and
 * instances come from a Parcel, after which setters adjust fields. writeToParcel and the Parcel
 * constructor both follow field declaration order, and most String getters turn null into an empty
 * string.
 */
package com.cynonex.wave.ucm.ui.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 呼入的用户
 */
public class Attending implements Parcelable {

    /**
     * This is the only long field. It must be written with writeLong and read with readLong to
     * keep the stream aligned.
     */
    private long user_no;
    private String channel_name;
    private String join_time;
    private int is_admin;
    private int username_change;
    private String extension;
    private String caller_id;
    private String caller_name;
    /**
     * Stored as a String, unlike the int flags is_talking and is_request. This class does not
     * interpret its values.
     */
    private String is_muted;
    private int is_talking;
    private int is_request;
    private String conf_number;
    private String member_number;
    private String member_name;
    private String is_audio_muted;
    private String is_video_pause;
    private String is_compere;
    private String media_status;

    /**
     * Reads follow declaration order, matching writeToParcel. Each readLong, readInt and
     * readString must pair with the same kind of write, since one mismatched read shifts every
     * field after it.
     */
    protected Attending(Parcel in) {
        user_no = in.readLong();
        channel_name = in.readString();
        join_time = in.readString();
        is_admin = in.readInt();
        username_change = in.readInt();
        extension = in.readString();
        caller_id = in.readString();
        caller_name = in.readString();
        is_muted = in.readString();
        is_talking = in.readInt();
        is_request = in.readInt();
        conf_number = in.readString();
        member_number = in.readString();
        member_name = in.readString();
        is_audio_muted = in.readString();
        is_video_pause = in.readString();
        is_compere = in.readString();
        media_status = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes follow the same order as the Parcel constructor reads. A new field has to be
        // added at the same position in both methods.
        dest.writeLong(user_no);
        dest.writeString(channel_name);
        dest.writeString(join_time);
        dest.writeInt(is_admin);
        dest.writeInt(username_change);
        dest.writeString(extension);
        dest.writeString(caller_id);
        dest.writeString(caller_name);
        dest.writeString(is_muted);
        dest.writeInt(is_talking);
        dest.writeInt(is_request);
        dest.writeString(conf_number);
        dest.writeString(member_number);
        dest.writeString(member_name);
        dest.writeString(is_audio_muted);
        dest.writeString(is_video_pause);
        dest.writeString(is_compere);
        dest.writeString(media_status);
    }

    /**
     * Lets Parcel rebuild single Attending objects and arrays of them, found by the public static
     * name CREATOR.
     */
    public static final Creator<Attending> CREATOR = new Creator<Attending>() {
        @Override
        public Attending createFromParcel(Parcel in) {
            return new Attending(in);
        }

        @Override
        public Attending[] newArray(int size) {
            return new Attending[size];
        }
    };

    public long getUser_no() {
        return user_no;
    }

    public void setUser_no(long user_no) {
        this.user_no = user_no;
    }

    public String getChannel_name() {
        // Null becomes an empty string here and in the other getters written this way, while
        // setters store null unchanged.
        return channel_name == null ? "" : channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getJoin_time() {
        return join_time == null ? "" : join_time;
    }

    public void setJoin_time(String join_time) {
        this.join_time = join_time;
    }

    public int getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public int getUsername_change() {
        return username_change;
    }

    public void setUsername_change(int username_change) {
        this.username_change = username_change;
    }

    public String getExtension() {
        return extension == null ? "" : extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCaller_id() {
        return caller_id == null ? "" : caller_id;
    }

    public void setCaller_id(String caller_id) {
        this.caller_id = caller_id;
    }

    public String getCaller_name() {
        return caller_name == null ? "" : caller_name;
    }

    public void setCaller_name(String caller_name) {
        this.caller_name = caller_name;
    }

    public String getIs_muted() {
        // Returns the stored value unchanged, so this getter can yield null.
        return is_muted;
    }

    public void setIs_muted(String is_muted) {
        this.is_muted = is_muted;
    }

    public int getIs_talking() {
        // Returned as the raw int, with 0 when the field was never set or parcelled.
        return is_talking;
    }

    public void setIs_talking(int is_talking) {
        this.is_talking = is_talking;
    }

    public int getIs_request() {
        return is_request;
    }

    public void setIs_request(int is_request) {
        this.is_request = is_request;
    }

    public String getConf_number() {
        return conf_number == null ? "" : conf_number;
    }

    public void setConf_number(String conf_number) {
        this.conf_number = conf_number;
    }

    public String getMember_number() {
        return member_number == null ? "" : member_number;
    }

    public void setMember_number(String member_number) {
        this.member_number = member_number;
    }

    public String getMember_name() {
        return member_name == null ? "" : member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getIs_audio_muted() {
        return is_audio_muted == null ? "" : is_audio_muted;
    }

    public void setIs_audio_muted(String is_audio_muted) {
        this.is_audio_muted = is_audio_muted;
    }

    public String getIs_video_pause() {
        return is_video_pause == null ? "" : is_video_pause;
    }

    public void setIs_video_pause(String is_video_pause) {
        this.is_video_pause = is_video_pause;
    }

    public String getIs_compere() {
        return is_compere == null ? "" : is_compere;
    }

    public void setIs_compere(String is_compere) {
        this.is_compere = is_compere;
    }

    public String getMedia_status() {
        return media_status == null ? "" : media_status;
    }

    public void setMedia_status(String media_status) {
        this.media_status = media_status;
    }

    @Override
    public int describeContents() {
        // Zero, because none of the written fields is a file descriptor.
        return 0;
    }
}
