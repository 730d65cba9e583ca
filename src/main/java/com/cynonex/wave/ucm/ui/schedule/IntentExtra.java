/*
 * Holds the flags, media type, request code, conference strings and optional video or audio
 * meeting details as one Parcelable object that can be passed through a Parcel. Instances are made
 * through Builder, reached from newBuilder or Factory.newBuilder, whose setters chain and whose
 * build copies every field into the private constructor. The Parcel constructor and writeToParcel
 * must read and write the same fields in exactly the same order and types, since Parcel data
 * carries no field names. String getters turn null into an empty string, while the two detail
 * getters may return null.
 */
package com.cynonex.wave.ucm.ui.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynonex.wave.ucm.ui.meeting.entity.AudioBookIdEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.VideoReservationIdEntity;

public class IntentExtra implements Parcelable {
    boolean isEditable;
    boolean isEditSingle;
    boolean isHistoryReSchedule;
    boolean isOfficeMeeting;
    /**
     * Meant to hold one of MediaType's values 0, 1 or 2, but nothing here checks it, so any int
     * given to the builder or read from a parcel is stored as is.
     */
    @MediaType
    int confType;
    int requestCode;
    String confName;
    String confNumber;
    String confId;
    String memberCapacity;
    /**
     * Stays null when the builder setter is never called; writeParcelable then writes a null
     * marker and readParcelable gives null back.
     */
    VideoReservationIdEntity videoMeetingDetail;
    AudioBookIdEntity audioMeetingDetail;
    boolean hasInviteData;

    /**
     * Copies every builder value once, so later builder changes do not reach this object, though
     * the two detail entities are shared by reference.
     */
    private IntentExtra(Builder builder) {
        audioMeetingDetail = builder.audioMeetingDetail;
        videoMeetingDetail = builder.videoMeetingDetail;
        isEditable = builder.isEditable;
        isEditSingle = builder.isEditSingle;
        isHistoryReSchedule = builder.isHistoryReSchedule;
        confType = builder.confType;
        confId = builder.confId;
        confName = builder.confName;
        confNumber = builder.confNumber;
        memberCapacity = builder.memberCapacity;
        requestCode = builder.requestCode;
        isOfficeMeeting = builder.isOfficeMeeting;
        hasInviteData = builder.hasInviteData;
    }

    /**
     * Reads in the exact order writeToParcel writes: four flag bytes, two ints, four strings, two
     * parcelables, then the invite flag; moving a field on one side only would shift every later
     * read.
     */
    protected IntentExtra(Parcel in) {
        isEditable = in.readByte() != 0;
        isEditSingle = in.readByte() != 0;
        isHistoryReSchedule = in.readByte() != 0;
        isOfficeMeeting = in.readByte() != 0;
        confType = in.readInt();
        requestCode = in.readInt();
        confName = in.readString();
        confNumber = in.readString();
        confId = in.readString();
        memberCapacity = in.readString();
        // The entity's own class loader is passed so its class can be found when the parcel is
        // unpacked.
        videoMeetingDetail = in.readParcelable(VideoReservationIdEntity.class.getClassLoader());
        audioMeetingDetail = in.readParcelable(AudioBookIdEntity.class.getClassLoader());
        hasInviteData = in.readByte() != 0;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Factory.newBuilder does the same as newBuilder; both return a fresh Builder holding the
     * default values.
     */
    public static class Factory {
        public static Builder newBuilder() {
            return new Builder();
        }
    }

    /**
     * Defaults are all flags false, confType AUDIO_AND_VIDEO, empty strings, null details and
     * requestCode 0; each setter returns this builder so calls chain, e.g.
     * newBuilder().confType(MediaType.VIDEO).isEditable(true).build().
     */
    public static class Builder {
        private boolean isEditable = false;
        private boolean isEditSingle = false;
        private boolean isHistoryReSchedule = false;
        private boolean isOfficeMeeting = false;
        @MediaType
        private int confType = MediaType.AUDIO_AND_VIDEO;
        /**
         * Empty rather than null by default, though a setter can still store null, which the
         * getters then turn into "".
         */
        private String confName = "";
        private String confNumber = "";
        private String confId = "";
        private String memberCapacity = "";
        private VideoReservationIdEntity videoMeetingDetail;
        private AudioBookIdEntity audioMeetingDetail;
        private int requestCode;
        private boolean hasInviteData;

        public Builder isEditable(boolean isEditable) {
            this.isEditable = isEditable;
            return this;
        }

        public Builder isEditSingle(boolean isEditSingle) {
            this.isEditSingle = isEditSingle;
            return this;
        }

        public Builder isHistoryReSchedule(boolean isHistoryReSchedule) {
            this.isHistoryReSchedule = isHistoryReSchedule;
            return this;
        }

        public Builder confType(@MediaType int confType) {
            this.confType = confType;
            return this;
        }

        public Builder confName(String confName) {
            this.confName = confName;
            return this;
        }

        public Builder confNumber(String confNumber) {
            this.confNumber = confNumber;
            return this;
        }

        public Builder confId(String confId) {
            this.confId = confId;
            return this;
        }

        public Builder memberCapacity(String memberCapacity) {
            this.memberCapacity = memberCapacity;
            return this;
        }

        public Builder videoMeetingDetail(VideoReservationIdEntity videoMeetingDetail) {
            this.videoMeetingDetail = videoMeetingDetail;
            return this;
        }

        public Builder audioMeetingDetail(AudioBookIdEntity  audioMeetingDetail) {
            this.audioMeetingDetail = audioMeetingDetail;
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder isOfficeMeeting(boolean isOfficeMeeting) {
            this.isOfficeMeeting = isOfficeMeeting;
            return this;
        }

        public Builder hasInviteData(boolean hasInviteData) {
            this.hasInviteData = hasInviteData;
            return this;
        }

        /**
         * Each call makes a new IntentExtra from the builder's current values, so one builder can
         * produce several objects.
         */
        public IntentExtra build() {
            return new IntentExtra(this);
        }
    }

    public boolean isEditable() {
        return isEditable;
    }

    public boolean isEditSingle() {
        return isEditSingle;
    }

    public boolean isHistoryReSchedule() {
        return isHistoryReSchedule;
    }

    public int getConfType() {
        return confType;
    }

    /**
     * Null can come from a setter given null or from a parcel whose string was written as null;
     * callers always get a non-null string.
     */
    public String getConfName() {
        return confName == null ? "" : confName;
    }

    public String getConfNumber() {
        return confNumber == null ? "" : confNumber;
    }

    public String getConfId() {
        return confId == null ? "" : confId;
    }

    public String getMemberCapacity() {
        return memberCapacity == null ? "" : memberCapacity;
    }

    public VideoReservationIdEntity getVideoMeetingDetail() {
        return videoMeetingDetail;
    }

    public AudioBookIdEntity getAudioMeetingDetail() {
        return audioMeetingDetail;
    }

    @Override
    public String toString() {
        return "IntentExtra{" +
                "isEditable=" + isEditable +
                ", isEditSingle=" + isEditSingle +
                ", isHistoryReSchedule=" + isHistoryReSchedule +
                ", isOfficeMeeting=" + isOfficeMeeting +
                ", confType=" + confType +
                ", requestCode=" + requestCode +
                ", confName='" + confName + '\'' +
                ", confNumber='" + confNumber + '\'' +
                ", confId='" + confId + '\'' +
                ", memberCapacity='" + memberCapacity + '\'' +
                ", videoMeetingDetail=" + videoMeetingDetail +
                ", audioMeetingDetail=" + audioMeetingDetail +
                '}';
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes as one byte, 1 for true and 0 for false; the reader turns any non-zero
        // byte back into true.
        dest.writeByte((byte) (isEditable ? 1 : 0));
        dest.writeByte((byte) (isEditSingle ? 1 : 0));
        dest.writeByte((byte) (isHistoryReSchedule ? 1 : 0));
        dest.writeByte((byte) (isOfficeMeeting ? 1 : 0));
        dest.writeInt(confType);
        dest.writeInt(requestCode);
        dest.writeString(confName);
        dest.writeString(confNumber);
        dest.writeString(confId);
        dest.writeString(memberCapacity);
        // The flags are handed on so the nested entities are written with the same flags.
        dest.writeParcelable(videoMeetingDetail, flags);
        dest.writeParcelable(audioMeetingDetail, flags);
        // Written last, after the details, to match the reader's final readByte.
        dest.writeByte((byte) (hasInviteData ? 1 : 0));
    }

    /**
     * The static field the Parcelable mechanism looks up to rebuild objects; createFromParcel uses
     * the Parcel constructor and newArray makes an empty typed array.
     */
    public static final Creator<IntentExtra> CREATOR = new Creator<IntentExtra>() {
        @Override
        public IntentExtra createFromParcel(Parcel in) {
            return new IntentExtra(in);
        }

        @Override
        public IntentExtra[] newArray(int size) {
            return new IntentExtra[size];
        }
    };
}
