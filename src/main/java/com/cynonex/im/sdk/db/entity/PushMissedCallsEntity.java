/*
 * Mutable holder for the fields of a missed-call push: caller number and name, call timestamp,
 * call and media type codes, a uuid, a type string and a tid. The String getters never return
 * null. The primitive fields read as zero until they are set.
 */
package com.cynonex.im.sdk.db.entity;

public class PushMissedCallsEntity {
    private String action;
    private String callerNum;
    private String callerName;
    private long   callTs;
    private int callType;
    private int mediaType;
    private String uuid;
    private String type;
    private long tid;


    public String getAction() {
        // Null is mapped to the empty string here and in every other String getter, so callers can
        // compare or concatenate without a null check. The field itself still holds null.
        return action == null ? "" : action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCallerNum() {
        return callerNum == null ? "" : callerNum;
    }

    public void setCallerNum(String callerNum) {
        this.callerNum = callerNum;
    }

    public String getCallerName() {
        return callerName == null ? "" : callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public long getCallTs() {
        return callTs;
    }

    public void setCallTs(long callTs) {
        this.callTs = callTs;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getUuid() {
        return uuid == null ? "" : uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }
}
