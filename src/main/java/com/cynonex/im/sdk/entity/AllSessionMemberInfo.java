/*
 * Response carrying a list of SessionBean entries, each pairing one session id with a list of
 * member ids.
 */
package com.cynonex.im.sdk.entity;

import java.util.List;

public class AllSessionMemberInfo extends BaseResponse {
    private List<SessionBean> sessionList;

    public List<SessionBean> getSessionList() {
        return sessionList;
    }

    public void setSessionList(List<SessionBean> sessionList) {
        this.sessionList = sessionList;
    }

    public static class SessionBean {
        private long sessionId;
        /**
         * Member ids are boxed Long values, so the list may hold nulls, and unboxing a null throws
         * NullPointerException.
         */
        private List<Long> memberList;

        public long getSessionId() {
            return sessionId;
        }

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }

        public List<Long> getMemberList() {
            return memberList;
        }

        public void setMemberList(List<Long> memberList) {
            this.memberList = memberList;
        }
    }
}
