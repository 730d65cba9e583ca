/*
 * Stores, for one device, which package expiry time a dialog was shown for and when it was shown,
 * as two longs that Gson reads and writes under "showed_time" and "expired_time". Instances are
 * made through Builder, and builder() turns an existing instance back into a Builder so a changed
 * copy can be built.
 */
package com.cynonex.wave.ucm.common.packageexpired;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PackageExpiredData {
    /**
     * Set by the controller from System.currentTimeMillis() when it posts the show message.
     */
    @Expose
    @SerializedName("showed_time")
    private long mShowedTime;

    /**
     * Holds the parsed package expiration; the controller compares it with a freshly parsed value
     * to tell whether the dialog was already shown for that expiry.
     */
    @Expose
    @SerializedName("expired_time")
    private long mExpiredTime;

    private PackageExpiredData(Builder builder) {
        setShowedTime(builder.mShowedTime);
        setExpiredTime(builder.mExpiredTime);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public long getShowedTime() {
        return mShowedTime;
    }

    public void setShowedTime(long showedTime) {
        mShowedTime = showedTime;
    }

    public long getExpiredTime() {
        return mExpiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        mExpiredTime = expiredTime;
    }

    /**
     * Returns a new Builder preloaded with this object's values, so building from it gives a
     * separate instance and leaves this one unchanged.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mShowedTime = this.getShowedTime();
        builder.mExpiredTime = this.getExpiredTime();
        return builder;
    }

    public static final class Builder {
        private long mShowedTime;
        private long mExpiredTime;

        private Builder() {
        }

        public Builder showedTime(long showedTime) {
            mShowedTime = showedTime;
            return this;
        }

        public Builder expiredTime(long expiredTime) {
            mExpiredTime = expiredTime;
            return this;
        }

        public PackageExpiredData build() {
            return new PackageExpiredData(this);
        }
    }
}
