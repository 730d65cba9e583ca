/*
 * Pairs an emoji string with a user name and a numeric user id, all set in the constructor and
 * replaceable later through setters.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

public class ChatEmojiBean {
    private String emoji;
    private String userName;
    private long userId;

    public ChatEmojiBean(String emoji, String userName, long userId) {
        this.emoji = emoji;
        this.userName = userName;
        this.userId = userId;
    }

    /**
     * Returns an empty string in place of null so callers need no null check. getUserName does the
     * same, but toString prints the raw fields and so shows null.
     */
    public String getEmoji() {
        return emoji == null ? "" : emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "ChatEmojiBean{" +
                "emoji='" + emoji + '\'' +
                ", userName='" + userName + '\'' +
                ", userId=" + userId +
                '}';
    }
}
