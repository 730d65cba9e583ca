package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.cynonex.wave.ucm.ui.chat.bean.IntentExtra;

/**
 * The chat of a meeting in progress, opened from the meeting screen: the conversation screen for
 * the meeting's chat account and the line the meeting runs on.
 */
public class ChatConfActivity extends ChatActivity {

    public static void toChatGroup(Context context, int account, long sessionId, long lastMsgSeq, String subject, int lineAccount) {
        Intent intent = new Intent(context, ChatConfActivity.class);
        intent.putExtra(ARGS, new IntentExtra()
                .setAccount(account)
                .setSessionId(sessionId)
                .setLastMsgSeq(lastMsgSeq)
                .setSessionName(subject)
                .setLineId(lineAccount)
                .setShowInput(true));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public int getChatAccount() {
        return sChatAccount;
    }

    public long getConversationId() {
        IntentExtra extra = getIntent().getParcelableExtra(ARGS);
        return extra == null ? 0 : extra.getSessionId();
    }
}
