/*
 * Shows the pinned messages of one session, whose id comes from the "sessionId" extra (default 0).
 * The title is kept as the base text plus the pin count from SessionCache. onCreate must call
 * findView before setupIntent because setupIntent writes the title view, and setupIntent creates
 * the fragment that addFragment attaches. The title is rebuilt when a pin or unpin command arrives
 * or when a session list loads without error.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.TextView;

import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatPinnedMessageFragment;
import com.cynonex.wavesdk.R;

import java.util.List;

public class ChatPinnedMessageActivity extends ChatBaseActivity {

    TextView mActionBarTv;

    ChatPinnedMessageFragment mChatFixedMessageFragment;
    long mSessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_fixed_message);
        findView();
        setImmersionMode();
        setupIntent();
        addFragment();
    }

    private void findView() {
        mActionBarTv = findViewById(R.id.tv_actionbar_title);
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
    }

    private void setupIntent() {
        mSessionId = getIntent().getLongExtra("sessionId", 0);
        mChatFixedMessageFragment = ChatPinnedMessageFragment.newInstance(mSessionId);
        updateActionBarTitle();
    }

    /**
     * Reads the count from the cached session each time. With 3 pinned messages the title is the
     * base text followed by "(3)"; with no cached session it is the base text alone.
     */
    private void updateActionBarTitle() {
        IMSession session = SessionCache.newCache().getSession(mSessionId);
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.chat_message_fixed_reminder_title));
        if (session != null) {
            builder.append("(").append(session.getFixMsgSize()).append(")");
        }
        mActionBarTv.setText(builder);
        setTitleNoMaxWidth(mActionBarTv);
    }

    @Override
    public void onMessageReceived(int account, HistoryMsg.MessageItem item) {
        super.onMessageReceived(account, item);
        // command message that pins or unpins a message
        if (4 == item.getMsgType()
                && (27 == item.getMsgSubType() || 28 == item.getMsgSubType())) {
            updateActionBarTitle();
        }
    }

    @Override
    public void onSessionList(int errorCode, List<IMSession> sessions) {
        super.onSessionList(errorCode, sessions);
        // Only a successful load (error code 0) refreshes the count.
        if (errorCode == 0) {
            updateActionBarTitle();
        }
    }

    private void addFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, mChatFixedMessageFragment);
        // Commits at once, so the fragment is attached before onCreate returns.
        ft.commitNowAllowingStateLoss();
    }
}
