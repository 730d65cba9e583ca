/*
 * Holds three boolean switches in the notification part of the troubleshooting summary, which Gson
 * writes as silent_mode, app_disable_notify_settings and dnd. The Builder gathers them, the
 * private constructor copies them through the setters, and builder() turns an instance back into a
 * Builder for an altered copy.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TroubleshootSummaryNotificationAppSettingsData {

    @Expose
    @SerializedName("silent_mode")
    private boolean mSilentMode;

    @Expose
    @SerializedName("app_disable_notify_settings")
    private boolean mAppDisableNotifySettings;

    @Expose
    @SerializedName("dnd")
    private boolean mDnd;

    /**
     * Gson fills and reads these fields by reflection, so deserialized instances skip this
     * constructor and its setters.
     */
    private TroubleshootSummaryNotificationAppSettingsData(Builder builder) {
        setSilentMode(builder.mSilentMode);
        setAppDisableNotifySettings(builder.mAppDisableNotifySettings);
        setDnd(builder.mDnd);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isSilentMode() {
        return mSilentMode;
    }

    public void setSilentMode(boolean silentModeEnabled) {
        this.mSilentMode = silentModeEnabled;
    }

    public boolean isAppDisableNotifySettings() {
        return mAppDisableNotifySettings;
    }

    public void setAppDisableNotifySettings(boolean appDisableNotifySettings) {
        this.mAppDisableNotifySettings = appDisableNotifySettings;
    }

    public boolean isDnd() {
        return mDnd;
    }

    public void setDnd(boolean dndEnabled) {
        this.mDnd = dndEnabled;
    }

    /**
     * All three values are booleans, so the copy is complete and shares no state with this object.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.silentMode(isSilentMode());
        builder.appDisableNotifySettings(isAppDisableNotifySettings());
        builder.dnd(isDnd());
        return builder;
    }

    public static final class Builder {
        /**
         * Each switch defaults to false when its builder method is never called, so an omitted
         * value reads as off.
         */
        private boolean mSilentMode;
        private boolean mAppDisableNotifySettings;
        private boolean mDnd;

        private Builder() {
        }

        public Builder silentMode(boolean val) {
            mSilentMode = val;
            return this;
        }

        public Builder appDisableNotifySettings(boolean val) {
            mAppDisableNotifySettings = val;
            return this;
        }

        public Builder dnd(boolean val) {
            mDnd = val;
            return this;
        }

        public TroubleshootSummaryNotificationAppSettingsData build() {
            return new TroubleshootSummaryNotificationAppSettingsData(this);
        }
    }
}
