/*
 * Rewrites a list of history messages in place so that operation messages take effect on the
 * messages they refer to. updateSpecialHistory walks the list once, and each operation item calls
 * a helper that scans the same list for its target by session id and message sequence. A target
 * can be marked deleted, have its newest emoji-reply sequence raised, or take an edited body.
 */
package com.cynonex.wave.ucm.common;

import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.entity.HistoryMsg;

import java.util.List;

public class ReceiveMsgUtil {

    private static final String TAG = "ReceiveMsgUtil";
    /**
     * Marks only the first item matching the session and sequence; a missing target is ignored.
     */
    private static void updateDeleteMsg(List<HistoryMsg.MessageItem> msgItems, long sessionId, long delMsgSeq) {
        for (HistoryMsg.MessageItem item : msgItems) {
            if (delMsgSeq == item.getMsgSeq() && item.getSessionId() == sessionId) {
                item.setDeleted(1);
                break;
            }
        }
    }

    private static void updateEmojiReplyMsg(
            List<HistoryMsg.MessageItem> msgItems, long sessionId, long imMsgSeq, long rusultSeq) {
        for (HistoryMsg.MessageItem item : msgItems) {
            if (imMsgSeq == item.getMsgSeq() && item.getSessionId() == sessionId) {
                // Only a higher sequence is kept, so replies seen out of order cannot lower the
                // stored latest reply.
                if (item.getEmojiLastSeq() < rusultSeq) {
                    item.setEmojiLastSeq(rusultSeq);
                }
                break;
            }
        }
    }



    /**
     * The original item takes the edit's body, block body and URL brief, and its edit sequence
     * then points to the edit message rather than being cleared.
     */
    private static void updateEditMsg(List<HistoryMsg.MessageItem> msgItems, HistoryMsg.MessageItem emImMsg) {
        for (HistoryMsg.MessageItem oldItem : msgItems) {
            if (emImMsg.getEditMsgSeq() == oldItem.getMsgSeq()
                    && emImMsg.getSessionId() == oldItem.getSessionId()) {
                oldItem.setEdit(1);
                oldItem.setEditMsgSeq(emImMsg.getMsgSeq());
                oldItem.setMsgBody(emImMsg.getMsgBody());
                oldItem.setBlockMsgBody(emImMsg.getBlockMsgBody());
                oldItem.setUrlBrief(emImMsg.getUrlBrief());
                break;
            }
        }
    }

    public static void updateSpecialHistory(List<HistoryMsg.MessageItem> msgItems) {
        long start = System.currentTimeMillis();
        // Walking from the end means operation items placed after their target are handled first.
        // A target's emojiLastSeq is therefore final by the time the target itself is visited and
        // its emoji body is filled in. Each operation rescans the whole list, so cost can grow
        // with the square of its size.
        for (int i = msgItems.size() - 1; i >= 0; i--) {
            HistoryMsg.MessageItem item = msgItems.get(i);
            int type = item.getMsgType();
            int subType = item.getMsgSubType();
            // type 4 is a message operation; sub types 7 delete, 8 edit, 9/10 emoji reply
            if (type == 4
                    && subType == 7) {
                long delMsgSeq = item.getRelMsgSeq();
                long sessionId = item.getSessionId();
                updateDeleteMsg(msgItems, sessionId, delMsgSeq);
            }
            if (type == 4
                    && (subType == 9
                    || subType == 10)) {
                long imMsgSeq = item.getRelMsgSeq();
                long resultSeq = item.getMsgSeq();
                long sessionId = item.getSessionId();
                updateEmojiReplyMsg(msgItems, sessionId, imMsgSeq, resultSeq);
            }
            if (type == 4
                    && subType == 8) {
                updateEditMsg(msgItems, item);
            }
            if (type != 4 && item.getEmojiLastSeq() > 0) {
                // A probe carrying only the session id and sequence is matched through contains
                // and indexOf, which use MessageItem.equals.
                HistoryMsg.MessageItem tempItem = new HistoryMsg.MessageItem();
                tempItem.setSessionId(item.getSessionId());
                tempItem.setMsgSeq(item.getEmojiLastSeq());
                if (msgItems.contains(tempItem)) {
                    HistoryMsg.MessageItem emojiItem = msgItems.get(msgItems.indexOf(tempItem));
                    item.setEmojiBody(emojiItem.getMsgBody());
                }
            }
        }
        long end = System.currentTimeMillis();
        IMLog.d(TAG, "updateSpecialHistory cost :" + (end - start));
    }
}
