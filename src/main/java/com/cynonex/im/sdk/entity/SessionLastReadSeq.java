/*
 * Holds a reply with action, type, errorCode, tid and errorInfo plus a list pairing each session
 * id with a last-read sequence number. Only getErrorInfo replaces null, with an empty string;
 * getSessionList returns the stored list, which is null until set.
 */
package com.cynonex.im.sdk.entity;

import java.util.List;

public class SessionLastReadSeq {
    private String action;
    private String type;
    private int errorCode;
    private long tid;
    private String errorInfo;

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public long getTid() {
        return tid;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getErrorInfo() {
        return errorInfo == null ? "" : errorInfo;
    }

    private List<SessionLastReadList> sessionList;

    public void setSessionList(List<SessionLastReadList> sessionList) {
        this.sessionList = sessionList;
    }

    public List<SessionLastReadList> getSessionList() {
        return sessionList;
    }

    /**
     * Not static, so each instance is tied to an enclosing SessionLastReadSeq, and code outside
     * must write outer.new SessionLastReadList() to create one.
     */
    public class SessionLastReadList {

        private long sessionId;
        private long lastReadSeq;

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }

        public long getSessionId() {
            return sessionId;
        }

        public void setLastReadSeq(long lastReadSeq) {
            this.lastReadSeq = lastReadSeq;
        }

        public long getLastReadSeq() {
            return lastReadSeq;
        }

    }
}
