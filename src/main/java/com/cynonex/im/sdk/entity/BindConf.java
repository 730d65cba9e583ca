package com.cynonex.im.sdk.entity;

/**
 * Plain holder of a conference id, an int device id and two URL strings; it extends nothing beyond
 * Object and checks nothing.
 */
public class BindConf {
    private String confId;
    private int deviceId;
    /**
     * innerURL and publicURL are independent strings; nothing checks their format or that either
     * is present.
     */
    private String innerURL;
    private String publicURL;

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getInnerURL() {
        return innerURL;
    }

    public void setInnerURL(String innerURL) {
        this.innerURL = innerURL;
    }

    public String getPublicURL() {
        return publicURL;
    }

    public void setPublicURL(String publicURL) {
        this.publicURL = publicURL;
    }
}
