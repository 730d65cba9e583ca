package com.cynonex.im.sdk.entity;

/**
 * The user's own settings as the server sends them (status, work status, notification switches).
 */
public class UserConfigEntity extends IMRequestEntity {
    public int errorCode;
    public String errorInfo;
    private long u;
    private String as;
    private String wb;
    private String ws;
    private long lastSeq;
    private int allowAppNotify;
    private int notifySettingStatus;

    public long getU() {
        return u;
    }

    public void setU(long u) {
        this.u = u;
    }

    public String getAs() {
        return as;
    }

    public void setAs(String as) {
        this.as = as;
    }

    public String getWb() {
        return wb;
    }

    public void setWb(String wb) {
        this.wb = wb;
    }

    public String getWs() {
        return ws;
    }

    public void setWs(String ws) {
        this.ws = ws;
    }

    public long getLastSeq() {
        return lastSeq;
    }

    public void setLastSeq(long lastSeq) {
        this.lastSeq = lastSeq;
    }

    public int getAllowAppNotify() {
        return allowAppNotify;
    }

    public void setAllowAppNotify(int allowAppNotify) {
        this.allowAppNotify = allowAppNotify;
    }

    public int getNotifySettingStatus() {
        return notifySettingStatus;
    }

    public void setNotifySettingStatus(int notifySettingStatus) {
        this.notifySettingStatus = notifySettingStatus;
    }
}
