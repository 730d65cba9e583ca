/*
 * Holds one contact's time zone: a numeric offset and a zone name such as Asia/Shanghai, keyed by
 * the contact's local userId.
 */
package com.cynonex.contact.entity;

import android.text.TextUtils;

/**
 * @Description : Contacts timezone information class.
 */
public class ContactsTimeZone {

    //contacts userId local index
    private long userId;
    //user's timezone offset
    private int timeOffset;
    //user's city name.  like：Asia/Shanghai
    private String timeZone;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public String getTimeZone() {
        // A null zone name is returned as an empty string, so callers can use the result without a
        // null check.
        return timeZone == null ? "" : timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean hasTimeZone(){
        // Reads the raw field, so both null and an empty name count as having no time zone.
        return !TextUtils.isEmpty(timeZone);
    }

    @Override
    public String toString() {
        return "ContactsTimeZone{" + "userId=" + userId + ", timeOffset=" + timeOffset + ", timeZone='" + timeZone + '\'' + '}';
    }
}
