/*
 * Mutable record of one audio use: its AudioUsage, line id, camera-sharing and hold state,
 * default-speaker choice and two first-time flags. Instances come from the nested Builder.
 * builder() turns an existing instance back into a pre-filled Builder so a modified copy can be
 * made. AudioUsageManagerV2 keeps a list of these and changes usage and hold in place.
 */
package com.cynonex.audioroute;

public class AudioUsageInfo {

    private AudioUsage mUsage;
    private int mLineId;
    private boolean mCameraSharing;
    private boolean mHold;
    private boolean mDefUseSpeaker;
    // Is video changed for first time
    private boolean mVideoChangedFirst;
    /**
     * The Builder defaults this to true. AudioUsageManagerV2 passes true only for a call entry
     * added while no call entry exists yet.
     */
    private boolean mFirstToastRoute;
    /**
     * Not carried by the Builder, so it is false after build and is dropped when copying through
     * builder(). Only its setter changes it.
     */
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

    public boolean isUseForVoiceMsg() {
        return getUsage() == AudioUsage.VOICE_MSG;
    }

    /**
     * True for every usage except VOICE_MSG. A null usage, left when the builder's usage is never
     * set, counts as neither a call nor a voice message.
     */
    public boolean isUseForCall() {
        return getUsage() == AudioUsage.CALLING
                || getUsage() == AudioUsage.IN_CALL
                || getUsage() == AudioUsage.RINGTONE
                || getUsage() == AudioUsage.HANG_UP;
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

    public boolean isUserChangedAudioRouteAtInCall() {
        return mUserChangedAudioRouteAtInCall;
    }

    public void setUserChangedAudioRouteAtInCall(boolean userChangedAudioRouteAtInCall) {
        mUserChangedAudioRouteAtInCall = userChangedAudioRouteAtInCall;
    }

    /**
     * The returned builder starts from its own defaults and is overwritten with this instance's
     * seven builder-backed fields. Since those are primitives and an enum, a later build() yields
     * an independent object whose edits do not affect this one.
     */
    public Builder builder() {
        return Builder.newBuilder()
                .usage(getUsage())
                .lineId(getLineId())
                .cameraSharing(isCameraSharing())
                .hold(isHold())
                .defUseSpeaker(isDefUseSpeaker())
                .videoChangedFirst(isVideoChangedFirst())
                .firstToastRoute(isFirstToastRoute());
    }


    /**
     * Its fields mirror AudioUsageInfo and each setter returns this for chaining. The private
     * constructor means callers reach it only through AudioUsageInfo.newBuilder or builder().
     */
    public static final class Builder {
        private AudioUsage mUsage;
        private int mLineId;
        private boolean mCameraSharing;
        private boolean mHold;
        private boolean mDefUseSpeaker;
        /**
         * Both first-time flags default to true, while usage stays null and line id 0 unless set,
         * as in voice-message entries.
         */
        private boolean mVideoChangedFirst = true;
        private boolean mFirstToastRoute = true;

        private Builder() {
        }

        private static Builder newBuilder() {
            return new Builder();
        }

        public Builder usage(AudioUsage usage) {
            mUsage = usage;
            return this;
        }

        public Builder lineId(int lineId) {
            mLineId = lineId;
            return this;
        }

        public Builder cameraSharing(boolean cameraSharing) {
            mCameraSharing = cameraSharing;
            return this;
        }

        public Builder hold(boolean hold) {
            mHold = hold;
            return this;
        }

        public Builder defUseSpeaker(boolean defUseSpeaker) {
            mDefUseSpeaker = defUseSpeaker;
            return this;
        }

        public Builder videoChangedFirst(boolean videoChangedFirst) {
            mVideoChangedFirst = videoChangedFirst;
            return this;
        }

        public Builder firstToastRoute(boolean firstToastRoute) {
            mFirstToastRoute = firstToastRoute;
            return this;
        }

        public AudioUsageInfo build() {
            return new AudioUsageInfo(this);
        }
    }
}
