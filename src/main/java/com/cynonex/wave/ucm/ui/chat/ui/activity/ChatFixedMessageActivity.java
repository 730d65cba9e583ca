/*
 * Shows the fixed messages of one session. onCreate reads the session id from the launching
 * intent, builds a fragment for that id and puts it in the container. The action-bar title is a
 * reminder heading followed by the session's fixed-message count. The title is rebuilt from the
 * session cache when a matching message arrives or the session list refreshes, so the count
 * follows changes without reloading the fragment.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatFixedMessageFragment;
import com.cynonex.wavesdk.R;

import java.util.List;

public class ChatFixedMessageActivity extends ChatBaseActivity{
    ChatFixedMessageFragment mChatFixedMessageFragment;
    long mSessionId;

    TextView mActionBarTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_fixed_message);

        // findView must run before setupIntent, because setupIntent calls updateActionBarTitle,
        // which writes to mActionBarTv; in the other order that TextView would still be null.
        findView();
        setImmersionMode();
        setupIntent();
        // addFragment needs the fragment that setupIntent creates; called earlier, replace would
        // be handed null.
        addFragment();
    }

    private void findView() {
        mActionBarTv = findViewById(R.id.tv_actionbar_title);
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
    }

    private void setupIntent() {
        Intent intent = getIntent();
        // A missing "sessionId" extra gives 0, and the fragment and the cache lookup are still
        // made with that id.
        mSessionId = intent.getLongExtra("sessionId", 0);
        mChatFixedMessageFragment = ChatFixedMessageFragment.newInstance(mSessionId);

        updateActionBarTitle();
    }

    private void updateActionBarTitle() {
        // The session is looked up fresh on every call. If it is not cached, only the heading is
        // shown; if getFixMsgSize returns 3, the title becomes heading + "(3)".
        IMSession session = SessionCache.newCache().getSession(mSessionId);
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.chat_message_fixed_reminder_title));
        if (session != null) {
            sb.append("(").append(session.getFixMsgSize()).append(")");
        }
        mActionBarTv.setText(sb);
        setTitleNoMaxWidth(mActionBarTv);
    }

    // 收到新消息后，更新顶部固定信息 (置顶、取消置顶、固定)
    @Override
    public void onMessageReceived(int account, HistoryMsg.MessageItem item) {
        super.onMessageReceived(account, item);
        // Only messages of type 4 with subtype 27 or 28 refresh the title; all other messages are
        // left to the base class.
        if (4 == item.getMsgType() &&
                (27 == item.getMsgSubType() || 28 == item.getMsgSubType())) {
            updateActionBarTitle();        // 固定、取消固定时， 都需要重新设置标题
        }
    }

    // 更新会话列表后，固定消息的ID可能有更新，需要实时更新
    @Override
    public void onSessionList(int account, List<IMSession> sessionList) {
        super.onSessionList(account, sessionList);
        // Session-list updates for any account other than 0 leave the title unchanged.
        if (account == 0) {
            updateActionBarTitle();        // 固定、取消固定时， 都需要重新设置标题
        }
    }

    private void addFragment(){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, mChatFixedMessageFragment);
        // commitNow applies the replace synchronously, so the fragment is attached before onCreate
        // returns. Allowing state loss lets the commit go ahead even after state has been saved.
        ft.commitNowAllowingStateLoss();
    }

}
