/*
 * Groups a session id with two user names labelled bigger and smaller; the constructor sets them,
 * and they remain public, writable fields.
 */
package com.cynonex.im.sdk.entity;

public class IMSessionNameBean {
    public long sessionId;
    public String userBiggerName;
    public String userSmallerName;

    public IMSessionNameBean(long sessionId, String userBiggerName, String userSmallerName) {
        this.sessionId = sessionId;
        this.userBiggerName = userBiggerName;
        this.userSmallerName = userSmallerName;
    }
}
