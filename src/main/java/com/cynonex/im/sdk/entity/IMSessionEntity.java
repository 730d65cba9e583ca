/*
 * Holds one chat session: the users or group it joins, a summary of its last message, the last
 * read sequence, pin and do-not-disturb flags, live chat details and the fields under the group
 * notice heading. Most fields have only getters; setters exist only for the emoji, invite, live
 * chat and group notice fields. Every String getter turns null into "", and getIconTitle turns a
 * null list into a new empty list.
 */
package com.cynonex.im.sdk.entity;

import java.util.ArrayList;
import java.util.List;

public class IMSessionEntity {
    /**
     * A boxed Long, unlike the other ids, so getId can return null when no id has been assigned.
     */
    private Long   id;
    private long   groupID;              //GroupID
    private long   sessionId;            //会话ID
    private int    sessionType;          //消息或群组
    private String groupName;            //群组名
    private String lastMsgBody;          //最后一条消息内容
    private long   lastMsgCreateTime;    //最后一条消息创建时间
    private long   lastMsgID;            //最后一条消息ID
    private long   lastReadMsgSeq;       //最后已读消息序号
    private int    sessionOnTop;         //是否置顶
    private int    dnd;                  //是否开启免打扰
    private long   emojiLastSeq;         //表情最大索引
    private int    inviteMember;

    private long   userIDSmaller;        // 群组的发送方的id（小）；或者单聊的一方的id
    private long   userIDBigger;         // 单聊的对方的id（大)
    private long   lastMsgFrom;          // 最后一条消息的发送方的id
    private String lastMsgName;          // 最后一条消息发送方的名称
    private int    lastMsgSubType;       // 消息子类型
    private int    lastMsgType;          // 消息类型
    private String userNameSmaller;      // id较小的用户名
    private String userNameBigger;       // id较大的用户名
    /**
     * Stored as given; getIconTitle substitutes a fresh empty list only when it is read.
     */
    private List<Integer> iconTitle;

    //livechat
    private long   liveChatReceiver;
    private int    liveChatStatus;
    private String liveChatUuid;
    private long   liveChatVisitor;

    //群公告
    private int    allowFixMsg    = 1;
    /**
     * The group notice fields start with allowFixMsg at 1 and every count, id and icon value at 0,
     * so a new entity reports notices allowed with all counters at zero.
     */
    private int    fixMsgSize     = 0;
    private long   lastFixMsgId   = 0L;
    private long   readFixMsgId   = 0L;
    private int    icon           = 0;
    private long   iconTimestamp  = 0L;
    public Long getId() {
        return id;
    }

    public long getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName == null ? "" : groupName;
    }

    public String getLastMsgBody() {
        return lastMsgBody == null ? "" : lastMsgBody;
    }

    public long getLastMsgCreateTime() {
        return lastMsgCreateTime;
    }

    public long getLastMsgID() {
        return lastMsgID;
    }

    /**
     * Reads lastMsgSeq, which is declared below this method; Java lets a method use a field
     * declared later in the class.
     */
    public long getLastMsgSeq() {
        return lastMsgSeq;
    }

    private long   lastMsgSeq;           // 最后一条消息的序号

    public long getSessionId() {
        return sessionId;
    }

    public int getSessionType() {
        return sessionType;
    }

    public long getUserIDBigger() {
        return userIDBigger;
    }

    public long getUserIDSmaller() {
        return userIDSmaller;
    }

    public long getLastMsgFrom() {
        return lastMsgFrom;
    }

    public String getLastMsgName() {
        return lastMsgName == null ? "" : lastMsgName;
    }

    public int getLastMsgSubType() {
        return lastMsgSubType;
    }

    public int getLastMsgType() {
        return lastMsgType;
    }

    public String getUserNameSmaller() {
        return userNameSmaller == null ? "" : userNameSmaller;
    }

    public String getUserNameBigger() {
        return userNameBigger == null ? "" : userNameBigger;
    }

    public long getLastReadMsgSeq() {
        return lastReadMsgSeq;
    }

    public int getSessionOnTop() {
        return sessionOnTop;
    }

    public int getDnd() {
        return dnd;
    }

    /**
     * A null list yields a new empty ArrayList that is not kept, so adding to it does not change
     * the entity.
     */
    public List<Integer> getIconTitle() {
        return iconTitle == null ? new ArrayList<>() : iconTitle;
    }

    public long getEmojiLastSeq() {
        return emojiLastSeq;
    }

    public void setEmojiLastSeq(long emojiLastSeq) {
        this.emojiLastSeq = emojiLastSeq;
    }

    public int getInviteMember() {
        return inviteMember;
    }

    public void setInviteMember(int inviteMember) {
        this.inviteMember = inviteMember;
    }

    public long getLiveChatReceiver() {
        return liveChatReceiver;
    }

    public void setLiveChatReceiver(long liveChatReceiver) {
        this.liveChatReceiver = liveChatReceiver;
    }

    public int getLiveChatStatus() {
        return liveChatStatus;
    }

    public void setLiveChatStatus(int liveChatStatus) {
        this.liveChatStatus = liveChatStatus;
    }

    public String getLiveChatUuid() {
        return liveChatUuid == null ? "" : liveChatUuid;
    }

    public void setLiveChatUuid(String liveChatUuid) {
        this.liveChatUuid = liveChatUuid;
    }

    public long getLiveChatVisitor() {
        return liveChatVisitor;
    }

    public void setLiveChatVisitor(long liveChatVisitor) {
        this.liveChatVisitor = liveChatVisitor;
    }

    /**
     * Returns 1 unless setAllowFixMsg has changed it, because of the field's initial value.
     */
    public int getAllowFixMsg() {
        return allowFixMsg;
    }

    public void setAllowFixMsg(int allowFixMsg) {
        this.allowFixMsg = allowFixMsg;
    }

    public int getFixMsgSize() {
        return fixMsgSize;
    }

    public void setFixMsgSize(int fixMsgSize) {
        this.fixMsgSize = fixMsgSize;
    }

    public long getLastFixMsgId() {
        return lastFixMsgId;
    }

    public void setLastFixMsgId(long lastFixMsgId) {
        this.lastFixMsgId = lastFixMsgId;
    }

    public long getReadFixMsgId() {
        return readFixMsgId;
    }

    public void setReadFixMsgId(long readFixMsgId) {
        this.readFixMsgId = readFixMsgId;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public long getIconTimestamp() {
        return iconTimestamp;
    }

    public void setIconTimestamp(long iconTimestamp) {
        this.iconTimestamp = iconTimestamp;
    }
}
