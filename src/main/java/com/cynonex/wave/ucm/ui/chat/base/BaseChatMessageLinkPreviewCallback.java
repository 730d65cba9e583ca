/*
 * Supplies a do-nothing OnChatMessageLinkPreviewCallback for HistoryMsg.MessageItem, usable as is
 * or subclassed to override only onSuccessPreloadLink.
 */
package com.cynonex.wave.ucm.ui.chat.base;

import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatMessageLinkPreviewCallback;

public class BaseChatMessageLinkPreviewCallback implements OnChatMessageLinkPreviewCallback<HistoryMsg.MessageItem> {
    @Override
    public void onSuccessPreloadLink(HistoryMsg.MessageItem data) {

    }
}
