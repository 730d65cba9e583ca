/*
 * Gson-mapped record of two system-level notification checks for the troubleshoot summary: whether
 * silence mode is on and whether notification permission is held. Instances are made only through
 * the nested Builder, whose build() passes itself to the private constructor, which copies both
 * flags in through the setters. builder() reverses this to seed an editable copy.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TroubleshootSummaryNotificationSystemSettingsData {
    @Expose
    @SerializedName("silence_mode")
    private boolean mSilenceMode;
    @Expose
    @SerializedName("has_permission")
    private boolean mHasPermission;

    private TroubleshootSummaryNotificationSystemSettingsData(Builder builder) {
        setSilenceMode(builder.mSilenceMode);
        setHasPermission(builder.mHasPermission);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isSilenceMode() {
        return mSilenceMode;
    }

    public void setSilenceMode(boolean mSilenceMode) {
        this.mSilenceMode = mSilenceMode;
    }

    public boolean isHasPermission() {
        return mHasPermission;
    }

    public void setHasPermission(boolean mHasPermission) {
        this.mHasPermission = mHasPermission;
    }

    /**
     * Copies both flags into a new Builder, so later builder calls leave this instance unchanged.
     */
    public Builder builder() {
        Builder builder = newBuilder();
        builder.mSilenceMode = isSilenceMode();
        builder.mHasPermission = isHasPermission();
        return builder;
    }


    public static final class Builder {
        private boolean mSilenceMode;
        private boolean mHasPermission;

        /**
         * Both flags default to false until set.
         */
        private Builder() {
        }

        public Builder silenceMode(boolean val) {
            mSilenceMode = val;
            return this;
        }

        public Builder hasPermission(boolean val) {
            mHasPermission = val;
            return this;
        }

        public TroubleshootSummaryNotificationSystemSettingsData build() {
            return new TroubleshootSummaryNotificationSystemSettingsData(this);
        }
    }
}
