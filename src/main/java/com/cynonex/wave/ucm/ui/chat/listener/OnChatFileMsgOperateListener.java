/*
 * Fixes OnChatFileOperateListener's type parameter to HistoryMsg.MessageItem and declares nothing
 * more.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import com.cynonex.im.sdk.entity.HistoryMsg;

public interface OnChatFileMsgOperateListener extends
        OnChatFileOperateListener<HistoryMsg.MessageItem> {
}
