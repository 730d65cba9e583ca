/*
 * Request naming one msgSeq and a list of Long ids; unlike the responses, it does not extend
 * BaseResponse.
 */
package com.cynonex.im.sdk.entity;

import java.util.List;

public class AtUserReadStatusRequestEntity {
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
