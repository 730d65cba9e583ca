/*
 * Holds the two inputs of a contact avatar load: a content uri string and a contacts data row id.
 * Its toString text serves as the loader's cache key. It can be made directly, through newBuilder,
 * or copied and altered through builder(). The fields stay mutable after construction.
 */
package com.cynonex.chat.util.glide.phoneaccountavatar;

/**
 * contact with 2 attributes:
 * <p> 1.uri <p/>
 * <p> 2.photo id
 */
public class PhoneAccountAvatarModel {
    private String mUri;
    private long mPhotoId;

    public PhoneAccountAvatarModel(String uri, long photoId) {
        this.mUri = uri;
        this.mPhotoId = photoId;
    }

    private PhoneAccountAvatarModel(Builder builder) {
        setUri(builder.mUri);
        setPhotoId(builder.mPhotoId);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public long getPhotoId() {
        return mPhotoId;
    }

    public void setPhotoId(long photoId) {
        mPhotoId = photoId;
    }

    @Override
    public String toString() {
        return "PhoneAccountAvatarModel{" +
                "mUri='" + mUri + '\'' +
                ", mPhotoId=" + mPhotoId +
                '}';
    }

    /**
     * Starts a Builder preset with this object's current values, so a changed copy can be built
     * without touching this one.
     */
    public Builder builder() {
        return new Builder()
                .uri(getUri())
                .photoId(getPhotoId());
    }

    public final static class Builder {
        private String mUri;
        /**
         * Builder defaults are a null uri and photoId 0, which the loader's handles check rejects
         * unless one of them is set.
         */
        private long mPhotoId;

        private Builder() {
        }

        public Builder uri(String val) {
            mUri = val;
            return this;
        }

        public Builder photoId(long val) {
            mPhotoId = val;
            return this;
        }

        public PhoneAccountAvatarModel build() {
            return new PhoneAccountAvatarModel(this);
        }
    }
}
