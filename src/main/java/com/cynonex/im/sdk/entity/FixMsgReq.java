/*
 * Carries a message sequence number and a name, and getName turns an unset name into an empty
 * string.
 */
package com.cynonex.im.sdk.entity;

public class FixMsgReq {


    private long msgSeq;
    private String name;


    public long getMsgSeq() {
        return msgSeq;
    }

    public void setMsgSeq(long msgSeq) {
        this.msgSeq = msgSeq;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
