package com.cynonex.im.sdk.entity;

import java.util.List;

public class UnreadStatus extends BaseResponse {
    private List<UnreadList> unreadList;

    public List<UnreadList> getUnreadList() {
        return unreadList;
    }

    public void setUnreadList(List<UnreadList> unreadList) {
        this.unreadList = unreadList;
    }

    public static class UnreadList {
        private long sessionId;
        private long unreadCount;
        private long lastReadSeq;
        private long atMsgSeq;
        private int atType;
        private long callMsgSeq;

        public long getUnreadAtSeq() {
            return atMsgSeq;
        }

        public int getUnreadAtType() {
            return atType;
        }

        private int dnd;

        public int getDND() {
            return dnd;
        }

        public long getSessionId() {
            return sessionId;
        }

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }

        public long getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(long unreadCount) {
            this.unreadCount = unreadCount;
        }

        public long getLastReadSeq() {
            return lastReadSeq;
        }

        public void setLastReadSeq(long lastReadSeq) {
            this.lastReadSeq = lastReadSeq;
        }

        public long getAtMsgSeq() {
            return atMsgSeq;
        }

        public void setAtMsgSeq(long atMsgSeq) {
            this.atMsgSeq = atMsgSeq;
        }

        public int getAtType() {
            return atType;
        }

        public void setAtType(int atType) {
            this.atType = atType;
        }

        public long getCallMsgSeq() {
            return callMsgSeq;
        }

        public void setCallMsgSeq(long callMsgSeq) {
            this.callMsgSeq = callMsgSeq;
        }
    }
}
