/*
 * Carries login parameters through four constructors into private fields. The class declares no
 * accessors or setters, so values are fixed once built. Which constructor is used decides whether
 * the login is marked as cloud.
 */
package com.cynonex.im.sdk.entity;

/**
 * IM 登陆信息存储类
 */
@SuppressWarnings("unused")
public class IMLoginInfo {

    private String server;
    private String user;
    private String password;
    private long enterpriseId;
    private long deviceId;
    private String httpsAddr;
    private boolean isCloud;
    private String confId;
    private String uuid;
    private String sign;
    private long time;
    private String name;
    private String extension;

    /**
     * Marks the login as not cloud. The enterprise and device ids stay 0, and the other fields
     * stay null.
     */
    public IMLoginInfo(String server, String user, String password) {
        this.server = server;
        this.user = user;
        this.password = password;
        this.isCloud = false;
    }

    /**
     * Always marks the login as cloud, whatever addresses are passed in.
     */
    public IMLoginInfo(String server, String user, String password, long enterpriseId, long deviceId, String httpsAddr) {
        this.server = server;
        this.user = user;
        this.password = password;
        this.enterpriseId = enterpriseId;
        this.deviceId = deviceId;
        this.httpsAddr = httpsAddr;
        this.isCloud = true;
    }

    /**
     * Same as the six-argument form, but the caller chooses the cloud flag.
     */
    public IMLoginInfo(String server, String user, String password, long enterpriseId, long deviceId, String httpsAddr, boolean isCloud) {
        this.server = server;
        this.user = user;
        this.password = password;
        this.enterpriseId = enterpriseId;
        this.deviceId = deviceId;
        this.httpsAddr = httpsAddr;
        this.isCloud = isCloud;
    }

    /**
     * Sets every field, and the cloud flag comes from the caller.
     */
    public IMLoginInfo(String server, String user, String password, long enterpriseId, long deviceId, String httpsAddr, boolean isCloud, String confId, String uuid, String sign, long time, String name, String extension) {
        this.server = server;
        this.user = user;
        this.password = password;
        this.enterpriseId = enterpriseId;
        this.deviceId = deviceId;
        this.httpsAddr = httpsAddr;
        this.isCloud = isCloud;
        this.confId = confId;
        this.uuid = uuid;
        this.sign = sign;
        this.time = time;
        this.name = name;
        this.extension = extension;
    }
}
