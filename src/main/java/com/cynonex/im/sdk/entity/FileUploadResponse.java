package com.cynonex.im.sdk.entity;

public class FileUploadResponse extends BaseResponse {
    private ImDTO im;

    public ImDTO getIm() {
        return im;
    }

    public void setIm(ImDTO im) {
        this.im = im;
    }

    public static class ImDTO {
        private int errorCode;
        private long tid;
        private long fileId;
        private String filename;
        private long msgId;
        private long msgSeq;
        private long sessionId;
        private String previewSize;
        private String size;
        private long time;

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public long getTid() {
            return tid;
        }

        public void setTid(long tid) {
            this.tid = tid;
        }

        public long getFileId() {
            return fileId;
        }

        public void setFileId(long fileId) {
            this.fileId = fileId;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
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

        public long getSessionId() {
            return sessionId;
        }

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }

        public String getPreviewSize() {
            return previewSize;
        }

        public void setPreviewSize(String previewSize) {
            this.previewSize = previewSize;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
