/*
 * Paged response holding one page of FileBean records plus pageIndex and pageTotal. Nothing
 * relates the two numbers or checks that the index is in range, so a caller paging through results
 * must compare them itself; both read 0 when unset. Each FileBean is a mutable record of fourteen
 * fields, with a getter and setter for each and no logic.
 */
package com.cynonex.im.sdk.entity;

import java.io.Serializable;
import java.util.List;

public class FileListEntity extends BaseResponse {
    /**
     * Returned by reference, so changes made to the list obtained from the getter affect this
     * response.
     */
    private List<FileBean> fileList;
    private int pageIndex;
    private int pageTotal;

    public List<FileBean> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileBean> fileList) {
        this.fileList = fileList;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    /**
     * Only this nested class is Serializable; the enclosing response and BaseResponse are not, so
     * a single record can go through Java serialization but the whole page cannot. No
     * serialVersionUID is declared, so the runtime derives one from the fields.
     */
    public static class FileBean implements Serializable {
        /**
         * fileId, fileSize, createTime, msgSeq, sessionId and userId are all long and default to
         * 0; nothing checks any of them.
         */
        private long fileId;
        private String fileName;
        /**
         * A bare int with no allowed values enforced here.
         */
        private int fileType;
        private long fileSize;
        private String filePath;
        private long createTime;
        private long msgSeq;
        private long sessionId;
        private long userId;
        private String userName;
        /**
         * e2ee is a bare int, separate from the boolean decryptedFile; nothing here keeps e2ee,
         * secret, uuid and decryptedFile consistent with one another.
         */
        private int e2ee;
        private String secret;
        private String uuid;
        /**
         * Primitive boolean, false until set and read through isDecryptedFile.
         */
        private boolean decryptedFile;

        public long getFileId() {
            return fileId;
        }

        public void setFileId(long fileId) {
            this.fileId = fileId;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public int getFileType() {
            return fileType;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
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

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getE2ee() {
            return e2ee;
        }

        public void setE2ee(int e2ee) {
            this.e2ee = e2ee;
        }

        public String getSecret() {
            return secret;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public boolean isDecryptedFile() {
            return decryptedFile;
        }

        public void setDecryptedFile(boolean decryptedFile) {
            this.decryptedFile = decryptedFile;
        }
    }
}
