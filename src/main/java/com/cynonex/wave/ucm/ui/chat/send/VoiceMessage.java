/*
 * Holds the input for sending a voice message: the recorded file path, a re-upload flag and an
 * index, on top of the common Message fields. Instances are created from the nested Builder, whose
 * overridden setters return the voice subtype, so a chain can mix common and voice setters and
 * still end in build().
 */
package com.cynonex.wave.ucm.ui.chat.send;

public class VoiceMessage extends Message {

    /**
     * When true, VoiceMessageTask reports the send as a resend carrying a tid and this index,
     * instead of creating a new message item.
     */
    boolean isReUpload;
    String filePath;

    /**
     * Read only on a re-upload, where it is copied into the result so the existing entry can be
     * located.
     */
    int index;

    public VoiceMessage(Builder builder) {
        super(builder);
        this.isReUpload = builder.isReUpload;
        this.filePath = builder.filePath;
        this.index = builder.index;
    }


    public static VoiceMessage.Builder newVoiceMessage() {
        return new VoiceMessage.Builder();
    }

    public boolean isReUpload() {
        return isReUpload;
    }

    public String getFilePath() {
        // A null path is returned as an empty string, so code that builds a File from it never
        // receives null.
        return filePath == null ? "" : filePath;
    }

    public int getIndex() {
        return index;
    }

    public static class Builder extends Message.Builder {
        private boolean isReUpload;
        private String filePath;

        private int index;

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        /**
         * Each override only narrows the return type to this Builder; Message.Builder stores the
         * value itself.
         */
        @Override
        public Builder setAccount(int userAccount) {
            super.setAccount(userAccount);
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
        public Builder setAccountUser(boolean isAccountUser) {
            super.setAccountUser(isAccountUser);
            return this;
        }

        @Override
        public Builder setE2eeChat(boolean isE2eeChat) {
            super.setE2eeChat(isE2eeChat);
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
        public Builder setOnMessageResultCallback(MessageTask.OnMessageResultCallback l) {
            super.setOnMessageResultCallback(l);
            return this;
        }

        @Override
        public Builder setOnMessageFailedCallback(MessageTask.OnMessageFailedCallback l) {
            super.setOnMessageFailedCallback(l);
            return this;
        }

        public Builder setReUpload(boolean reUpload) {
            isReUpload = reUpload;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public VoiceMessage build() {
            return new VoiceMessage(this);
        }

    }
}
