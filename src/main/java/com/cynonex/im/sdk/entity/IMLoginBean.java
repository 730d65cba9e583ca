/*
 * Plain holder of login parameters, with only public mutable fields. isFirst starts false and time
 * starts at 0, and the other fields keep Java defaults.
 */
package com.cynonex.im.sdk.entity;

/**
 * IM内部登陆信息存储类
 */
public class IMLoginBean {

    public String user;

    public String password;

    public String server;

    public String confId;

    public String uuid;

    public String sign;

    public boolean isCloud;

    public long enterpriseId;

    public String httpsAddr;

    public long deviceId;

    public String extension;

    public String name;

    public boolean isFirst = false;

    public long time = 0;

    public String instance;
}
