/*
 * Callback for an image click that passes the history message item together with its file message
 * entity and its reply body entity.
 */
package com.cynonex.chat.listener;

import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.ReplyBodyEntity;

public interface OnImageClickListener {
    void onImageClick(HistoryMsg.MessageItem messageItem, FileMessageEntity fileMessageEntity, ReplyBodyEntity replyBodyEntity);
}
