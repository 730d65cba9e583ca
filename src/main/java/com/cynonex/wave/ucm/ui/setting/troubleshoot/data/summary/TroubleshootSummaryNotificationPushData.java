/*
 * Gson-mapped record of the push notification state shown in the troubleshoot summary: an int
 * platform code, a registration flag and a platform name. Values go in through the nested Builder.
 * Its build() passes the Builder to the private constructor, which copies each field in through
 * the public setters. builder() works the other way: it seeds a fresh Builder from the current
 * values, so a changed copy can be built without touching this instance.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TroubleshootSummaryNotificationPushData {
    @Expose
    @SerializedName("platform")
    private int mPlatform;
    @Expose
    @SerializedName("register")
    private boolean mRegister;
    @Expose
    @SerializedName("platform_name")
    private String mPlatformName;

    private TroubleshootSummaryNotificationPushData(Builder builder) {
        setPlatformName(builder.mPlatformName);
        setPlatform(builder.mPlatform);
        setRegister(builder.mRegister);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPlatformName() {
        return mPlatformName;
    }

    public void setPlatformName(String mPlatformName) {
        this.mPlatformName = mPlatformName;
    }

    public int getPlatform() {
        return mPlatform;
    }

    public void setPlatform(int mPlatform) {
        this.mPlatform = mPlatform;
    }

    public boolean isRegister() {
        return mRegister;
    }

    public void setRegister(boolean mRegister) {
        this.mRegister = mRegister;
    }

    /**
     * Returns a new Builder rather than a shared one, so calls on it never reach this object until
     * build() makes a separate instance.
     */
    public Builder builder() {
        Builder builder = newBuilder();
        builder.mPlatformName = getPlatformName();
        builder.mPlatform = getPlatform();
        builder.mRegister = isRegister();
        return builder;
    }


    public static final class Builder {
        private String mPlatformName;
        private int mPlatform;
        private boolean mRegister;

        /**
         * A fresh Builder starts from Java defaults, so any value never set builds as 0, false or
         * null.
         */
        private Builder() {
        }

        public Builder platformName(String val) {
            mPlatformName = val;
            return this;
        }

        public Builder platform(int val) {
            mPlatform = val;
            return this;
        }

        public Builder register(boolean val) {
            mRegister = val;
            return this;
        }

        /**
         * Can be called more than once; each call gives an independent object holding the
         * Builder's current values.
         */
        public TroubleshootSummaryNotificationPushData build() {
            return new TroubleshootSummaryNotificationPushData(this);
        }
    }
}
