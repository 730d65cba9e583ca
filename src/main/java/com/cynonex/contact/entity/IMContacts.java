/*
 * Carries one contact message body: an action and type string, the tid and lastSeq counters, an
 * error code and error text, and two IMContact lists, one internal and one external. Every String
 * getter turns null into an empty string. Both list getters turn null into an empty list, so
 * callers can read any field without a null check.
 */
package com.cynonex.contact.entity;

import com.cynonex.im.sdk.db.contact.IMContact;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description IMContacts message body
 */
public class IMContacts {

    private String action;
    private List<IMContact> contactList;
    private List<IMContact> externalContactList;
    private int errorCode;
    private long tid;
    private long lastSeq;
    private String type;
    private String errorInfo;


    public String getAction() {
        return action == null ? "" : action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List<IMContact> getContactList() {
        // A null list gives a new empty list on each call that is not stored, so adding to it does
        // not change this object; call setContactList to store contacts.
        return contactList == null ? new ArrayList<>() : contactList;
    }

    public void setContactList(List<IMContact> contactList) {
        this.contactList = contactList;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getErrorInfo() {
        return errorInfo == null ? "" : errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public long getLastSeq() {
        return lastSeq;
    }

    public void setLastSeq(long lastSeq) {
        this.lastSeq = lastSeq;
    }

    public List<IMContact> getExternalContactList() {
        // Same rule as getContactList: when the field is null, items added to the returned list
        // are lost.
        return externalContactList == null ? new ArrayList<>() : externalContactList;
    }

    public void setExternalContactList(List<IMContact> externalContactList) {
        this.externalContactList = externalContactList;
    }
}
