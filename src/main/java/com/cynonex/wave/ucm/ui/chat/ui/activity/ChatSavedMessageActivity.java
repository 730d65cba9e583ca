/*
 * Lists saved messages and reacts to two MessageBus events. One shows a merged message in an
 * overlay container. The other jumps to the message's chat. The overlay frame is made visible when
 * a detail fragment is pushed on the back stack and hidden when it is popped, and Back closes an
 * open detail before leaving. Jumping checks that the message can be viewed, takes the session
 * from SessionCache or fetches it, opens ChatActivity at the message's sequence, then clears an
 * overdue reminder. The activity is registered on the bus from onCreate to onDestroy.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.AddMsgFavorite;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.im.sdk.entity.MsgFavoriteList.MsgFavoriteItem;
import com.cynonex.im.sdk.entity.SessionInfo;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.factory.ExtraFactory;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.task.MessageSaveTask;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatMergedDetailFragment;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatMessageHistoryDetailFragment;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatSavedMessageFragment;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.List;

public class ChatSavedMessageActivity extends ChatBaseActivity {
    public static final String TAG = "ChatSavedMessageActivity";
    private ChatSavedMessageFragment mChatSavedMessageFragment;
    /**
     * Overlay container for detail fragments, separate from the list container.
     */
    private FrameLayout mFragmentFrame;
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
        MessageBus.getDefault().register(this);
    }

    private void findView() {
        mFragmentFrame = findViewById(R.id.container_dialog);
    }

    private void setupActionBar() {
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        TextView actionBarTv = findViewById(R.id.tv_actionbar_title);
        actionBarTv.setText(getString(R.string.chat_message_favorite_title));
        setTitleNoMaxWidth(actionBarTv);
    }

    private void addFavoriteMessageFragment() {
        mChatSavedMessageFragment = new ChatSavedMessageFragment();
        // The target may be null when the launch intent has no extras.
        mChatSavedMessageFragment.setTargetSavedItem(getFavoriteItem());
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, mChatSavedMessageFragment);
        ft.commitAllowingStateLoss();
    }

    private MsgFavoriteItem getFavoriteItem() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return null;
        }
        // Reads the "msgItem" Serializable extra; it is null when absent.
        return (MsgFavoriteItem) bundle.getSerializable("msgItem");
    }

    @Subscribe(action = "view_fav_merged_message_detail")
    public void onViewFavoriteMergedMessageDetail(MsgFavoriteItem msgItem) {
        L.d(TAG, "onViewFavoriteMergedMessageDetail: %s", msgItem);
        showMergedMessageDetail(msgItem);
    }

    @Subscribe(action = "view_fav_message_to_history")
    public void onViewFavoriteMessageHistory(MsgFavoriteList.MsgFavoriteItem msgItem) {
        L.d(TAG, "onViewFavoriteMessageHistory: %s", msgItem);
        showFavMessageHistoryDetail(msgItem);
    }

    @Override
    public void onBackPressed() {
        // Back checks the merged detail first, then the history detail, and only then finishes.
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
        // Every result is passed to the list fragment, whatever the request code.
        if (mChatSavedMessageFragment != null) {
            mChatSavedMessageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showMergedMessageDetail(MsgFavoriteItem item) {
        // The overlay is shown before the fragment is added to it. The back stack entry is what
        // popBackStack in dismissMergesMessageDetail removes.
        mFragmentFrame.setVisibility(View.VISIBLE);
        mChatMergedDetailFragment = ChatMergedDetailFragment.newInstance(
                0,
                item);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container_dialog, mChatMergedDetailFragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private void dismissMergesMessageDetail() {
        L.d(TAG, "dismissMergesMessageDetail: ");
        FragmentManager fm = getFragmentManager();
        // popBackStack runs later, so the field is cleared now so that isShowMergedMessage returns
        // false at once.
        fm.popBackStack();
        mChatMergedDetailFragment = null;
        mFragmentFrame.setVisibility(View.GONE);
    }

    private boolean isShowMergedMessage() {
        // A fragment that is hidden or not yet attached is not counted as showing.
        return mChatMergedDetailFragment != null
                && mChatMergedDetailFragment.isVisible();
    }

    private void showFavMessageHistoryDetail(MsgFavoriteItem item) {
        // The session lookup runs only if the viewability check calls back.
        MessageSaveTask.newTask()
                .checkMessageViewable(this,
                        item,
                        canViewMsgHistory -> {
                            L.d(TAG, "checkFavoriteMsgToChat: ");
                            IMSession session = SessionCache.newCache().getSession(item.getSessionId());
                            // A session that is not in the cache is fetched from the server for
                            // account 0, asking about just this session id.
                            if (session == null) {
                                new IMRequest.Builder<SessionInfo<SessionInfo.SessionList>>()
                                        .with(this)
                                        .account(0)
                                        .action("getSessionInfo")
                                        .responseType(new TypeToken<SessionInfo<SessionInfo.SessionList>>() {
                                        }.getType())
                                        .onRequestCallback(() -> {
                                            IMSDK imsdk = IMSDK.instance(this);
                                            return imsdk.getSessionInfo(
                                                    0,
                                                    new long[]{item.getSessionId()});
                                        })
                                        .onResponseCallback((isSucc, response) -> {
                                            L.d(TAG, "onResponse: %b", isSucc);
                                            boolean isHidden = false;
                                            // Navigation happens only on success with a non-empty
                                            // list; any other response opens nothing. The first
                                            // entry is used, and a hideSession value of 1 opens
                                            // the chat as hidden.
                                            if (isSucc) {
                                                SessionInfo<SessionInfo.SessionList> results = response.getResult();
                                                if (results != null) {
                                                    List<SessionInfo.SessionList> resultList = results.getSessionList();
                                                    if (resultList != null && resultList.isEmpty() == false) {
                                                        isHidden = resultList.get(0).getHideSession() == 1;
                                                        IMSession fetchedSession = IMUtil.convertSession(resultList).get(0);
                                                        toTargetSession(fetchedSession, item, isHidden);
                                                    }
                                                }
                                            }
                                        })
                                        .build()
                                        .send();
                            } else {
                                // A cached session always opens as not hidden.
                                toTargetSession(session, item, false);
                            }

                        });
    }

    private boolean isShowFavMessageDetail() {
        return mChatMessageHistoryDetailFragment != null
                && mChatMessageHistoryDetailFragment.isVisible();
    }

    private void dismissFavMessageHistoryDetail() {
        L.d(TAG, "dismissFavMessageHistoryDetail: ");
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
        mChatMessageHistoryDetailFragment = null;
        mFragmentFrame.setVisibility(View.GONE);
    }

    private void toTargetSession(IMSession session, MsgFavoriteItem item, boolean isHidden) {
        L.d(TAG, "toTargetSession isHidden: %b", isHidden);
        // An unknown session shows a toast and returns, so neither navigation nor the reminder
        // update happens.
        if (ChatHelper.isUnknownSession(session)) {
            Toast.makeText(this, R.string.chat_unknown_message, Toast.LENGTH_SHORT).show();
            return;
        }
        long lastMsgSeq = session.getLastMsgSeq();
        // Any sequence below 1 becomes -1. For example, 0 becomes -1 and 57 stays 57.
        lastMsgSeq = lastMsgSeq < 1 ? -1 : lastMsgSeq;
        ChatActivity.toChat(this, ExtraFactory
                .newExtra(session)
                .setLastMsgSeq(lastMsgSeq)
                .setFromFav(true)
                .setHidden(isHidden)
                .setTargetMsgSeq(item.getMsgSeq())
        );
        // Runs only after navigation has started.
        cancelSavedMessageReminder(item);
    }

    private void cancelSavedMessageReminder(MsgFavoriteItem item) {
        // Only reminders already overdue are modified; others return early.
        if (!ChatHelper.isReminderOverdue(item.getRemindTs())) {
            L.d(TAG, "cancelSavedMessageReminder: saved message is not reminder overdue");
            return;
        }
        new IMRequest.Builder<AddMsgFavorite>()
                .with(this)
                .account(0)
                .action("modifyMsgFavoriteRemind")
                .handleSocketDisconnected(true)
                .showErrorToast(true)
                .showFailedToast(true)
                .response(AddMsgFavorite.class)
                .onRequestCallback(() -> createRequest(item.getFavoriteId(), item.getRemindStatus()))
                .onResponseCallback((isSucc, response) -> {
                    L.d(TAG, "cancelSavedMessageReminder: %b", isSucc);
                })
                .build()
                .send();
    }

    /**
     * Builds the modify-reminder request for account 0 with the favorite's id and its current
     * remind status.
     */
    private IMRequestEntity createRequest(long favoriteId, int remindStatus) {
        IMSDK imsdk = IMSDK.instance(this);
        return imsdk.modifyMsgFavoriteRemind(0, favoriteId, 0L, remindStatus);
    }
}
