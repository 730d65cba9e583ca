/*
 * Mutable record of five fields, with a full constructor, a no-arg constructor and plain getters
 * and setters. Nothing parses or validates content, so its JSON is only as valid as what the
 * caller stored.
 */
package com.cynonex.im.sdk.db.entity;

/**
 * A reminder set on a saved message; content holds the saved message as JSON.
 */
public class IMRemindMsg {
    /**
     * Boxed, and null after the no-arg constructor.
     */
    private Long id;
    private long favoriteId;
    private long remindTime;
    private String content;
    private int mark;

    /**
     * Arguments map to fields in order; favoriteId and remindTime are both long, so swapping them
     * still compiles.
     */
    public IMRemindMsg(Long id, long favoriteId, long remindTime, String content, int mark) {
        this.id = id;
        this.favoriteId = favoriteId;
        this.remindTime = remindTime;
        this.content = content;
        this.mark = mark;
    }

    public IMRemindMsg() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getFavoriteId() {
        return this.favoriteId;
    }

    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public long getRemindTime() {
        return this.remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMark() {
        return this.mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }
}
