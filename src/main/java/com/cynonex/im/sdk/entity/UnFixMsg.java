/*
 * Pairs a fixMsgId with an int result, both plain values that default to 0 and are stored without
 * checks.
 */
package com.cynonex.im.sdk.entity;

public class UnFixMsg {
    private long fixMsgId;
    private int result;

    public long getFixMsgId() {
        return fixMsgId;
    }

    public void setFixMsgId(long fixMsgId) {
        this.fixMsgId = fixMsgId;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
