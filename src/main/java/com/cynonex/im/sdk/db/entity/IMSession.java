/*
 * Holds the state of one chat session as plain mutable fields: group data, the ids and names of
 * two users, a summary of the last message, read positions, flags and pin counts. Most getters and
 * setters read or write their field directly. Several fields start from non-zero or non-null
 * values: sessionId -1, inviteMember 1, allowFixMsg 1, and "" for lastMsgUuid and liveChatUuid.
 * The no-arg constructor keeps these. The 36-argument constructor overwrites every field, these
 * included, with its arguments. toString prints only part of the fields.
 */
package com.cynonex.im.sdk.db.entity;

public class IMSession {

    /**
     * Boxed Long, so it is null until set, unlike every other numeric field in this class.
     */
    private Long id;

    private long groupID;
    private String groupName;

    /**
     * Together with the next fields, this mirrors the newest message; the class does not update
     * these itself, so callers must set all of them to keep the summary consistent.
     */
    private String lastMsgBody; //message body of last sent/Received message
    private long lastMsgCreateTime; //Create time of last sent/Received message
    private long lastMsgID; //ID of last sent/Received message

    /**
     * Primitive sequence value, 0 when never set.
     */
    private long lastMsgSeq;

    /**
     * Starts at -1 instead of 0, so a no-arg instance reports -1 here while the other primitive
     * ids report 0.
     */
    private long sessionId = -1;
    private int sessionType;
    /**
     * Paired with userIDSmaller; nothing here compares or orders the two values, so any pair of
     * longs is accepted.
     */
    private long userIDBigger;
    private long userIDSmaller;

    private long lastMsgFrom;
    private String lastMsgName;
    private int lastMsgSubType;
    private int lastMsgType;

    /**
     * The Smaller and Bigger name fields mirror the id pair above, but the class keeps no link
     * between a name and an id.
     */
    private String userNameSmaller;
    private String userNameBigger;

    /**
     * Read position by sequence; the class does not compare it with lastMsgSeq.
     */
    private long lastReadMsgSeq;

    private int sessionOnTop;
    private int dnd;
    private String iconTitle;
    private long emojiLastSeq;
    /**
     * Defaults to 1, not 0, so a session built with the no-arg constructor starts with this flag
     * set.
     */
    private int inviteMember = 1;
    private int e2ee = 0;
    /**
     * Starts as "" rather than null, so calling methods on it is safe for a no-arg instance; the
     * full constructor and the setter can still store null.
     */
    private String lastMsgUuid = "";
    private int decodeState = 0;
    /**
     * All live-chat fields start at 0, and liveChatUuid starts at "".
     */
    private long liveChatReceiver = 0;
    private int liveChatStatus = 0;
    private long liveChatVisitor = 0;
    private String liveChatUuid = "";

    /**
     * Defaults to 1, like inviteMember, while fixMsgSize and the two pin ids start at 0.
     */
    private int allowFixMsg = 1;
    private long fixMsgSize = 0;
    private long lastFixMsgId = 0; // 最后一条固定消息id
    private long readFixMsgId = 0; // 用户当前已阅读最大固定消息id

    /**
     * icon and iconTimestamp start at 0 and are independent of iconTitle.
     */
    private int icon = 0;
    private long iconTimestamp = 0;

    /**
     * Keeps all field initializers, so sessionId is -1, inviteMember and allowFixMsg are 1, and
     * the two uuid strings are "".
     */
    public IMSession () {

    }

    /**
     * Replaces every initializer with its argument, so passing 0 for sessionId or null for
     * lastMsgUuid overrides the -1 and "" defaults. Arguments are positional, and long runs share
     * a type, for example lastMsgCreateTime, lastMsgID, lastMsgSeq and sessionId. A swap between
     * them compiles and stores the values in the wrong fields.
     */
    public IMSession(Long id, long groupID, String groupName, String lastMsgBody, long lastMsgCreateTime,
                   long lastMsgID, long lastMsgSeq, long sessionId, int sessionType,
                   long userIDBigger, long userIDSmaller, long lastMsgFrom, String lastMsgName, int lastMsgSubType,
                   int lastMsgType, String userNameSmaller, String userNameBigger,
                   long lastReadMsgSeq, int sessionOnTop, int dnd, String iconTitle, long emojiLastSeq,
                   int inviteMember, int e2ee, String lastMsgUuid, int decodeState,
                   long liveChatReceiver, int liveChatStatus, long liveChatVisitor, String liveChatUuid,
                   int allowFixMsg, long fixMsgSize, long lastFixMsgId, long readFixMsgId,
                   int icon, long iconTimestamp) {
        this.id = id;
        this.groupID = groupID;
        this.groupName = groupName;
        this.lastMsgBody = lastMsgBody;
        this.lastMsgCreateTime = lastMsgCreateTime;
        this.lastMsgID = lastMsgID;
        this.lastMsgSeq = lastMsgSeq;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.userIDBigger = userIDBigger;
        this.userIDSmaller = userIDSmaller;
        this.lastMsgFrom = lastMsgFrom;
        this.lastMsgName = lastMsgName;
        this.lastMsgSubType = lastMsgSubType;
        this.lastMsgType = lastMsgType;
        this.userNameSmaller = userNameSmaller;
        this.userNameBigger = userNameBigger;
        this.lastReadMsgSeq = lastReadMsgSeq;
        this.sessionOnTop = sessionOnTop;
        this.dnd = dnd;
        this.iconTitle = iconTitle;
        this.emojiLastSeq = emojiLastSeq;
        this.inviteMember = inviteMember;
        this.e2ee = e2ee;
        this.lastMsgUuid = lastMsgUuid;
        this.decodeState = decodeState;
        this.liveChatReceiver = liveChatReceiver;
        this.liveChatStatus = liveChatStatus;
        this.liveChatVisitor = liveChatVisitor;
        this.liveChatUuid = liveChatUuid;
        this.allowFixMsg = allowFixMsg;
        this.fixMsgSize = fixMsgSize;
        this.lastFixMsgId = lastFixMsgId;
        this.readFixMsgId = readFixMsgId;
        this.icon = icon;
        this.iconTimestamp = iconTimestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getGroupID() {
        return groupID;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getLastMsgBody() {
        return lastMsgBody;
    }

    public void setLastMsgBody(String lastMsgBody) {
        this.lastMsgBody = lastMsgBody;
    }

    public long getLastMsgCreateTime() {
        return lastMsgCreateTime;
    }

    public void setLastMsgCreateTime(long lastMsgCreateTime) {
        this.lastMsgCreateTime = lastMsgCreateTime;
    }

    public long getLastMsgID() {
        return lastMsgID;
    }

    public void setLastMsgID(long lastMsgID) {
        this.lastMsgID = lastMsgID;
    }

    public long getLastMsgSeq() {
        return this.lastMsgSeq;
    }

    public void setLastMsgSeq(long lastMsgSeq) {
        this.lastMsgSeq = lastMsgSeq;
    }

    /**
     * Returns -1 for an instance whose sessionId was never assigned through the setter or the full
     * constructor.
     */
    public long getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getSessionType() {
        return this.sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public long getUserIDBigger() {
        return userIDBigger;
    }

    public void setUserIDBigger(long userIDBigger) {
        this.userIDBigger = userIDBigger;
    }

    public long getUserIDSmaller() {
        return userIDSmaller;
    }

    public void setUserIDSmaller(long userIDSmaller) {
        this.userIDSmaller = userIDSmaller;
    }

    public long getLastMsgFrom() {
        return lastMsgFrom;
    }

    public void setLastMsgFrom(long lastMsgFrom) {
        this.lastMsgFrom = lastMsgFrom;
    }

    public String getLastMsgName() {
        return lastMsgName;
    }

    public void setLastMsgName(String lastMsgName) {
        this.lastMsgName = lastMsgName;
    }

    public int getLastMsgSubType() {
        return lastMsgSubType;
    }

    public void setLastMsgSubType(int lastMsgSubType) {
        this.lastMsgSubType = lastMsgSubType;
    }

    public int getLastMsgType() {
        return lastMsgType;
    }

    public void setLastMsgType(int lastMsgType) {
        this.lastMsgType = lastMsgType;
    }

    public String getUserNameSmaller() {
        return this.userNameSmaller;
    }

    public void setUserNameSmaller(String userNameSmaller) {
        this.userNameSmaller = userNameSmaller;
    }

    public String getUserNameBigger() {
        return this.userNameBigger;
    }

    public void setUserNameBigger(String userNameBigger) {
        this.userNameBigger = userNameBigger;
    }

    public long getLastReadMsgSeq() {
        return lastReadMsgSeq;
    }

    public void setLastReadMsgSeq(long lastReadMsgSeq) {
        this.lastReadMsgSeq = lastReadMsgSeq;
    }

    public int getSessionOnTop() {
        return sessionOnTop;
    }

    public void setSessionOnTop(int sessionOnTop) {
        this.sessionOnTop = sessionOnTop;
    }

    public int getDnd() {
        return this.dnd;
    }

    public void setDnd(int dnd) {
        this.dnd = dnd;
    }

    public String getIconTitle() {
        return this.iconTitle;
    }

    public void setIconTitle(String iconTitle) {
        this.iconTitle = iconTitle;
    }

    public long getEmojiLastSeq() {
        return this.emojiLastSeq;
    }

    public void setEmojiLastSeq(long emojiLastSeq) {
        this.emojiLastSeq = emojiLastSeq;
    }

    public int getInviteMember() {
        return inviteMember;
    }

    /**
     * Stores any int given; the argument name flag does not restrict it to 0 or 1.
     */
    public void setInviteMember(int flag) {
        this.inviteMember = flag;
    }

    public int getE2ee() {
        return this.e2ee;
    }
    public void setE2ee(int e2ee) {
        this.e2ee = e2ee;
    }
    public String getLastMsgUuid() {
        return this.lastMsgUuid;
    }
    /**
     * Accepts null, which replaces the "" default.
     */
    public void setLastMsgUuid(String lastMsgUuid) {
        this.lastMsgUuid = lastMsgUuid;
    }

    public int getDecodeState() {
        return this.decodeState;
    }

    public void setDecodeState(int decodeState) {
        this.decodeState = decodeState;
    }

    /**
     * Prints 26 of the 36 fields. It leaves out groupName, lastMsgBody, lastMsgName, both user
     * names, liveChatUuid, the two pin ids, icon and iconTimestamp, so the output carries no
     * message text or names. iconTitle and lastMsgUuid are wrapped in single quotes, and a null
     * value prints as null, for example id=null for a session never stored.
     */
    @Override
    public String toString() {
        return "IMSession{" +
                "id=" + id +
                ", groupID=" + groupID +
                ", lastMsgCreateTime=" + lastMsgCreateTime +
                ", lastMsgID=" + lastMsgID +
                ", lastMsgSeq=" + lastMsgSeq +
                ", sessionId=" + sessionId +
                ", sessionType=" + sessionType +
                ", userIDBigger=" + userIDBigger +
                ", userIDSmaller=" + userIDSmaller +
                ", lastMsgFrom=" + lastMsgFrom +
                ", lastMsgSubType=" + lastMsgSubType +
                ", lastMsgType=" + lastMsgType +
                ", lastReadMsgSeq=" + lastReadMsgSeq +
                ", sessionOnTop=" + sessionOnTop +
                ", dnd=" + dnd +
                ", iconTitle='" + iconTitle + '\'' +
                ", emojiLastSeq=" + emojiLastSeq +
                ", inviteMember=" + inviteMember +
                ", e2ee=" + e2ee +
                ", lastMsgUuid='" + lastMsgUuid + '\'' +
                ", decodeState=" + decodeState +
                ", liveChatReceiver=" + liveChatReceiver +
                ", liveChatStatus=" + liveChatStatus +
                ", liveChatVisitor=" + liveChatVisitor +
                ", allowFixMsg=" + allowFixMsg +
                ", fixMsgSize=" + fixMsgSize +
                '}';
    }

    public long getLiveChatReceiver() {
        return this.liveChatReceiver;
    }

    public void setLiveChatReceiver(long liveChatReceiver) {
        this.liveChatReceiver = liveChatReceiver;
    }

    public int getLiveChatStatus() {
        return this.liveChatStatus;
    }

    public void setLiveChatStatus(int liveChatStatus) {
        this.liveChatStatus = liveChatStatus;
    }

    public long getLiveChatVisitor() {
        return this.liveChatVisitor;
    }

    public void setLiveChatVisitor(long liveChatVisitor) {
        this.liveChatVisitor = liveChatVisitor;
    }

    public String getLiveChatUuid() {
        return this.liveChatUuid;
    }
    public void setLiveChatUuid(String liveChatUuid) {
        this.liveChatUuid = liveChatUuid;
    }

    /**
     * Returns 1 unless changed, from the initializer.
     */
    public int getAllowFixMsg() {
        return allowFixMsg;
    }

    public void setAllowFixMsg(int allowFixMsg) {
        this.allowFixMsg = allowFixMsg;
    }

    public long getFixMsgSize() {
        return fixMsgSize;
    }

    public void setFixMsgSize(long fixMsgSize) {
        this.fixMsgSize = fixMsgSize;
    }

    /**
     * Holds whatever was last set; the class does not keep it in step with fixMsgSize or
     * readFixMsgId.
     */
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

    /**
     * 0 unless set; nothing here relates it to icon or iconTitle.
     */
    public long getIconTimestamp() {
        return iconTimestamp;
    }

    public void setIconTimestamp(long iconTimestamp) {
        this.iconTimestamp = iconTimestamp;
    }
}
