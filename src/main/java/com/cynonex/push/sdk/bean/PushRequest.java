/*
 * Describes a device registration for push: token, region, language, several identifiers,
 * platform, push method and a device limit. Setters return this, so one request can be built in a
 * single chained expression, e.g. new PushRequest().setToken(t).setPlatform(p). String getters
 * turn null into "", while the int fields default to 0 when never set.
 */
package com.cynonex.push.sdk.bean;

public class PushRequest {
    /**
     * 推送通道 token
     */
    private String token;
    /**
     * 设备所在地区
     */
    private String region;
    /**
     * 设备语言
     */
    private String lang;
    /**
     * alias:移动设备凭据 设备唯一标识，作为子设备区分
     */
    private String alias;
    /**
     * mac:同 alias
     */
    private String mac;
    /**
     * deviceId 设备凭据，设备唯一标识
     */
    private String deviceId;
    /**
     * 推送平台
     */
    private int platform;
    /**
     * 推送方式
     */
    private int pushMethod;
    /**
     * userId 同 alias
     */
    private String userId;
    /**
     * channelId 同 alias
     */
    private String channelId;
    /**
     * devicesLimit 设备上限
     */
    public int devicesLimit;

    /**
     * Leaves every string null and every int 0; no setter has to be called before the getters.
     */
    public PushRequest() {
    }

    public PushRequest setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public PushRequest setMac(String mac) {
        this.mac = mac;
        return this;
    }

    public PushRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public PushRequest setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public PushRequest setRegion(String region) {
        this.region = region;
        return this;
    }

    public PushRequest setLang(String lang) {
        this.lang = lang;
        return this;
    }

    public PushRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public PushRequest setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public PushRequest setPlatform(int platform) {
        this.platform = platform;
        return this;
    }

    /**
     * The value is stored as given, with no range check on the int.
     */
    public PushRequest setPushMethod(int pushMethod) {
        this.pushMethod = pushMethod;
        return this;
    }

    /**
     * devicesLimit is also a public field, so it can be set directly without this setter.
     */
    public PushRequest setDevicesLimit(int devicesLimit) {
        this.devicesLimit = devicesLimit;
        return this;
    }

    /**
     * Returns "" when alias was never set or was set to null, so callers need no null check; the
     * same holds for each string getter below.
     */
    public String getAlias() {
        return alias != null ? alias : "";
    }

    public String getMac() {
        return mac != null ? mac : "";
    }

    public String getUserId() {
        return userId != null ? userId : "";
    }

    public String getChannelId() {
        return channelId != null ? channelId : "";
    }

    public String getRegion() {
        return region != null ? region : "";
    }

    public String getLang() {
        return lang != null ? lang : "";
    }

    public String getToken() {
        return token != null ? token : "";
    }

    public String getDeviceId() {
        return deviceId != null ? deviceId : "";
    }

    public int getPlatform() {
        return platform;
    }

    public int getPushMethod() {
        return pushMethod;
    }

    public int getDevicesLimit() {
        return devicesLimit;
    }

    /**
     * Prints the raw fields, so unset strings appear as null here even though the getters return
     * "" for them.
     */
    @Override
    public String toString() {
        return "PushRequest{" +
                ", alias='" + alias + '\'' +
                ", mac='" + mac + '\'' +
                ", userId='" + userId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", region='" + region + '\'' +
                ", lang='" + lang + '\'' +
                ", token='" + token + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", platform=" + platform +
                ", pushMethod=" + pushMethod +
                ", devicesLimit=" + devicesLimit +
                '}';
    }
}
