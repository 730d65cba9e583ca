/*
 * Response listing ConfBean entries, each pairing a session id with an int msgCount.
 */
package com.cynonex.im.sdk.entity;

import java.util.List;

public class ConfInfoEntity extends BaseResponse {
    private List<ConfBean> confList;

    public List<ConfBean> getConfList() {
        return confList;
    }

    public void setConfList(List<ConfBean> confList) {
        this.confList = confList;
    }

    public static class ConfBean {
        private long sessionId;
        /**
         * A primitive int that reads 0 when unset, so an absent count and a count of zero look the
         * same; nothing here caps or checks it.
         */
        private int msgCount;

        public long getSessionId() {
            return sessionId;
        }

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }

        public int getMsgCount() {
            return msgCount;
        }

        public void setMsgCount(int msgCount) {
            this.msgCount = msgCount;
        }
    }
}
