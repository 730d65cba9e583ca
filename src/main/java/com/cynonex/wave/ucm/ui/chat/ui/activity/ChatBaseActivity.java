package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.chat.listener.ChatMessageListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wavesdk.R;

/**
 * Base for chat screens: registers itself with ChatManager as a message listener while it is
 * alive, and pads the status_bar view to the status bar height.
 */
public abstract class ChatBaseActivity extends BaseActivity implements ChatMessageListener {
    protected static final String TAG = "CHAT";

    /**
     * The chat account this screen works for: 0 the user's own, 1 a visitor (live chat), other
     * values a meeting chat.
     */
    protected int sChatAccount;
    protected boolean isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatManager.newInstance().registerChatMessageListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatManager.newInstance().unregisterChatMessageListener(this);
    }

    @Override
    public void onChatGroupDisbandNotify(int requestId, IMSession session, HistoryMsg.MessageItem message) {
        if (message != null && finishWhenDisbandGroup(message)) {
            finish();
        }
    }

    /**
     * Whether this screen closes when the group of msgItem is disbanded; screens about one group
     * say so.
     */
    protected boolean finishWhenDisbandGroup(HistoryMsg.MessageItem msgItem) {
        return false;
    }

    /**
     * Layouts without a view with id status_bar are left unchanged.
     */
    protected void setImmersionMode() {
        StatusBarUtil.setStatusBar(this, false);
        View statusBar = findViewById(R.id.status_bar);
        if (statusBar != null) {
            statusBar.setPadding(0, StatusBarUtil.statusBarHeight(this), 0, 0);
        }
    }

    /**
     * Lifts the width limit the action bar title has in the layouts, for titles that carry a count
     * or a long name.
     */
    public static void setTitleNoMaxWidth(TextView titleTv) {
        if (titleTv != null) {
            titleTv.setMaxWidth(Integer.MAX_VALUE);
        }
    }
}
