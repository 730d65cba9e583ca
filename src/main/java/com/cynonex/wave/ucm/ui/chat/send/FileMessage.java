/*
 * Describes a file to send, adding a file path, an original display name, a re-upload flag and an
 * index to the shared Message fields. Instances come from newFileMessage() and the chained
 * Builder. FileMessageTask reads them to choose between reporting a new upload and a resend.
 */
package com.cynonex.wave.ucm.ui.chat.send;

public class FileMessage extends Message {
    /**
     * When true, FileMessageTask reports a resend carrying the tid and index instead of creating a
     * new history item.
     */
    boolean isReUpload;

    String filePath;
    String orgFileName;

    /**
     * Read only for re-uploads, where FileMessageTask copies it into Result.index.
     */
    int index;

    public FileMessage(Builder builder) {
        super(builder);
        isReUpload = builder.isReUpload;
        filePath = builder.filePath;
        orgFileName = builder.orgFileName;
        index = builder.index;
    }

    public boolean isReUpload() {
        return isReUpload;
    }

    public String getFilePath() {
        // Never returns null; an unset path becomes "", which checkFile rejects.
        return filePath == null ? "" : filePath;
    }

    public String getOrgFileName() {
        // Never returns null; "" makes FileMessageTask fall back to the file's own name.
        return orgFileName == null ? "" : orgFileName;
    }

    public int getIndex() {
        return index;
    }

    public static Builder newFileMessage() {
        return new Builder();
    }

    /**
     * The overrides below redeclare the parent setters with this Builder as the return type. That
     * way a chain such as setSessionId(...).setFilePath(...).build() still compiles after a parent
     * setter is called.
     */
    public static class Builder extends Message.Builder {
        private boolean isReUpload;

        private String filePath;
        private String orgFileName;

        private int index;

        public Builder setReUpload(boolean reUpload) {
            isReUpload = reUpload;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setOrgFileName(String orgFileName) {
            this.orgFileName = orgFileName;
            return this;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        @Override
        public Builder setAccount(int account) {
            super.setAccount(account);
            return this;
        }

        @Override
        public Builder setMsgType(int msgType) {
            super.setMsgType(msgType);
            return this;
        }

        @Override
        public Builder setSessionId(long sessionId) {
            super.setSessionId(sessionId);
            return this;
        }

        @Override
        public Builder setAccountUser(boolean accountUser) {
            super.setAccountUser(accountUser);
            return this;
        }

        @Override
        public Builder setE2eeChat(boolean e2eeChat) {
            super.setE2eeChat(e2eeChat);
            return this;
        }

        @Override
        public Builder setE2eeUuid(String e2eeUuid) {
            super.setE2eeUuid(e2eeUuid);
            return this;
        }

        @Override
        public Builder setE2eeBundle(String e2eeBundle) {
            super.setE2eeBundle(e2eeBundle);
            return this;
        }

        @Override
        public Builder setOnMessageResultCallback(MessageTask.OnMessageResultCallback resultCallback) {
            super.setOnMessageResultCallback(resultCallback);
            return this;
        }

        @Override
        public Builder setOnMessageFailedCallback(MessageTask.OnMessageFailedCallback failedCallback) {
            super.setOnMessageFailedCallback(failedCallback);
            return this;
        }

        public FileMessage build() {
            return new FileMessage(this);
        }
    }
}
