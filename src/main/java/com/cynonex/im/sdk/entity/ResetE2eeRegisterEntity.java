/*
 * Holds a flat set of string and long fields with getters and setters and no behaviour beyond
 * storage. Every String getter turns a null field into an empty string, so callers reading action,
 * bundle, deviceType, type, userAgent or uuid never receive null, while the long fields stay 0
 * until set. Setters store their argument as given, including null, and nothing checks the values
 * or how they combine.
 */
package com.cynonex.im.sdk.entity;

public class ResetE2eeRegisterEntity {
    private String action;
    private String bundle;
    private long deviceId;
    private String deviceType;
    private long enterpriseId;
    private long tid;
    private String type;
    private String userAgent;
    private long userId;
    private String uuid;

    public String getAction() {
        // Null becomes "" only on read; the field itself stays null, so a field set to null and
        // one set to "" look the same to callers.
        return action == null ? "" : action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getBundle() {
        return bundle == null ? "" : bundle;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType == null ? "" : deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public long getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(long enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserAgent() {
        return userAgent == null ? "" : userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid == null ? "" : uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
