/*
 * Holds an emoji string, a list of EmojiInfoBean entries and a numeric sender id; each entry pairs
 * a name with a list of user ids and a list of user names, all read through getters that never
 * return null.
 */
package com.cynonex.chat.bean;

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

    public List<EmojiInfoBean> getEmojiInfo() {
        // A null list gives a new empty ArrayList on each call without storing it, so items added
        // to that result are lost; use setEmojiInfo to keep a list.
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


    /**
     * Nothing here ties the id list and the name list together in length or order; each is kept
     * exactly as set.
     */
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

        /**
         * Same rule as the outer getter: null yields a fresh, unstored empty list on every call.
         */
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
