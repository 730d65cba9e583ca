/*
 * Holds the fields of a message being replied to: sequence number, type, body, file path and small
 * image URL. Every String getter returns "" instead of null. TextMessageBody copies the body and
 * sequence number from this object into its own reply fields.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

public class RepliedBody {

    private long MsgSeq;
    private long msgType;
    private String msgBody;
    private String filePath;
    private String smallImgUrl;

    public long getMsgSeq() {
        return MsgSeq;
    }

    public void setMsgSeq(long msgSeq) {
        MsgSeq = msgSeq;
    }

    public long getMsgType() {
        return msgType;
    }

    public void setMsgType(long msgType) {
        this.msgType = msgType;
    }

    public String getMsgBody() {
        return msgBody == null ? "" : msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public String getFilePath() {
        return filePath == null ? "" : filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSmallImgUrl() {
        return smallImgUrl == null ? "" : smallImgUrl;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        this.smallImgUrl = smallImgUrl;
    }
}
