/*
 * Pairs a user id with a last inputting time, both long; the fields are public and also have
 * getters and setters, and the constructor sets both.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

public class ChatInputtingUser {

    public long userId;
    /**
     * Callers set the time's unit; nothing here converts or checks it.
     */
    public long lastInputtingTime;


    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getLastInputtingTime() {
        return lastInputtingTime;
    }

    public void setLastInputtingTime(long lastInputtingTime) {
        this.lastInputtingTime = lastInputtingTime;
    }


    public ChatInputtingUser(long userId, long lastInputtingTime) {
        this.userId = userId;
        this.lastInputtingTime = lastInputtingTime;
    }
}
