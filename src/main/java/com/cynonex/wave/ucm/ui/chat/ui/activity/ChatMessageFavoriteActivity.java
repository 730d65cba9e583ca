/*
 * Hosts the favorites list and opens favorites from it. onCreate puts the list fragment in the
 * main container and registers for MessageBus events. Those events either lay a merged-message
 * detail fragment over the list in a second container or open the chat screen at the favorited
 * message. The detail-fragment fields also serve as the state that onBackPressed checks, and the
 * overlay container is shown or hidden together with them. Opening a favorite first checks that it
 * is viewable, then finds its session in the cache or through a getSessionInfo request, and
 * toTargetSession builds the ChatBundle.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.im.sdk.entity.SessionInfo;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.bean.ChatBundle;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.model.MessageBus;
import com.cynonex.wave.ucm.ui.chat.model.MessageEvent;
import com.cynonex.wave.ucm.ui.chat.model.OnMessageEventListener;
import com.cynonex.wave.ucm.ui.chat.task.MessageFavoriteTask;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatMergedDetailFragment;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatMessageFavoritesFragment;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatMessageHistoryDetailFragment;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.List;

public class ChatMessageFavoriteActivity extends ChatBaseActivity implements OnMessageEventListener {
    public static final String TAG = "ChatMessageFavoriteActivity";

    /**
     * Kept so that onActivityResult can forward results to the list fragment.
     */
    private ChatMessageFavoritesFragment mChatMessageFavoritesFragment;

    /**
     * The overlay container; it becomes visible when a merged detail is added and goes back to
     * GONE when that detail is dismissed.
     */
    private FrameLayout mFragmentFrame;
    /**
     * Stays null while no merged detail is open; the back handling depends on the dismiss method
     * clearing it.
     */
    private ChatMergedDetailFragment mChatMergedDetailFragment;
    private ChatMessageHistoryDetailFragment mChatMessageHistoryDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_favorites_message);

        findView();
        setupActionBar();
        setImmersionMode();
        addFavoriteMessageFragment();
        // Events are delivered to onEvent from here on; the matching unregister is in onDestroy.
        MessageBus.getDefault().register(this);
    }

    private void findView(){
        mFragmentFrame = findViewById(R.id.container_dialog);
    }

    private void setupActionBar() {
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        TextView titleTv = findViewById(R.id.tv_actionbar_title);
        titleTv.setText(getString(R.string.chat_message_favorite_title));
        setTitleNoMaxWidth(titleTv);
    }

    private void addFavoriteMessageFragment(){
        mChatMessageFavoritesFragment = new ChatMessageFavoritesFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, mChatMessageFavoritesFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onEvent(MessageEvent event) {
        // The action string decides how the event object is cast to a favorite item; actions other
        // than these two are ignored.
        if ("view_fav_merged_message_detail".equals(event.getAction())) {
            showMergedMessageDetail((MsgFavoriteList.MsgFavoriteItem) event.getObj());
        }
        if ("view_fav_message_to_history".equals(event.getAction())) {
            showFavMessageHistoryDetail((MsgFavoriteList.MsgFavoriteItem) event.getObj());
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press closes one open detail layer; the activity itself is finished only when
        // no detail is showing.
        if (isShowMergedMessage()) {
            dismissMergesMessageDetail();
            return;
        }
        if (isShowFavMessageDetail()) {
            dismissFavMessageHistoryDetail();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mChatMessageFavoritesFragment != null) {
            // Every result is passed on to the favorites fragment, whatever its requestCode.
            mChatMessageFavoritesFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showMergedMessageDetail(MsgFavoriteList.MsgFavoriteItem msgItem) {
        mFragmentFrame.setVisibility(View.VISIBLE);
        mChatMergedDetailFragment = ChatMergedDetailFragment.newInstance(0, 0, msgItem);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // add, not replace, keeps the favorites list underneath. Adding to the back stack lets the
        // dismiss method pop exactly this transaction.
        transaction.add(R.id.container_dialog, mChatMergedDetailFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private void dismissMergesMessageDetail() {
        L.d(TAG, "dismissMergesMessageDetail: ");
        // The back stack is popped asynchronously, but the field is cleared and the frame hidden
        // at once, so the next back press already sees no detail.
        getFragmentManager().popBackStack();
        mChatMergedDetailFragment = null;
        mFragmentFrame.setVisibility(View.GONE);
    }

    private boolean isShowMergedMessage() {
        // isVisible also returns false for a fragment that is detached or hidden, and back then
        // falls through to the next check.
        return mChatMergedDetailFragment != null && mChatMergedDetailFragment.isVisible();
    }


    /**
     * 收藏消息点击跳转至聊天界面
     */
    private void showFavMessageHistoryDetail(MsgFavoriteList.MsgFavoriteItem msgItem) {
        // The lambda runs only after checkMessageViewable calls it back, so a favorite that fails
        // the check opens nothing.
        MessageFavoriteTask.newTask().checkMessageViewable(this, msgItem, hideGroup -> {
            L.d(TAG, "checkFavoriteMsgToChat: ");
            // 本地找不到会话,上网查询后
            IMSession session = SessionCache.newCache().getSession(msgItem.getSessionId());
            // A session missing from the cache is fetched for just this id. On failure, a null
            // result or an empty list, nothing opens and no message is shown.
            if (session == null) {
                IMRequest<SessionInfo<SessionInfo.SessionList>> session_request =
                        new IMRequest.Builder<SessionInfo<SessionInfo.SessionList>>()
                                .with(this).account(0).action("getSessionInfo")
                                .responseType(new TypeToken<SessionInfo<SessionInfo.SessionList>>() {
                                }.getType())
                                .onRequestCallback(() -> IMSDK.instance(this).getSessionInfo(0, new long[]{msgItem.getSessionId()}))
                                .onResponseCallback((session_success, session_response) -> {
                                    L.d(TAG, "onResponse: %b", session_success);
                                    if (session_success) {
                                        SessionInfo<SessionInfo.SessionList> result = session_response.getResult();
                                        if (result != null) {
                                            List<SessionInfo.SessionList> sessionList = result.getSessionList();
                                            if (sessionList != null && sessionList.size() > 0) {
                                                // The hidden flag is read from the first returned
                                                // entry, and that same entry is converted and opened
                                                // on the next line.
                                                boolean isHidden = sessionList.get(0).getHideSession() == 1;    // 会话是否隐藏
                                                toTargetSession(IMUtil.convertSession(sessionList).get(0), msgItem.getMsgSeq(), isHidden);
                                            }
                                        }
                                    }
                                }).build();
                session_request.send();
            } else {
                // A session found in the cache is always opened with isHidden false.
                toTargetSession(session, msgItem.getMsgSeq(), false);
            }
        });
    }

    private boolean isShowFavMessageDetail() {
        return mChatMessageHistoryDetailFragment != null && mChatMessageHistoryDetailFragment.isVisible();
    }

    private void dismissFavMessageHistoryDetail() {
        L.d(TAG, "dismissFavMessageHistoryDetail: ");
        getFragmentManager().popBackStack();
        mChatMessageHistoryDetailFragment = null;
        mFragmentFrame.setVisibility(View.GONE);
    }

    // 跳转至收藏的消息
    private void toTargetSession(IMSession session, long msgSeq, boolean isHidden) {
        L.d(TAG, "toTargetSession isHidden: %b", isHidden);

        // An unknown session only shows a toast and opens nothing.
        if (ChatHelper.isUnknownSession(session)) {
            Toast.makeText(this, R.string.chat_unknown_message, Toast.LENGTH_SHORT).show();
            return;
        }

        long lastMsgSeq = session.getLastMsgSeq();
        // A lastMsgSeq of 0 or below becomes -1, for example 0 → -1; any value of 1 or more is
        // passed on unchanged.
        if (lastMsgSeq < 1) { // 忽略小于1的seq
            lastMsgSeq = -1;
        }
        // Group sessions are opened with session type 2 and the group name. The other branches are
        // one-to-one chats and need the other participant's id.
        if (ChatHelper.isChatGroup(session)) {
            ChatActivity.toChat(this, new ChatBundle()
                    .setSessionType(2).setSessionId(session.getSessionId())
                    .setSessionName(session.getGroupName()).setLastMsgSeq(lastMsgSeq).setFromFav(true).setHidden(isHidden).setTargetMsgSeq(msgSeq).setShowInput(false));
        } else {
            long otherSideId;
            // The session holds two user ids, a bigger and a smaller one, and the other side is
            // whichever is not the current user. With ids 500 and 200 and the current user 500,
            // otherSideId is 200.
            if (ChatManager.newInstance().isMe(session.getUserIDBigger())) {
                otherSideId = session.getUserIDSmaller();
            } else {
                otherSideId = session.getUserIDBigger();
            }
            // 点对点加密聊天
            if (ChatHelper.isChatE2EE(session)) {
                // The encrypted-chat bundle sets the e2ee flag and, unlike the other branches,
                // sets no session type.
                ChatActivity.toChat(this, new ChatBundle().setSessionId(session.getSessionId()).setLastMsgSeq(lastMsgSeq)
                        .setSessionName(ChatHelper.chatUsername(this, session)).setUserId(otherSideId).setShowInput(false).setFromFav(true).setHidden(isHidden).setTargetMsgSeq(msgSeq).setE2ee(true));
            } else if (ChatHelper.isChatLiveChat(session)) {
                // Live chat uses the visitor id as the user id and the group name as the title
                // instead of a username.
                ChatActivity.toChat(this, new ChatBundle().setSessionType(session.getSessionType()).setSessionId(session.getSessionId()).setSessionName(session.getGroupName())
                        .setLastMsgSeq(lastMsgSeq).setUserId(session.getLiveChatVisitor()).setFromFav(true).setHidden(isHidden).setTargetMsgSeq(msgSeq).setShowInput(false));
            } else {
                // Every branch sets fromFav true, showInput false and targetMsgSeq to the
                // favorite's seq, so the chat opens at the favorited message without the input.
                ChatActivity.toChat(this, new ChatBundle().setSessionId(session.getSessionId()).setLastMsgSeq(lastMsgSeq)
                        .setSessionName(ChatHelper.chatUsername(this, session)).setUserId(otherSideId).setShowInput(false).setFromFav(true).setHidden(isHidden).setTargetMsgSeq(msgSeq)
                        .setSessionType(session.getSessionType()));
            }
        }
    }

}
