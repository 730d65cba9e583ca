/*
 * Holds one sound's pool id and whether it has finished loading. Instances come from Builder, and
 * builder() copies an existing instance's values into a new Builder, so a changed copy can be
 * built without touching the original.
 */
package com.garnelio.phone.event.tonepool;

public class ToneData {
    private int mSoundId;
    private boolean mLoaded;

    /**
     * Copies the builder's values through the setters; a builder that never called loaded() gives
     * false.
     */
    private ToneData(Builder builder) {
        setSoundId(builder.mSoundId);
        setLoaded(builder.mLoaded);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getSoundId() {
        return mSoundId;
    }

    public void setSoundId(int soundId) {
        mSoundId = soundId;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }

    public Builder builder() {
        Builder builder = new Builder();
        builder.mSoundId = getSoundId();
        builder.mLoaded = isLoaded();
        return builder;
    }

    /** Builder class for tone pool */
    public static final class Builder {
        private int mSoundId;
        private boolean mLoaded;

        private Builder() {}

        /** specify sound id */
        public Builder soundId(int soundId) {
            mSoundId = soundId;
            return this;
        }

        /** specify is tone loaded */
        public Builder loaded(boolean loaded) {
            mLoaded = loaded;
            return this;
        }

        public ToneData build() {
            return new ToneData(this);
        }
    }
}
