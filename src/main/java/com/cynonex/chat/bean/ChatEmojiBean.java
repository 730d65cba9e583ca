/*
 * Holds one emoji string together with a user name and a numeric user id; the constructor sets all
 * three and setters can change each afterwards.
 */
package com.cynonex.chat.bean;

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
     * String getters turn a stored null into an empty string, so callers need no null check;
     * toString still prints the raw field, so it shows null there.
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
