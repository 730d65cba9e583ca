/*
 * Mutable record of six fields, with a full constructor, a no-arg constructor and unchecked
 * getters and setters. type and state are bare ints with no allowed values enforced here, and time
 * is a plain long.
 */
package com.cynonex.im.sdk.db.entity;

/**
 * State of a session kept locally, such as its draft.
 */
public class IMSessionState {
    private Long id;
    /**
     * Boxed like id, so both can be null; the accessor names getSession_id and setSession_id keep
     * the underscore of the field name.
     */
    private Long session_id;
    private int type;
    private String content;
    private int state;
    private long time;

    /**
     * Stores each argument unchanged, null Long values included.
     */
    public IMSessionState(Long id, Long session_id, int type, String content, int state, long time) {
        this.id = id;
        this.session_id = session_id;
        this.type = type;
        this.content = content;
        this.state = state;
        this.time = time;
    }

    public IMSessionState() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSession_id() {
        return this.session_id;
    }

    public void setSession_id(Long session_id) {
        this.session_id = session_id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
