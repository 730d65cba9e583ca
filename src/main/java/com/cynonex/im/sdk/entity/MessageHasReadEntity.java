package com.cynonex.im.sdk.entity;

import java.util.List;

public class MessageHasReadEntity extends BaseResponse {
    private List<MessageHasReadMsg> msg;

    public List<MessageHasReadMsg> getMsg() {
        return msg;
    }

    public void setMsg(List<MessageHasReadMsg> msg) {
        this.msg = msg;
    }

    public static class MessageHasReadMsg {
        private long msgSeq;
        private List<Long> userIds;

        public long getMsgSeq() {
            return msgSeq;
        }

        public void setMsgSeq(long msgSeq) {
            this.msgSeq = msgSeq;
        }

        public List<Long> getUserIds() {
            return userIds;
        }

        public void setUserIds(List<Long> userIds) {
            this.userIds = userIds;
        }
    }
}
