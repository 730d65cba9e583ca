package com.cynonex.im.sdk.entity;

import java.util.List;

public class FixMsgResult extends BaseResponse {
    private List<FixMsgItem> msg;

    public List<FixMsgItem> getMsg() {
        return msg;
    }

    public void setMsg(List<FixMsgItem> msg) {
        this.msg = msg;
    }

    public static class FixMsgItem extends HistoryMsg.MessageItem {
        private long fixMsgId;
        private long userId;
        private String userName;
        private long msgTime;
        private String collapseUserName;

        public long getFixMsgId() {
            return fixMsgId;
        }

        public void setFixMsgId(long fixMsgId) {
            this.fixMsgId = fixMsgId;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public long getMsgTime() {
            return msgTime;
        }

        public void setMsgTime(long msgTime) {
            this.msgTime = msgTime;
        }

        public String getCollapseUserName() {
            return collapseUserName;
        }

        public void setCollapseUserName(String collapseUserName) {
            this.collapseUserName = collapseUserName;
        }
    }
}
