/*
 * Groups four notification sections of the troubleshooting summary: app settings, push, online
 * state and system settings. Gson writes them under app_settings, push, online and
 * system_settings, and each section nests as a JSON object of its own. The Builder collects
 * section references, the private constructor stores them through the setters, and builder()
 * reseeds a Builder from an existing instance.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TroubleshootSummaryNotificationData {

    /**
     * Points to a TroubleshootSummaryNotificationAppSettingsData, which holds three switches; it
     * is null unless the builder received one.
     */
    @Expose
    @SerializedName("app_settings")
    private TroubleshootSummaryNotificationAppSettingsData mAppSettings;

    @Expose
    @SerializedName("push")
    private TroubleshootSummaryNotificationPushData mPush;

    @Expose
    @SerializedName("online")
    private TroubleshootSummaryNotificationOnlineData mOnline;

    @Expose
    @SerializedName("system_settings")
    private TroubleshootSummaryNotificationSystemSettingsData mSystemSettings;

    /**
     * Keeps references as given, so any section the builder never received stays null and Gson by
     * default omits its key. Code reading this object must allow for null sections.
     */
    private TroubleshootSummaryNotificationData(Builder builder) {
        setAppSettings(builder.mAppSettings);
        setPush(builder.mPush);
        setOnline(builder.mOnline);
        setSystemSettings(builder.mSystemSettings);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public TroubleshootSummaryNotificationAppSettingsData getAppSettings() {
        return mAppSettings;
    }

    public void setAppSettings(TroubleshootSummaryNotificationAppSettingsData appSettings) {
        this.mAppSettings = appSettings;
    }

    public TroubleshootSummaryNotificationPushData getPush() {
        return mPush;
    }

    public void setPush(TroubleshootSummaryNotificationPushData push) {
        this.mPush = push;
    }

    public TroubleshootSummaryNotificationOnlineData getOnline() {
        return mOnline;
    }

    public void setOnline(TroubleshootSummaryNotificationOnlineData online) {
        this.mOnline = online;
    }

    public TroubleshootSummaryNotificationSystemSettingsData getSystemSettings() {
        return mSystemSettings;
    }

    public void setSystemSettings(TroubleshootSummaryNotificationSystemSettingsData systemSettings) {
        this.mSystemSettings = systemSettings;
    }

    /**
     * A shallow copy: the new builder points at the same section objects, so a setter called on a
     * section through either object changes what both report. To change a section in the copy
     * alone, pass a new section object to the builder's method.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.appSettings(getAppSettings());
        builder.push(getPush());
        builder.online(getOnline());
        builder.systemSettings(getSystemSettings());
        return builder;
    }

    public static final class Builder {
        private TroubleshootSummaryNotificationAppSettingsData mAppSettings;
        private TroubleshootSummaryNotificationPushData mPush;
        private TroubleshootSummaryNotificationOnlineData mOnline;
        private TroubleshootSummaryNotificationSystemSettingsData mSystemSettings;

        private Builder() {
        }

        public Builder appSettings(TroubleshootSummaryNotificationAppSettingsData val) {
            mAppSettings = val;
            return this;
        }

        public Builder push(TroubleshootSummaryNotificationPushData val) {
            mPush = val;
            return this;
        }

        public Builder online(TroubleshootSummaryNotificationOnlineData val) {
            mOnline = val;
            return this;
        }

        public Builder systemSettings(TroubleshootSummaryNotificationSystemSettingsData val) {
            mSystemSettings = val;
            return this;
        }

        public TroubleshootSummaryNotificationData build() {
            return new TroubleshootSummaryNotificationData(this);
        }
    }
}
