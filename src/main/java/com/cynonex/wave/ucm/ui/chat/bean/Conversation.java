/*
 * Holds the state of one chat conversation: tid, room id, name, group, E2EE and entered-chat
 * flags, the member user ids, and an optional Android `Context`. The constructors fill different
 * subsets of these fields, and `conversationId` can only be set through its setter. `getGroupName`
 * and `getUserIds` never return null.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    /**
     * Only the seven-argument constructor or `setContext` sets this. Every other constructor
     * leaves it null.
     */
    private Context context;
    // 会话ID
    private long tid;
    // 会话房间ID
    private long conversationId;
    // 会话名称
    private String groupName;
    // 是否是群组
    private boolean isGroup;
    // 是否是E2EE
    private boolean isE2ee;
    // 是否进入会话
    private boolean isEnterChat;
    // 用户ID列表
    private List<String> userIds;

    /**
     * Leaves every field at its default: 0, false or null.
     */
    public Conversation() {
    }

    /**
     * The E2EE and entered-chat flags stay false with this constructor.
     */
    public Conversation(long tid, String groupName, boolean isGroup, List<String> userIds) {
        this.tid = tid;
        this.groupName = groupName;
        this.isGroup = isGroup;
        this.userIds = userIds;
    }

    public Conversation(
            long tid, boolean isGroup, boolean isE2ee, boolean isEnterChat, String groupName,
            List<String> userIds
    ) {
        this.tid = tid;
        this.groupName = groupName;
        this.isGroup = isGroup;
        this.isE2ee = isE2ee;
        this.isEnterChat = isEnterChat;
        this.userIds = userIds;
    }

    public Conversation(
            Context context, long tid, boolean isGroup, boolean isE2ee, boolean isEnterChat,
            String groupName,
            List<String> userIds
    ) {
        this.tid = tid;
        this.groupName = groupName;
        this.isGroup = isGroup;
        this.isE2ee = isE2ee;
        this.isEnterChat = isEnterChat;
        this.userIds = userIds;
        this.context = context;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getGroupName() {
        // Returns "" for a null name so callers need no null check.
        if (groupName == null) return "";
        return groupName;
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
        // A null list gives a new empty list on each call, and that list is not stored, so adding
        // to it does not change the conversation. A non-null list is returned as is, so changes
        // made through it do reach this object.
        if (userIds == null) return new ArrayList<>();
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public boolean isE2ee() {
        return isE2ee;
    }

    public void setE2ee(boolean e2ee) {
        isE2ee = e2ee;
    }

    public boolean isEnterChat() {
        return isEnterChat;
    }

    public void setEnterChat(boolean enterChat) {
        isEnterChat = enterChat;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public String toString() {
        // Includes the context's own `toString` output along with every other field.
        return "Conversation{" +
                "context=" + context +
                ", tid=" + tid +
                ", conversationId=" + conversationId +
                ", groupName='" + groupName + '\'' +
                ", isGroup=" + isGroup +
                ", isE2ee=" + isE2ee +
                ", isEnterChat=" + isEnterChat +
                ", userIds=" + userIds +
                '}';
    }
}
