/*
 * Holds data about an image and the message it belongs to: a path or URL, a web path, a file name,
 * a file id, the message sequence and tid, a reply sequence, an MD5 string and a session id. Every
 * field but sessionId is public and can be read directly. Only the getters turn a null String into
 * "".
 */
package com.cynonex.im.sdk.entity;

public class ImageClickEntity {
    public String imagePathOrUrl;
    public String imgWebPath;
    public String itemFileName;
    public long   fileId;
    public long   msgSeq;
    public long   msgTid;
    public long   replySeq;
    public String md5;
    /**
     * The only private field, reachable only through getSessionId and setSessionId.
     */
    private long sessionId;

    /**
     * Reading the public field directly skips this null check and can yield null.
     */
    public String getImagePathOrUrl() {
        return imagePathOrUrl == null ? "" : imagePathOrUrl;
    }

    public void setImagePathOrUrl(String imagePathOrUrl) {
        this.imagePathOrUrl = imagePathOrUrl;
    }

    public String getImgWebPath() {
        return imgWebPath == null ? "" : imgWebPath;
    }

    public void setImgWebPath(String imgWebPath) {
        this.imgWebPath = imgWebPath;
    }

    public String getItemFileName() {
        return itemFileName == null ? "" : itemFileName;
    }

    public void setItemFileName(String itemFileName) {
        this.itemFileName = itemFileName;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getMsgSeq() {
        return msgSeq;
    }

    public void setMsgSeq(long msgSeq) {
        this.msgSeq = msgSeq;
    }

    public long getMsgTid() {
        return msgTid;
    }

    public void setMsgTid(long msgTid) {
        this.msgTid = msgTid;
    }

    public long getReplySeq() {
        return replySeq;
    }

    public void setReplySeq(long replySeq) {
        this.replySeq = replySeq;
    }

    public String getMd5() {
        return md5 == null ? "" : md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
