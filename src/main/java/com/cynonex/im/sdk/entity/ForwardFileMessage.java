/*
 * Carries the fields of a forwarded-file message as a mutable bean: each field has a getter and a
 * setter and no other logic. String getters turn a null field into an empty string. Numeric fields
 * start at zero until set, so an unset message reads as empty text and zeros.
 */
package com.cynonex.im.sdk.entity;

public class ForwardFileMessage {

    private String action;
    private long tid;
    private int errorCode;
    private String errorInfo;
    private long time;
    private long msgId;
    private long msgSeq;
    /**
     * Unlike the other fields this one starts with a capital letter; getSessionId and setSessionId
     * are its only accessors.
     */
    private long SessionId;
    private String type;
    private long fileId;
    private String fileName;
    private long msgType;

    public long getSessionId() {
        return SessionId;
    }

    public void setSessionId(long sessionId) {
        SessionId = sessionId;
    }

    public String getAction() {
        // The setter stores null as given, so the field itself may be null, but this getter never
        // returns null; errorInfo, fileName and type follow the same rule.
        return action == null ? "":action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo==null?"":errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName==null?"":fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getMsgSeq() {
        return msgSeq;
    }

    public void setMsgSeq(long msgSeq) {
        this.msgSeq = msgSeq;
    }

    public long getMsgType() {
        return msgType;
    }

    public void setMsgType(long msgType) {
        this.msgType = msgType;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getType() {
        return type==null?"":type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
