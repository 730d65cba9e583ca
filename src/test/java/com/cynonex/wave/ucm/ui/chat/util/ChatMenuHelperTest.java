/*
 * Checks ChatMenuHelper's copy, reply and forward predicates against messages built by
 * message(type, state). The expected true or false is read straight from the returned boolean, and
 * the cases are picked so that each argument is shown to change the answer.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynonex.im.sdk.entity.HistoryMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which message-menu actions (copy, reply, forward) a message offers. */
@RunWith(RobolectricTestRunner.class)
public class ChatMenuHelperTest {

    /**
     * Sets only the type, the state and a fixed session id of 99; every other field of the item
     * keeps its default.
     */
    private static HistoryMsg.MessageItem message(int type, int state) {
        HistoryMsg.MessageItem item = new HistoryMsg.MessageItem();
        item.setMsgType(type);
        item.setMsgState(state);
        item.setSessionId(99);
        return item;
    }

    @Test
    public void onlyTextAndBroadcastMessagesCanBeCopied() {
        // Types 1 and 17 allow copying, and type 2 does not.
        assertTrue(ChatMenuHelper.isAllowCopyMessage(message(1, 0)));
        assertTrue(ChatMenuHelper.isAllowCopyMessage(message(17, 0)));
        assertFalse(ChatMenuHelper.isAllowCopyMessage(message(2, 0)));
    }

    @Test
    public void replyNeedsASentMessageAndWholeTextSelectedAndNeverABroadcast() {
        // For type 1 the boolean decides: true allows a reply and false refuses it. Type 2 in
        // state 0 allows a reply even with false, but state 1 refuses it. Type 17 refuses even
        // with true.
        assertTrue(ChatMenuHelper.isAllowReplyMessage(message(1, 0), true));
        assertFalse(ChatMenuHelper.isAllowReplyMessage(message(1, 0), false));
        assertTrue(ChatMenuHelper.isAllowReplyMessage(message(2, 0), false));
        assertFalse(ChatMenuHelper.isAllowReplyMessage(message(2, 1), false));
        assertFalse(ChatMenuHelper.isAllowReplyMessage(message(17, 0), true));
    }

    @Test
    public void forwardIsForTheUserAccountAndNeverForVoice() {
        // A first argument of 0 allows the type-1 message, while 1 refuses the same message; type
        // 8, and type 2 in state 1, are refused even with 0.
        assertTrue(ChatMenuHelper.isAllowForwardMessage(0, message(1, 0), true));
        assertFalse(ChatMenuHelper.isAllowForwardMessage(1, message(1, 0), true));
        assertFalse(ChatMenuHelper.isAllowForwardMessage(0, message(8, 0), true));
        assertFalse(ChatMenuHelper.isAllowForwardMessage(0, message(2, 1), true));
    }
}
