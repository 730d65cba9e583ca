/*
 * Holds a session list reply: action, type, transaction id, error code and error text, the
 * IMSession rows, and a map of draft strings keyed by Long. The list getter creates an empty list
 * on first read and keeps it. The draft map getter returns whatever was set, null included.
 */
package com.cynonex.im.sdk.entity;

import com.cynonex.im.sdk.db.entity.IMSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IMSessionListEntity {
    private String                action;
    private int                   errorCode;
    private List<IMSession>       sessionList;
    private long                  tid;
    private String                type;
    private String                errorInfo;
    private Map<Long, String>     sessionDraftMap;

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setSessionList(List<IMSession> sessionList) {
        this.sessionList = sessionList;
    }

    public List<IMSession> getSessionList() {
        // The new list is stored in the field, so items added through the returned list stay in
        // this entity, unlike getters that hand back a throwaway list.
        if (sessionList == null) {
            sessionList = new ArrayList<>();
        }
        return sessionList;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public long getTid() {
        return tid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getErrorInfo() {
        return errorInfo == null ? "" : errorInfo;
    }

    public Map<Long, String> getSessionDraftMap() {
        // No default is applied here, so callers must handle null.
        return sessionDraftMap;
    }

    public void setSessionDraftMap(Map<Long, String> sessionDraftMap) {
        this.sessionDraftMap = sessionDraftMap;
    }

    @Override
    public String toString() {
        // Leaves out sessionDraftMap and prints raw fields, so a missing list shows as null unless
        // getSessionList has already run and stored an empty one.
        return "IMSessionListEntity{" +
                "action='" + action + '\'' +
                ", errorCode=" + errorCode +
                ", sessionList=" + sessionList +
                ", tid=" + tid +
                ", type='" + type + '\'' +
                ", errorInfo='" + errorInfo + '\'' +
                '}';
    }
}
