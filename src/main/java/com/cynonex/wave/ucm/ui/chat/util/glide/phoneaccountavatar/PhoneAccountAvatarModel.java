/*
 * An immutable value object pairing a photo id with a local path. It can only be made through
 * Builder, whose fields are copied once by the private constructor. A field never set on the
 * builder stays 0 or null in the model.
 */
package com.cynonex.wave.ucm.ui.chat.util.glide.phoneaccountavatar;

/**
 * A phone contact's avatar: the contact id and the local file its photo was copied to.
 */
public class PhoneAccountAvatarModel {
    private long mPhotoId;
    private String mPath;

    private PhoneAccountAvatarModel(Builder builder) {
        mPhotoId = builder.mPhotoId;
        mPath = builder.mPath;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public long getPhotoId() {
        return mPhotoId;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public String toString() {
        return "PhoneAccountAvatarModel{" +
                "mPhotoId=" + mPhotoId +
                ", mPath='" + mPath + '\'' +
                '}';
    }

    /**
     * Each setter returns the same builder, so calls can be chained. build() can be called more
     * than once; each call makes a new model from the builder's current values, and later setter
     * calls don't change models already built.
     */
    public static final class Builder {
        private long mPhotoId;
        private String mPath;

        private Builder() {
        }

        public Builder photoId(long val) {
            mPhotoId = val;
            return this;
        }

        public Builder path(String val) {
            mPath = val;
            return this;
        }

        public PhoneAccountAvatarModel build() {
            return new PhoneAccountAvatarModel(this);
        }
    }
}
