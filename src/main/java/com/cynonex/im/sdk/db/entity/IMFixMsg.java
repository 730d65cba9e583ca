/*
 * Mutable record of a pinned message, with a full constructor, a no-arg constructor and an
 * unchecked getter and setter for each of its twelve fields. The pairs userId and userName, and
 * msgBody and blockMsgBody, are each set independently. Nothing here derives one value of a pair
 * from the other or keeps the two in step.
 */
package com.cynonex.im.sdk.db.entity;

/**
 * A pinned (fixed) message of a session.
 */
public class IMFixMsg {
    /**
     * Boxed, so it can be null, as it is after the no-arg constructor; the other numeric fields
     * default to 0.
     */
    private Long id;
    private long sessionId;
    private long fixMsgId;
    private long msgSeq;
    private int msgType;
    /**
     * Held as a String, unlike the numeric ids around it, so compare it with equals rather than
     * ==.
     */
    private String userId;
    private String userName;
    private long msgTime;
    private String from;
    private String name;
    private String msgBody;
    private String blockMsgBody;

    /**
     * Copies each argument straight into the field of the same name. sessionId, fixMsgId and
     * msgSeq are adjacent long parameters, and msgTime is also long, so a swap among them compiles
     * without error.
     */
    public IMFixMsg(Long id, long sessionId, long fixMsgId, long msgSeq, int msgType, String userId, String userName, long msgTime, String from, String name, String msgBody, String blockMsgBody) {
        this.id = id;
        this.sessionId = sessionId;
        this.fixMsgId = fixMsgId;
        this.msgSeq = msgSeq;
        this.msgType = msgType;
        this.userId = userId;
        this.userName = userName;
        this.msgTime = msgTime;
        this.from = from;
        this.name = name;
        this.msgBody = msgBody;
        this.blockMsgBody = blockMsgBody;
    }

    public IMFixMsg() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getFixMsgId() {
        return this.fixMsgId;
    }

    public void setFixMsgId(long fixMsgId) {
        this.fixMsgId = fixMsgId;
    }

    public long getMsgSeq() {
        return this.msgSeq;
    }

    public void setMsgSeq(long msgSeq) {
        this.msgSeq = msgSeq;
    }

    public int getMsgType() {
        return this.msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getMsgTime() {
        return this.msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getFrom() {
        return this.from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsgBody() {
        return this.msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public String getBlockMsgBody() {
        return this.blockMsgBody;
    }

    public void setBlockMsgBody(String blockMsgBody) {
        this.blockMsgBody = blockMsgBody;
    }
}
