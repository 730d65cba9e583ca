/*
 * Gson-mapped set of six permission flags for the troubleshoot summary: record audio, camera, read
 * contacts, read phone state, overlays and storage. Each is written under the snake_case key in
 * its @SerializedName. Objects are made only through the nested Builder: build() passes the
 * Builder to the private constructor, which copies every flag in through its setter, and builder()
 * copies the flags back into a new Builder for making an altered copy.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TroubleshootSummaryPermissionData {
    @Expose
    @SerializedName("record_audio")
    private boolean mRecordAudio;
    @Expose
    @SerializedName("camera")
    private boolean mCamera;
    @Expose
    @SerializedName("read_contact")
    private boolean mReadContact;
    @Expose
    @SerializedName("read_phone_state")
    private boolean mReadPhoneState;
    @Expose
    @SerializedName("overlays")
    private boolean mOverlays;
    @Expose
    @SerializedName("storage")
    private boolean mStorage;

    /**
     * Going through the setters keeps one write path per flag, so any check later added to a
     * setter also applies to built objects.
     */
    private TroubleshootSummaryPermissionData(Builder builder) {
        setRecordAudio(builder.mRecordAudio);
        setCamera(builder.mCamera);
        setReadContact(builder.mReadContact);
        setReadPhoneState(builder.mReadPhoneState);
        setOverlays(builder.mOverlays);
        setStorage(builder.mStorage);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isRecordAudio() {
        return mRecordAudio;
    }

    public void setRecordAudio(boolean mRecordAudio) {
        this.mRecordAudio = mRecordAudio;
    }

    public boolean isCamera() {
        return mCamera;
    }

    public void setCamera(boolean mCamera) {
        this.mCamera = mCamera;
    }

    public boolean isReadContact() {
        return mReadContact;
    }

    public void setReadContact(boolean mReadContact) {
        this.mReadContact = mReadContact;
    }

    public boolean isReadPhoneState() {
        return mReadPhoneState;
    }

    public void setReadPhoneState(boolean mReadPhoneState) {
        this.mReadPhoneState = mReadPhoneState;
    }

    public boolean isOverlays() {
        return mOverlays;
    }

    public void setOverlays(boolean mOverlays) {
        this.mOverlays = mOverlays;
    }

    public boolean isStorage() {
        return mStorage;
    }

    public void setStorage(boolean mStorage) {
        this.mStorage = mStorage;
    }

    /**
     * Gives an editable copy: change one flag on the returned Builder and build() to get a new
     * object while this one stays as it is.
     */
    public Builder builder() {
        Builder builder = newBuilder();
        builder.mRecordAudio = isRecordAudio();
        builder.mCamera = isCamera();
        builder.mReadContact = isReadContact();
        builder.mReadPhoneState = isReadPhoneState();
        builder.mOverlays = isOverlays();
        builder.mStorage = isStorage();
        return builder;
    }


    public static final class Builder {
        private boolean mRecordAudio;
        private boolean mCamera;
        private boolean mReadContact;
        private boolean mReadPhoneState;
        private boolean mOverlays;
        private boolean mStorage;

        /**
         * All six flags start false, so a flag never set builds as not granted.
         */
        private Builder() {
        }

        public Builder recordAudio(boolean val) {
            mRecordAudio = val;
            return this;
        }

        public Builder camera(boolean val) {
            mCamera = val;
            return this;
        }

        public Builder readContact(boolean val) {
            mReadContact = val;
            return this;
        }

        public Builder readPhoneState(boolean val) {
            mReadPhoneState = val;
            return this;
        }

        public Builder overlays(boolean val) {
            mOverlays = val;
            return this;
        }

        public Builder storage(boolean val) {
            mStorage = val;
            return this;
        }

        /**
         * Each call makes a new object; building twice from one Builder gives two independent
         * copies.
         */
        public TroubleshootSummaryPermissionData build() {
            return new TroubleshootSummaryPermissionData(this);
        }
    }
}
