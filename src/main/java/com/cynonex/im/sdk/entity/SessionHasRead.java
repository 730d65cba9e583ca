package com.cynonex.im.sdk.entity;

public class SessionHasRead extends BaseResponse {
    private long lastReadSeq;

    public long getLastReadSeq() {
        return lastReadSeq;
    }

    public void setLastReadSeq(long lastReadSeq) {
        this.lastReadSeq = lastReadSeq;
    }
}
