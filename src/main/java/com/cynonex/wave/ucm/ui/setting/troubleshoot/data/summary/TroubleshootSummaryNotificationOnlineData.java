/*
 * Holds three boolean checks for the online part of the notification summary, which Gson writes as
 * ignore_battery, background_mode and background_data. The Builder gathers them, the private
 * constructor copies them through the setters, and builder() produces a Builder preloaded with the
 * current values.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TroubleshootSummaryNotificationOnlineData {

    @Expose
    @SerializedName("ignore_battery")
    private boolean mIgnoreBattery;

    @Expose
    @SerializedName("background_mode")
    private boolean mBackgroundMode;

    @Expose
    @SerializedName("background_data")
    private boolean mBackgroundData;

    /**
     * Gson sets and reads these fields directly by reflection, so deserialized instances bypass
     * this constructor and its setters.
     */
    private TroubleshootSummaryNotificationOnlineData(Builder builder) {
        setIgnoreBattery(builder.mIgnoreBattery);
        setBackgroundMode(builder.mBackgroundMode);
        setBackgroundData(builder.mBackgroundData);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isIgnoreBattery() {
        return mIgnoreBattery;
    }

    public void setIgnoreBattery(boolean ignoreBattery) {
        this.mIgnoreBattery = ignoreBattery;
    }

    public boolean isBackgroundMode() {
        return mBackgroundMode;
    }

    public void setBackgroundMode(boolean backgroundMode) {
        this.mBackgroundMode = backgroundMode;
    }

    public boolean isBackgroundData() {
        return mBackgroundData;
    }

    public void setBackgroundData(boolean backgroundData) {
        this.mBackgroundData = backgroundData;
    }

    /**
     * Only booleans are copied, so the resulting builder and this object are fully independent.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.ignoreBattery(isIgnoreBattery());
        builder.backgroundMode(isBackgroundMode());
        builder.backgroundData(isBackgroundData());
        return builder;
    }

    public static final class Builder {
        /**
         * All three default to false, so a builder with no calls yields an object that reports
         * each check as false.
         */
        private boolean mIgnoreBattery;
        private boolean mBackgroundMode;
        private boolean mBackgroundData;

        private Builder() {
        }

        public Builder ignoreBattery(boolean val) {
            mIgnoreBattery = val;
            return this;
        }

        public Builder backgroundMode(boolean val) {
            mBackgroundMode = val;
            return this;
        }

        public Builder backgroundData(boolean val) {
            mBackgroundData = val;
            return this;
        }

        public TroubleshootSummaryNotificationOnlineData build() {
            return new TroubleshootSummaryNotificationOnlineData(this);
        }
    }
}
