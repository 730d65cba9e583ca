/*
 * Superclass of many types in this package, holding six fields with plain getters and setters and
 * no logic; subclasses inherit these fields and add their own payload.
 */
package com.cynonex.im.sdk.entity;

/**
 * Common fields of a server response: the action it answers, its type (req/resp/push), the request's tid and the result.
 */
public class BaseResponse {
    private String action;
    private String type;
    private long tid;
    /**
     * A primitive int, so an unset code reads as 0 and cannot be told apart from an explicit 0.
     */
    private int errorCode;
    private String errorInfo;
    /**
     * Likewise a primitive long that reads 0 when unset.
     */
    private long sessionId;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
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

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
