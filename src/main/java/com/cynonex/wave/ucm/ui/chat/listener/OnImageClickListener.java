/*
 * Callback fired with the tapped image message item, together with its file entity and its reply
 * body entity.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.ReplyBodyEntity;

public interface OnImageClickListener {
    void onImageClick(HistoryMsg.MessageItem item,
                      FileMessageEntity fileMessageEntity,
                      ReplyBodyEntity replyBodyEntity);
}
