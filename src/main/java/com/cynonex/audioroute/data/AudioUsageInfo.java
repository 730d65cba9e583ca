/*
 * Mutable record of what audio is currently used for: a usage, a line id and per-use flags such as
 * hold, camera sharing and speaker default. It is built through a Builder whose videoChangedFirst
 * and firstToastRoute start true. isUseForVoiceMsg and isUseForCall group usages so callers can
 * branch on voice messages versus call-related audio.
 */
package com.cynonex.audioroute.data;

import com.cynonex.audioroute.enumclass.AudioUsage;

public class AudioUsageInfo {
    private AudioUsage mUsage;
    private int mLineId;

    private boolean mCameraSharing;
    private boolean mHold;
    private boolean mDefUseSpeaker;

    private boolean mVideoChangedFirst;
    private boolean mFirstToastRoute;
    // whether user change audio route at calling。
    private boolean mUserChangedAudioRouteAtInCall;

    private AudioUsageInfo(Builder builder) {
        setUsage(builder.mUsage);
        setLineId(builder.mLineId);
        setCameraSharing(builder.mCameraSharing);
        setHold(builder.mHold);
        setDefUseSpeaker(builder.mDefUseSpeaker);
        setVideoChangedFirst(builder.mVideoChangedFirst);
        setFirstToastRoute(builder.mFirstToastRoute);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * True only for VOICE_MSG; a null usage gives false here and in isUseForCall.
     */
    public boolean isUseForVoiceMsg() {
        return getUsage() == AudioUsage.VOICE_MSG;
    }

    /**
     * Call-related means CALLING, IN_CALL, RINGTONE or HANG_UP. For example, RINGTONE gives true
     * and VOICE_MSG gives false.
     */
    public boolean isUseForCall() {
        return getUsage() == AudioUsage.CALLING ||
                getUsage() == AudioUsage.IN_CALL ||
                getUsage() == AudioUsage.RINGTONE ||
                getUsage() == AudioUsage.HANG_UP;
    }

    public AudioUsage getUsage() {
        return mUsage;
    }

    public void setUsage(AudioUsage usage) {
        mUsage = usage;
    }

    public int getLineId() {
        return mLineId;
    }

    public void setLineId(int lineId) {
        mLineId = lineId;
    }

    public boolean isCameraSharing() {
        return mCameraSharing;
    }

    public void setCameraSharing(boolean cameraSharing) {
        mCameraSharing = cameraSharing;
    }

    public boolean isHold() {
        return mHold;
    }

    public void setHold(boolean hold) {
        mHold = hold;
    }

    public boolean isDefUseSpeaker() {
        return mDefUseSpeaker;
    }

    public void setDefUseSpeaker(boolean defUseSpeaker) {
        mDefUseSpeaker = defUseSpeaker;
    }

    public boolean isVideoChangedFirst() {
        return mVideoChangedFirst;
    }

    public void setVideoChangedFirst(boolean videoChangedFirst) {
        mVideoChangedFirst = videoChangedFirst;
    }

    public boolean isFirstToastRoute() {
        return mFirstToastRoute;
    }

    public void setFirstToastRoute(boolean firstToastRoute) {
        mFirstToastRoute = firstToastRoute;
    }

    /**
     * This flag is not in the Builder, so it starts false and is set only through its setter. A
     * copy made through builder() also starts false.
     */
    public boolean isUserChangedAudioRouteAtInCall() {
        return mUserChangedAudioRouteAtInCall;
    }

    public void setUserChangedAudioRouteAtInCall(boolean userChangedAudioRouteAtInCall) {
        mUserChangedAudioRouteAtInCall = userChangedAudioRouteAtInCall;
    }

    /**
     * Copies every field except the user-changed-route flag into a fresh Builder.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mUsage = this.getUsage();
        builder.mLineId = this.getLineId();
        builder.mCameraSharing = this.isCameraSharing();
        builder.mHold = this.isHold();
        builder.mDefUseSpeaker = this.isDefUseSpeaker();
        builder.mVideoChangedFirst = this.isVideoChangedFirst();
        builder.mFirstToastRoute = this.isFirstToastRoute();
        return builder;
    }

    public static final class Builder {
        private AudioUsage mUsage;
        private int mLineId;
        private boolean mCameraSharing;
        private boolean mHold;
        private boolean mDefUseSpeaker;
        /**
         * A fresh builder has these two flags true; the other flags are false, lineId is 0 and
         * usage is null.
         */
        private boolean mVideoChangedFirst = true;
        private boolean mFirstToastRoute = true;

        private Builder() {
        }

        public Builder usage(AudioUsage val) {
            mUsage = val;
            return this;
        }

        public Builder lineId(int val) {
            mLineId = val;
            return this;
        }

        public Builder cameraSharing(boolean val) {
            mCameraSharing = val;
            return this;
        }

        public Builder hold(boolean val) {
            mHold = val;
            return this;
        }

        public Builder defUseSpeaker(boolean val) {
            mDefUseSpeaker = val;
            return this;
        }

        public Builder videoChangedFirst(boolean val) {
            mVideoChangedFirst = val;
            return this;
        }

        public Builder firstToastRoute(boolean val) {
            mFirstToastRoute = val;
            return this;
        }

        public AudioUsageInfo build() {
            return new AudioUsageInfo(this);
        }
    }
}
