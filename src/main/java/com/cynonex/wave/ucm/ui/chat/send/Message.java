/*
 * Base data for an outgoing chat message: account, message type, session, account-user and
 * end-to-end flags, e2ee UUID and bundle, plus result and failure callbacks. Values are set on the
 * nested Builder and copied once by the constructor, and subclasses pass their own builders
 * through super. Result and FailedMsg are the objects tasks hand back through those callbacks.
 */
package com.cynonex.wave.ucm.ui.chat.send;

import com.cynonex.im.sdk.entity.HistoryMsg;

public class Message {
    /**
     * Unset fields keep Java defaults: 0 for account, type and session, false for flags, and null
     * for strings and callbacks. A session id left at 0 makes checkRequireParameter throw.
     */
    public static class Builder {
        private int account;
        private int msgType;
        private long sessionId;
        private boolean isAccountUser;
        private boolean isE2eeChat;
        private String e2eeUuid;
        private String e2eeBundle;

        private MessageTask.OnMessageResultCallback onMessageResultCallback;
        private MessageTask.OnMessageFailedCallback onMessageFailedCallback;

        public Builder setAccount(int account) {
            this.account = account;
            return this;
        }

        public Builder setMsgType(int msgType) {
            this.msgType = msgType;
            return this;
        }

        public Builder setSessionId(long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setAccountUser(boolean accountUser) {
            isAccountUser = accountUser;
            return this;
        }

        public Builder setE2eeChat(boolean e2eeChat) {
            isE2eeChat = e2eeChat;
            return this;
        }

        public Builder setE2eeUuid(String e2eeUuid) {
            this.e2eeUuid = e2eeUuid;
            return this;
        }

        public Builder setE2eeBundle(String e2eeBundle) {
            this.e2eeBundle = e2eeBundle;
            return this;
        }

        public Builder setOnMessageResultCallback(MessageTask.OnMessageResultCallback resultCallback) {
            onMessageResultCallback = resultCallback;
            return this;
        }

        public Builder setOnMessageFailedCallback(MessageTask.OnMessageFailedCallback failedCallback) {
            onMessageFailedCallback = failedCallback;
            return this;
        }
    }

    /**
     * Error code passed through the failed callback when an e2ee chat has no UUID.
     */
    public static final int ERROR_101 = 101;

    int account;
    int msgType;
    long sessionId;
    boolean isAccountUser;
    boolean isE2eeChat;
    String e2eeUuid;
    String e2eeBundle;

    MessageTask.OnMessageResultCallback onMessageResultCallback;
    MessageTask.OnMessageFailedCallback onMessageFailedCallback;

    /**
     * Reads the builder's private fields directly, which nesting allows; later changes to the
     * builder do not reach this message.
     */
    public Message(Builder builder) {
        account = builder.account;
        msgType = builder.msgType;
        sessionId = builder.sessionId;
        isAccountUser = builder.isAccountUser;
        isE2eeChat = builder.isE2eeChat;
        e2eeUuid = builder.e2eeUuid;
        e2eeBundle = builder.e2eeBundle;
        onMessageResultCallback = builder.onMessageResultCallback;
        onMessageFailedCallback = builder.onMessageFailedCallback;
    }

    public int getAccount() {
        return account;
    }

    public int getMsgType() {
        return msgType;
    }

    public long getSessionId() {
        return sessionId;
    }

    public boolean isAccountUser() {
        return isAccountUser;
    }

    public boolean isE2eeChat() {
        return isE2eeChat;
    }

    public String getE2eeUuid() {
        // Returns "" instead of null, so a TextUtils.isEmpty check covers both unset and empty
        // values.
        return e2eeUuid == null ? "" : e2eeUuid;
    }

    public String getE2eeBundle() {
        return e2eeBundle == null ? "" : e2eeBundle;
    }

    public MessageTask.OnMessageResultCallback getOnMessageResultCallback() {
        return onMessageResultCallback;
    }

    public MessageTask.OnMessageFailedCallback getOnMessageFailedCallback() {
        return onMessageFailedCallback;
    }

    /**
     * Fields are package-private and set directly by tasks in this package. FileMessageTask sets
     * isResend plus either tid and index or newMessage, and leaves the others at their defaults.
     */
    public static class Result {
        boolean isResend;

        HistoryMsg.MessageItem newMessage;

        long tid;

        boolean isReplyMsg;

        int index;

        public boolean isResend() {
            return isResend;
        }

        public HistoryMsg.MessageItem getNewMessage() {
            return newMessage;
        }

        public long getTid() {
            return tid;
        }

        public boolean isReplyMsg() {
            return isReplyMsg;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Carries an error code such as ERROR_101 and a text; getErrorMsg returns "" when no text was
     * set.
     */
    public static class FailedMsg {
        int errorCode;
        String errorMsg;

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg == null ? "" : errorMsg;
        }
    }

}
