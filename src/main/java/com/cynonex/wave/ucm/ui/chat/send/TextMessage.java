/*
 * Text message variant that adds the typed text, resend, reply and edit modes with the history
 * items they refer to, an optional block message body, and two further callbacks. It is built
 * through newTextMessage() and the chained Builder, whose values are copied into the message on
 * build(). Mode flags and their items are set independently, so callers must pair them themselves.
 */
package com.cynonex.wave.ucm.ui.chat.send;

import com.cynonex.im.sdk.entity.HistoryMsg;

public class TextMessage extends Message {
    /**
     * Kept as a CharSequence reference, so styled text set on the builder is held as given.
     */
    private CharSequence msgText;
    /**
     * Mode flags default to false; nothing prevents several from being true at once.
     */
    private boolean isResendMsg;
    private boolean isReplyMsg;
    private boolean isEditMsg;

    /**
     * Each of these stays null unless its setter was called, even when the matching flag is true.
     */
    private CharSequence editText;
    private HistoryMsg.MessageItem editMessage;
    private HistoryMsg.MessageItem resendMessage;
    private HistoryMsg.MessageItem repliedMessage;

    /**
     * getBlockMsgBody turns null into "".
     */
    private String blockMsgBody;

    /**
     * Package-private, unlike the other fields, so classes in this package can read them directly
     * as well as through the getters.
     */
    TextMessageTask.OnTextToFileCallback onTextToFileCallback;
    TextMessageTask.OnTextMessageSendCallback onTextMessageSendCallback;

    /**
     * Calls super first, so the shared Message fields are copied from the same builder before the
     * text-specific ones.
     */
    public TextMessage(Builder builder) {
        super(builder);

        blockMsgBody = builder.blockMsgBody;
        msgText = builder.msgText;
        isResendMsg = builder.isResendMsg;
        isReplyMsg = builder.isReplyMsg;
        isEditMsg = builder.isEditMsg;
        editText = builder.editText;
        editMessage = builder.editMessage;
        resendMessage = builder.resendMessage;
        repliedMessage = builder.repliedMessage;
        onTextToFileCallback = builder.onTextToFileCallback;
        onTextMessageSendCallback = builder.onTextMessageSendCallback;
    }

    /**
     * Returned as stored; it is null when setMsgText was never called.
     */
    public CharSequence getMsgText() {
        return msgText;
    }

    public boolean isReplyMsg() {
        return isReplyMsg;
    }

    public HistoryMsg.MessageItem getRepliedMessage() {
        return repliedMessage;
    }

    public HistoryMsg.MessageItem getResendMessage() {
        return resendMessage;
    }

    public TextMessageTask.OnTextToFileCallback getOnTextToFileCallback() {
        return onTextToFileCallback;
    }

    public TextMessageTask.OnTextMessageSendCallback getOnTextMessageSendCallback() {
        return onTextMessageSendCallback;
    }

    public boolean isResendMsg() {
        return isResendMsg;
    }

    public boolean isEditMsg() {
        return isEditMsg;
    }

    public CharSequence getEditText() {
        return editText;
    }

    public HistoryMsg.MessageItem getEditMessage() {
        return editMessage;
    }

    /**
     * The only getter in this class that replaces null, with "".
     */
    public String getBlockMsgBody() {
        return blockMsgBody == null ? "" : blockMsgBody;
    }

    /**
     * Returns a fresh Builder each time, so separate calls never share state.
     */
    public static Builder newTextMessage() {
        return new Builder();
    }

    /**
     * Builder for TextMessage; the overrides below return this subtype so build() stays reachable
     * after a parent setter is called.
     */
    public static class Builder extends Message.Builder {
        private CharSequence msgText;
        private boolean isResendMsg;
        private boolean isReplyMsg;
        private boolean isEditMsg;

        private CharSequence editText;
        private HistoryMsg.MessageItem editMessage;
        private HistoryMsg.MessageItem resendMessage;
        private HistoryMsg.MessageItem repliedMessage;

        private String blockMsgBody;

        private TextMessageTask.OnTextToFileCallback onTextToFileCallback;
        private TextMessageTask.OnTextMessageSendCallback onTextMessageSendCallback;

        public Builder setMsgText(CharSequence msgText) {
            this.msgText = msgText;
            return this;
        }

        public Builder setReplyMsg(boolean replyMsg) {
            isReplyMsg = replyMsg;
            return this;
        }

        public Builder setResendMsg(boolean resendMsg) {
            isResendMsg = resendMsg;
            return this;
        }

        public Builder setEditMsg(boolean editMsg) {
            isEditMsg = editMsg;
            return this;
        }

        public Builder setEditText(CharSequence editText) {
            this.editText = editText;
            return this;
        }

        public Builder setEditMessage(HistoryMsg.MessageItem editMessage) {
            this.editMessage = editMessage;
            return this;
        }

        public Builder setRepliedMessage(HistoryMsg.MessageItem repliedMessage) {
            this.repliedMessage = repliedMessage;
            return this;
        }

        public Builder setResendMessage(HistoryMsg.MessageItem resendMessage) {
            this.resendMessage = resendMessage;
            return this;
        }

        public Builder setOnTextToFileCallback(TextMessageTask.OnTextToFileCallback onTextToFileCallback) {
            this.onTextToFileCallback = onTextToFileCallback;
            return this;
        }

        public Builder setOnTextMessageSendCallback(TextMessageTask.OnTextMessageSendCallback onTextMessageSendCallback) {
            this.onTextMessageSendCallback = onTextMessageSendCallback;
            return this;
        }

        public Builder setBlockMsgBody(String blockMsgBody) {
            this.blockMsgBody = blockMsgBody;
            return this;
        }

        /**
         * Delegates to Message.Builder and returns this subtype.
         */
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

        /**
         * Each call creates a new TextMessage from the builder's current values, so one builder
         * can produce several messages.
         */
        public TextMessage build() {
            return new TextMessage(this);
        }
    }
}
