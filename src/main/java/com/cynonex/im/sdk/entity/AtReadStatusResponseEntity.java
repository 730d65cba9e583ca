/*
 * Response listing ReadStatusMsg entries, each holding one message sequence number with the ids in
 * readList and in unreadList.
 */
package com.cynonex.im.sdk.entity;

import java.util.List;

public class AtReadStatusResponseEntity extends BaseResponse {
    private List<ReadStatusMsg> msg;

    public List<ReadStatusMsg> getMsg() {
        return msg;
    }

    public void setMsg(List<ReadStatusMsg> msg) {
        this.msg = msg;
    }

    public static class ReadStatusMsg {
        private long msgSeq;
        /**
         * The two lists are set independently: nothing here stops an id from appearing in both or
         * in neither, and either list may be null.
         */
        private List<Long> readList;
        private List<Long> unreadList;

        public long getMsgSeq() {
            return msgSeq;
        }

        public void setMsgSeq(long msgSeq) {
            this.msgSeq = msgSeq;
        }

        public List<Long> getReadList() {
            return readList;
        }

        public void setReadList(List<Long> readList) {
            this.readList = readList;
        }

        public List<Long> getUnreadList() {
            return unreadList;
        }

        public void setUnreadList(List<Long> unreadList) {
            this.unreadList = unreadList;
        }
    }
}
