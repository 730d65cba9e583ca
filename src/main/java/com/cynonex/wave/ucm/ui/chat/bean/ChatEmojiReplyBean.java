/*
 * Holds emoji reply data: an emoji string, a relMsgFrom long and a list of EmojiInfoBean entries.
 * Each entry has a name and two lists, user ids and user names. At both levels, getters turn null
 * strings into empty strings and null lists into new empty lists.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import java.util.ArrayList;
import java.util.List;

public class ChatEmojiReplyBean {
    private String emoji;
    private List<EmojiInfoBean> emojiInfo;
    private long relMsgFrom;


    public String getEmoji() {
        return emoji == null ? "" : emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    /**
     * The empty list returned for a null field is a fresh ArrayList that is never stored. Items
     * added to it are lost, so use setEmojiInfo to attach data.
     */
    public List<EmojiInfoBean> getEmojiInfo() {
        return emojiInfo == null ? new ArrayList<>() : emojiInfo;
    }

    public void setEmojiInfo(List<EmojiInfoBean> emojiInfo) {
        this.emojiInfo = emojiInfo;
    }

    public long getRelMsgFrom() {
        return relMsgFrom;
    }

    public void setRelMsgFrom(long relMsgFrom) {
        this.relMsgFrom = relMsgFrom;
    }

    public static class EmojiInfoBean {
        private String name;
        private List<Long> userId;
        private List<String> userName;

        public String getName() {
            return name == null ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Long> getUserId() {
            return userId == null ? new ArrayList<>() : userId;
        }

        public void setUserId(List<Long> userId) {
            this.userId = userId;
        }

        public List<String> getUserName() {
            return userName == null ? new ArrayList<>() : userName;
        }

        public void setUserName(List<String> userName) {
            this.userName = userName;
        }
    }
}
