/*
 * Plain mutable record of one chat file, with fourteen private fields, a constructor that fills
 * all of them, a no-arg constructor, and a getter and setter per field. No method checks or
 * converts its input, so any value a caller sets is stored and returned as is, including a null
 * string or a negative size. Nothing here keeps the fields in step with each other, so whoever
 * writes downloadStatus, downLoadLocation or filePath must keep them consistent.
 */
package com.cynonex.im.sdk.db.entity;

/**
 * A chat file with its local path and transfer state.
 */
public class IMFile {
    /**
     * The only boxed field, so only it can be null; after the no-arg constructor it is null, while
     * every primitive field starts at 0.
     */
    private Long id;
    private long fileId;
    private long tid;
    private long fileMessageTid;
    private long sessionId;
    private long msgSeq;
    private String fileName;
    private String filePath;
    private String md5;
    private long size;
    private int senderId;
    private String downLoadTag;
    /**
     * A bare int with no allowed values enforced here; 0 is what the no-arg constructor leaves.
     */
    private int downloadStatus;
    private long downLoadLocation;

    /**
     * Assigns the arguments to fields in declared order. fileId, tid, fileMessageTid, sessionId,
     * msgSeq, size and downLoadLocation are all long, so passing two of them in swapped positions
     * still compiles and silently stores the wrong values.
     */
    public IMFile(Long id, long fileId, long tid, long fileMessageTid, long sessionId, long msgSeq, String fileName, String filePath, String md5, long size, int senderId, String downLoadTag, int downloadStatus, long downLoadLocation) {
        this.id = id;
        this.fileId = fileId;
        this.tid = tid;
        this.fileMessageTid = fileMessageTid;
        this.sessionId = sessionId;
        this.msgSeq = msgSeq;
        this.fileName = fileName;
        this.filePath = filePath;
        this.md5 = md5;
        this.size = size;
        this.senderId = senderId;
        this.downLoadTag = downLoadTag;
        this.downloadStatus = downloadStatus;
        this.downLoadLocation = downLoadLocation;
    }

    public IMFile() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getFileId() {
        return this.fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getTid() {
        return this.tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public long getFileMessageTid() {
        return this.fileMessageTid;
    }

    public void setFileMessageTid(long fileMessageTid) {
        this.fileMessageTid = fileMessageTid;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getMsgSeq() {
        return this.msgSeq;
    }

    public void setMsgSeq(long msgSeq) {
        this.msgSeq = msgSeq;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getSenderId() {
        return this.senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getDownLoadTag() {
        return this.downLoadTag;
    }

    public void setDownLoadTag(String downLoadTag) {
        this.downLoadTag = downLoadTag;
    }

    public int getDownloadStatus() {
        return this.downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getDownLoadLocation() {
        return this.downLoadLocation;
    }

    public void setDownLoadLocation(long downLoadLocation) {
        this.downLoadLocation = downLoadLocation;
    }
}
