/*
 * Vote callback passing an int operate code, the message item and a VoteEntity.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.VoteEntity;

public interface OnChatVoteClickListener {

    void onChatVote(int operateCode, HistoryMsg.MessageItem item, VoteEntity voteEntity);
}
