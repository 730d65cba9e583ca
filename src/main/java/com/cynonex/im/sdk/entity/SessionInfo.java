/*
 * Carries a reply made of action, type, tid and errorCode plus a list of session records whose
 * element type T the caller chooses. The nested SessionList is a plain record of per-session
 * values: message sequence numbers, read position, unread count, group and user identifiers and
 * names, several int flags and counters, and icon data. Setters on both types store values
 * unchanged and nothing cross-checks them. The String getters of SessionList turn null into an
 * empty string, while the outer class returns its raw fields, so getAction and getType can return
 * null.
 */
package com.cynonex.im.sdk.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * T fixes only the element type of sessionList; no bound is placed on it.
 */
public class SessionInfo<T> {
    private String action;
    /**
     * Stored as given; nothing here interprets it, so callers decide which values count as
     * success.
     */
    private int errorCode;
    private List<T> sessionList;
    private long tid;
    private String type;

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<T> getSessionList() {
        // Returns the stored reference as is, so the result may be null, and changes made through
        // it alter this object's list.
        return sessionList;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public long getTid() {
        return tid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        // Prints raw fields, so a null action shows as null, and sessionList is rendered through
        // each element's own toString.
        return "SessionInfo{" +
                "action='" + action + '\'' +
                ", errorCode=" + errorCode +
                ", sessionList=" + sessionList +
                ", tid=" + tid +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Static nested class, so instances exist without a SessionInfo; every field starts at 0 or
     * null until a setter runs.
     */
    public static class SessionList {
        /**
         * dnd, hideSession, sessionOnTop, e2ee and the other int flags are plain ints with no
         * boolean helper here, so any value, not just 0 or 1, is kept as given.
         */
        private int dnd;
        private long groupID;
        private String groupName;
        private int hideSession;
        private long lastMsgCreateTime;
        private long lastMsgFrom;
        private long lastMsgSeq;
        private int lastMsgSubType;
        private int lastMsgType;
        private long lastReadSeq;
        private long sessionId;
        private int sessionOnTop;
        private int sessionType;
        /**
         * lastMsgSeq, lastReadSeq and unreadCount are stored independently: lastMsgSeq 10 with
         * lastReadSeq 7 does not make unreadCount 3 unless a caller sets it so.
         */
        private long unreadCount;
        /**
         * userIDBigger and userIDSmaller are set separately; nothing here orders or validates the
         * pair, and the matching names are held apart in userNameBigger and userNameSmaller.
         */
        private long userIDBigger;
        private long userIDSmaller;
        /**
         * Long elements, unlike the Integer list in SessionLasSeq.SessionLastList, so copying
         * between the two needs a conversion per element.
         */
        private List<Long> iconTitle;
        private int inviteMember;
        private int e2ee;
        private String lastMsgUuid;
        private long beginSeq;
        private int pollStat;
        private int questionnaireStat;
        /**
         * The four liveChat fields are set one at a time and nothing keeps them consistent with
         * each other.
         */
        private long liveChatReceiver;
        private int liveChatStatus;
        private String liveChatUuid;
        private long liveChatVisitor;
        private int allowFixMsg;
        /**
         * fixMsgSize, lastFixMsgId and readFixMsgId are independent values; no code here keeps
         * readFixMsgId at or below lastFixMsgId.
         */
        private int fixMsgSize = 0;
        private long lastFixMsgId = 0L;
        private long readFixMsgId = 0L;
        /**
         * icon and iconTimestamp have separate setters; updating one does not touch the other.
         */
        private int icon;
        private long iconTimestamp;
        private String userNameSmaller;
        private String userNameBigger;
        /**
         * lastMsgBody and lastMsgName, like groupName and the two user names, are left out of
         * toString output.
         */
        private String lastMsgBody;
        private String lastMsgName;

        public int getDnd() {
            return dnd;
        }

        public void setDnd(int dnd) {
            this.dnd = dnd;
        }

        public long getGroupID() {
            return groupID;
        }

        public void setGroupID(long groupID) {
            this.groupID = groupID;
        }

        public String getGroupName() {
            // Null becomes "" only on read; the field keeps its null.
            return groupName == null ? "" : groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public int getHideSession() {
            return hideSession;
        }

        public void setHideSession(int hideSession) {
            this.hideSession = hideSession;
        }

        public List<Long> getIconTitle() {
            // Unlike the other null-safe getters, this one stores the list it creates, so adding
            // to the result changes this object: getIconTitle().add(5L) on a fresh instance leaves
            // iconTitle holding [5].
            if (iconTitle == null) {
                iconTitle = new ArrayList<>();
            }
            return iconTitle;
        }

        public void setIconTitle(List<Long> iconTitle) {
            // Stores the caller's reference, so later changes to that list show through
            // getIconTitle; a null stored here is replaced by a new empty list on the next read.
            this.iconTitle = iconTitle;
        }

        public String getLastMsgBody() {
            return lastMsgBody == null ? "" : lastMsgBody;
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

        public long getLastMsgFrom() {
            return lastMsgFrom;
        }

        public void setLastMsgFrom(long lastMsgFrom) {
            this.lastMsgFrom = lastMsgFrom;
        }

        public String getLastMsgName() {
            return lastMsgName == null ? "" : lastMsgName;
        }

        public void setLastMsgName(String lastMsgName) {
            this.lastMsgName = lastMsgName;
        }

        public long getLastMsgSeq() {
            return lastMsgSeq;
        }

        public void setLastMsgSeq(long lastMsgSeq) {
            this.lastMsgSeq = lastMsgSeq;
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

        public long getLastReadSeq() {
            return lastReadSeq;
        }

        public void setLastReadSeq(long lastReadSeq) {
            this.lastReadSeq = lastReadSeq;
        }

        public long getSessionId() {
            return sessionId;
        }

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }

        public int getSessionOnTop() {
            return sessionOnTop;
        }

        public void setSessionOnTop(int sessionOnTop) {
            this.sessionOnTop = sessionOnTop;
        }

        public int getSessionType() {
            return sessionType;
        }

        public void setSessionType(int sessionType) {
            this.sessionType = sessionType;
        }

        public long getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(long unreadCount) {
            this.unreadCount = unreadCount;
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

        public String getUserNameBigger() {
            return userNameBigger == null ? "" : userNameBigger;
        }

        public void setUserNameBigger(String userNameBigger) {
            this.userNameBigger = userNameBigger;
        }

        public String getUserNameSmaller() {
            return userNameSmaller == null ? "" : userNameSmaller;
        }

        public void setUserNameSmaller(String userNameSmaller) {
            this.userNameSmaller = userNameSmaller;
        }

        public int getInviteMember() {
            return inviteMember;
        }

        public void setInviteMember(int inviteMember) {
            this.inviteMember = inviteMember;
        }

        public int getE2ee() {
            return e2ee;
        }

        public void setE2ee(int e2ee) {
            this.e2ee = e2ee;
        }

        public String getLastMsgUuid() {
            // Returns "" for a null uuid, so an empty result cannot tell an unset uuid from one
            // set to an empty string.
            return lastMsgUuid == null ? "" : lastMsgUuid;
        }

        public void setLastMsgUuid(String lastMsgUuid) {
            this.lastMsgUuid = lastMsgUuid;
        }

        public long getBeginSeq() {
            return beginSeq;
        }

        public void setBeginSeq(long beginSeq) {
            this.beginSeq = beginSeq;
        }

        public int getPollStat() {
            return pollStat;
        }

        public void setPollStat(int pollStat) {
            this.pollStat = pollStat;
        }

        public int getQuestionnaireStat() {
            return questionnaireStat;
        }

        public void setQuestionnaireStat(int questionnaireStat) {
            this.questionnaireStat = questionnaireStat;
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

        public int getAllowFixMsg() {
            return allowFixMsg;
        }

        public void setAllowFixMsg(int allowFixMsg) {
            this.allowFixMsg = allowFixMsg;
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

        @Override
        public String toString() {
            // Lists fields in a fixed order and prints iconTitle raw, so a list that was never
            // read or set shows as null; a newly added field appears here only when added by hand.
            return "SessionList{" +
                    "dnd=" + dnd +
                    ", groupID=" + groupID +
                    ", hideSession=" + hideSession +
                    ", lastMsgCreateTime=" + lastMsgCreateTime +
                    ", lastMsgFrom=" + lastMsgFrom +
                    ", lastMsgSeq=" + lastMsgSeq +
                    ", lastMsgSubType=" + lastMsgSubType +
                    ", lastMsgType=" + lastMsgType +
                    ", lastReadSeq=" + lastReadSeq +
                    ", sessionId=" + sessionId +
                    ", sessionOnTop=" + sessionOnTop +
                    ", sessionType=" + sessionType +
                    ", unreadCount=" + unreadCount +
                    ", userIDBigger=" + userIDBigger +
                    ", userIDSmaller=" + userIDSmaller +
                    ", iconTitle=" + iconTitle +
                    ", inviteMember=" + inviteMember +
                    ", e2ee=" + e2ee +
                    ", lastMsgUuid='" + lastMsgUuid + '\'' +
                    ", beginSeq=" + beginSeq +
                    ", pollStat=" + pollStat +
                    ", questionnaireStat=" + questionnaireStat +
                    ", liveChatReceiver=" + liveChatReceiver +
                    ", liveChatStatus=" + liveChatStatus +
                    ", liveChatUuid='" + liveChatUuid + '\'' +
                    ", liveChatVisitor=" + liveChatVisitor +
                    ", allowFixMsg=" + allowFixMsg +
                    ", fixMsgSize=" + fixMsgSize +
                    ", lastFixMsgId=" + lastFixMsgId +
                    ", readFixMsgId=" + readFixMsgId +
                    ", icon=" + icon +
                    ", iconTimestamp=" + iconTimestamp +
                    '}';
        }
    }
}
