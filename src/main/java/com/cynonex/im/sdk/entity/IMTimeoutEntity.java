/*
 * Holds a transaction id, an action name and a session id as public fields filled by the single
 * constructor; toString prints all three in that order.
 */
package com.cynonex.im.sdk.entity;

public class IMTimeoutEntity {
    public long   tid;
    public String action;
    public long sessionId;

    public IMTimeoutEntity(long tid, String action, long sessionId) {
        this.tid = tid;
        this.action = action;
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        return "IMTimeoutEntity{" +
                "tid=" + tid +
                ", action='" + action + '\'' +
                ", sessionId=" + sessionId +
                '}';
    }
}
