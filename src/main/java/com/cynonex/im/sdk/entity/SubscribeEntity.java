package com.cynonex.im.sdk.entity;

public class SubscribeEntity extends BaseResponse {
    private long fromSessionId;
    private String fromSessionName;

    public long getFromSessionId() {
        return fromSessionId;
    }

    public void setFromSessionId(long fromSessionId) {
        this.fromSessionId = fromSessionId;
    }

    public String getFromSessionName() {
        return fromSessionName;
    }

    public void setFromSessionName(String fromSessionName) {
        this.fromSessionName = fromSessionName;
    }
}
