/*
 * Plain holder for a chat conversation: tid, group name, group flag, conversation id and member
 * ids. The group name and member list getters return empty values instead of null.
 */
package com.cynonex.chat.bean;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private long tid;
    private String groupName;
    private boolean isGroup;
    /**
     * The constructor does not set this, so it stays 0 until setConversationId is called.
     */
    private long conversationId;
    private List<String> userIds;

    public Conversation(long tid, String groupName, boolean isGroup,List<String>userIds){
        this.tid = tid;
        this.groupName = groupName;
        this.isGroup = isGroup;
        this.userIds = userIds;
    }


    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getGroupName() {
        return this.groupName == null ? "" : groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public List<String> getUserIds() {
        // When the field is null a new empty list is returned on every call; adding to it does not
        // store anything in the conversation.
        return userIds == null ? new ArrayList<>() : userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
