/*
 * Holds a reply with action, type, errorCode, tid, errorInfo, a live-chat finished flag and a list
 * of per-session entries. Its collection getters never return null: getSessionList and
 * SessionLastList.getIconTitle hand back a fresh empty list when the field is null. That list is
 * not stored, so anything added to it is lost. isFinishedLiveChat reads the int flag as a boolean.
 */
package com.cynonex.im.sdk.entity;

import java.util.ArrayList;
import java.util.List;

public class SessionLasSeq {
    private String action;
    private String type;
    private int errorCode;
    private long tid;
    private String errorInfo;
    /**
     * Kept as an int so the raw value survives; isFinishedLiveChat narrows it to a boolean.
     */
    private int hasFinishedLiveChat;

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public long getTid() {
        return tid;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getErrorInfo() {
        return errorInfo == null ? "" : errorInfo;
    }

    public int getHasFinishedLiveChat() {
        return hasFinishedLiveChat;
    }

    public void setHasFinishedLiveChat(int hasFinishedLiveChat) {
        this.hasFinishedLiveChat = hasFinishedLiveChat;
    }

    public boolean isFinishedLiveChat() {
        // Only exactly 1 counts as finished: 0, 2 and -1 all give false.
        return hasFinishedLiveChat == 1;
    }

    /**
     * Stays null until setSessionList runs; the getter hides that null from callers.
     */
    private List<SessionLastList> sessionList;

    public void setSessionList(List<SessionLastList> sessionList) {
        this.sessionList = sessionList;
    }

    public List<SessionLastList> getSessionList() {
        // The new ArrayList is not assigned back, so getSessionList().add(x) on an unset field
        // discards x; call setSessionList to keep elements. Once a list is set, the stored list
        // itself is returned and changes to it persist.
        return sessionList == null ? new ArrayList<>() : sessionList;
    }

    /**
     * Static nested class, so instances are created without an outer SessionLasSeq.
     */
    public static class SessionLastList {

        private long sessionId;
        private long lastMsgSeq;
        private int hideSession;
        private int sessionOnTop;
        private int dnd;
        /**
         * Integer elements, while SessionInfo.SessionList uses Long for a field of the same name.
         */
        private List<Integer> iconTitle;
        private int memberNum;
        private long beginSeq;
        private int pollStat;
        private int questionnaireStat;
        private long readFixMsgId;
        private String status;

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }

        public long getSessionId() {
            return sessionId;
        }

        public void setLastMsgSeq(long lastMsgSeq) {
            this.lastMsgSeq = lastMsgSeq;
        }

        public long getLastMsgSeq() {
            return lastMsgSeq;
        }

        public int getHideSession() {
            return hideSession;
        }

        public void setHideSession(int hideSession) {
            this.hideSession = hideSession;
        }

        public int getSessionOnTop() {
            return sessionOnTop;
        }

        public void setSessionOnTop(int sessionOnTop) {
            this.sessionOnTop = sessionOnTop;
        }

        public int getDnd() {
            return dnd;
        }

        public void setDnd(int dnd) {
            this.dnd = dnd;
        }

        public List<Integer> getIconTitle() {
            // The same rule as getSessionList applies: additions to the empty list returned for a
            // null field are lost.
            return iconTitle == null ? new ArrayList<>() : iconTitle;
        }

        public void setIconTitle(List<Integer> iconTitle) {
            this.iconTitle = iconTitle;
        }

        public int getMemberNum() {
            return memberNum;
        }

        public void setMemberNum(int memberNum) {
            this.memberNum = memberNum;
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

        public long getReadFixMsgId() {
            return readFixMsgId;
        }

        public void setReadFixMsgId(long readFixMsgId) {
            this.readFixMsgId = readFixMsgId;
        }

        public String getStatus() {
            // Returns "" for null, but toString prints the raw field, so an unset status reads as
            // null there.
            return status == null ? "" : status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public String toString() {
            // Covers only this entry; the outer class has no toString of its own, so printing a
            // SessionLasSeq falls back to Object.toString.
            return "SessionLastList{" +
                    "sessionId=" + sessionId +
                    ", lastMsgSeq=" + lastMsgSeq +
                    ", hideSession=" + hideSession +
                    ", sessionOnTop=" + sessionOnTop +
                    ", dnd=" + dnd +
                    ", iconTitle=" + iconTitle +
                    ", memberNum=" + memberNum +
                    ", beginSeq=" + beginSeq +
                    ", pollStat=" + pollStat +
                    ", questionnaireStat=" + questionnaireStat +
                    ", readFixMsgId=" + readFixMsgId +
                    ", status='" + status + '\'' +
                    '}';
        }
    }
}
