/*
 * Wraps an IMSession together with a rendered last-message Spannable, a classification number, an
 * expanded flag and a draft time. Identity rests on the session and chatClassify alone, so equals
 * and hashCode agree, and the other three fields can change without altering how the entity
 * compares or hashes.
 */
package com.cynonex.im.sdk.entity;

import android.text.Spannable;

import com.cynonex.im.sdk.db.entity.IMSession;

import java.util.Objects;

public class SessionEntity {
    private IMSession session;
    private Spannable lastMsgSpannable;
    /**
     * Part of equals and hashCode, like session; changing either while the entity is held in a
     * HashSet or as a HashMap key leaves it filed under its old hash.
     */
    private int chatClassify = 0;
    private boolean isExpand = false;
    private long lastDraftTime;

    public IMSession getSession() {
        return session;
    }

    public void setSession(IMSession session) {
        this.session = session;
    }

    public Spannable getLastMsgSpannable() {
        return lastMsgSpannable;
    }

    public void setLastMsgSpannable(Spannable lastMsgSpannable) {
        this.lastMsgSpannable = lastMsgSpannable;
    }

    public int getChatClassify() {
        return chatClassify;
    }

    public void setChatClassify(int chatClassify) {
        this.chatClassify = chatClassify;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public long getLastDraftTime() {
        return lastDraftTime;
    }

    public void setLastDraftTime(long lastDraftTime) {
        this.lastDraftTime = lastDraftTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SessionEntity that = (SessionEntity) o;
        // A session that is not yet set compares equal only to another unset session.
        return chatClassify == that.chatClassify && Objects.equals(session, that.session);
    }

    @Override
    public int hashCode() {
        return Objects.hash(session, chatClassify);
    }
}
