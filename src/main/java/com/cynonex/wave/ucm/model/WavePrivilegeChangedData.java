/*
 * Carries four flags telling which privileges changed (custom status, video call, chat, recording
 * files list), built through its Builder. The private constructor copies the builder's flags, and
 * builder() goes the other way, seeding a new Builder from an existing object so a changed copy
 * can be made. The public setters still let holders change flags after construction.
 */
package com.cynonex.wave.ucm.model;

public class WavePrivilegeChangedData {

    private boolean mCustomStatusChanged;
    private boolean mVideoCallChanged;
    private boolean mChatChanged;
    private boolean mShowRecordingFilesChanged;

    /**
     * Reached only through Builder.build(); the flags are copied, so later changes to the builder
     * do not affect the built object.
     */
    private WavePrivilegeChangedData(Builder builder) {
        setCustomStatusChanged(builder.mCustomStatusChanged);
        setVideoCallChanged(builder.mVideoCallChanged);
        setChatChanged(builder.mChatChanged);
        setShowRecordingFilesChanged(builder.mShowRecordingFilesChanged);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isCustomStatusChanged() {
        return mCustomStatusChanged;
    }

    public void setCustomStatusChanged(boolean customStatusChanged) {
        mCustomStatusChanged = customStatusChanged;
    }

    public boolean isVideoCallChanged() {
        return mVideoCallChanged;
    }

    public void setVideoCallChanged(boolean videoCallChanged) {
        mVideoCallChanged = videoCallChanged;
    }

    public boolean isShowRecordingFilesChanged() {
        return mShowRecordingFilesChanged;
    }

    public void setShowRecordingFilesChanged(boolean showRecordingFilesChanged) {
        mShowRecordingFilesChanged = showRecordingFilesChanged;
    }

    public boolean isChatChanged() {
        return mChatChanged;
    }

    public void setChatChanged(boolean chatChanged) {
        mChatChanged = chatChanged;
    }

    /**
     * Unlike newBuilder, whose flags all start false, this copies the current four flags, e.g. an
     * object with only chatChanged true yields a builder that builds an equal object unless a
     * setter overrides a flag.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mCustomStatusChanged = isCustomStatusChanged();
        builder.mVideoCallChanged = isVideoCallChanged();
        builder.mChatChanged = isChatChanged();
        builder.mShowRecordingFilesChanged = isShowRecordingFilesChanged();
        return builder;
    }

    /**
     * Each setter returns the same builder for chaining; build can be called more than once,
     * giving independent objects with the same flags.
     */
    public static final class Builder {
        private boolean mCustomStatusChanged;
        private boolean mVideoCallChanged;
        private boolean mChatChanged;
        private boolean mShowRecordingFilesChanged;

        private Builder() {
        }

        public Builder customStatusChanged(boolean val) {
            mCustomStatusChanged = val;
            return this;
        }

        public Builder videoCallChanged(boolean val) {
            mVideoCallChanged = val;
            return this;
        }

        public Builder chatChanged(boolean val) {
            mChatChanged = val;
            return this;
        }

        public Builder showRecordingFilesChanged(boolean val) {
            mShowRecordingFilesChanged = val;
            return this;
        }

        public WavePrivilegeChangedData build() {
            return new WavePrivilegeChangedData(this);
        }
    }
}
