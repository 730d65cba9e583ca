package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.entity.SessionEntity;
import com.cynonex.im.sdk.entity.SessionStatusCommonResponse;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.im.sdk.entity.UpdateGroupIconResponse;
import com.cynonex.wave.ucm.bean.PopupItem;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.model.WavePrivilegeChangedData;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.bean.IntentExtra;
import com.cynonex.wave.ucm.ui.chat.bean.PromptMessage;
import com.cynonex.wave.ucm.ui.chat.factory.ExtraFactory;
import com.cynonex.wave.ucm.ui.chat.listener.OnConversationListLongClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.MessageDraftCache;
import com.cynonex.wave.ucm.ui.chat.manager.MessageUnreadCache;
import com.cynonex.wave.ucm.ui.chat.manager.PromptManager;
import com.cynonex.wave.ucm.ui.chat.task.SessionMembersTask;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatDetailActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatGroupCreateActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatListAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatDeleteConfirmDialog;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatSessionOptions;
import com.cynonex.wave.ucm.ui.chat.ui.drecoration.ChatDividerItemDecoration;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.chat.util.text.TextMessageSpannableTask;
import com.cynonex.wave.ucm.ui.timedateformat.DateFormatListenerManager;
import com.cynonex.wavesdk.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.garnelio.common.NetWorkStatusHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 聊天列表Fragment
 */
public class ChatListFragment extends ChatBaseFragment implements OnConversationListLongClickListener, OnItemClickListener, DateFormatListenerManager.InnerListener {

    private static final String TAG = "ChatListFragment";
    private static final boolean DEBUG = true;

    private RecyclerView recyclerView;

    private TextView tvNoMessages;
    private View mLoading;

    private LinearLayoutManager mLayoutManager;
    private ChatListAdapter mChatListAdapter;

    private final List<SessionEntity> mAllSessionList = new ArrayList<>();
    private final List<SessionEntity> mLivechatSessionList = new ArrayList<>();
    private final List<SessionEntity> mOtherLivechatSessionList = new ArrayList<>();
    private final List<SessionEntity> mRecentSessionList = new ArrayList<>();
    private final ArrayList<IMSession> mSessionList = new ArrayList<>();
    /** Lists handed to updateAdapter: its tasks end in any order, and only the newest list shows. */
    private int mAdapterUpdates;

    private SmartRefreshLayout smartRefreshLayout;

    private SessionEntity mLivechatSession;
    private SessionEntity mOtherLivechatSession;
    private SessionEntity mRecentSession;
    private TextView tvNoSupport;
    private ViewGroup noSupportLayout;
    private ChatSessionOptions mSessionOptionsPopup;
    private boolean hiddenPersonalCenter = true;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        immersionMode(view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (DEBUG) {
            L.i(TAG, " ----------------------------------------- ");
        }

        findView(view);

        DateFormatListenerManager.getInstance().register(this);
        MessageBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void findView(final View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        tvNoMessages = view.findViewById(R.id.tv_no_messages);
        mLoading = view.findViewById(R.id.layout_loading);
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        tvNoSupport = view.findViewById(R.id.tv_no_support);
        noSupportLayout = view.findViewById(R.id.no_support_layout);

        mLoading.setClickable(true);

        parseBundle();

        showLoading();

        setupRecyclerView();
        setupSmartRefreshLayout();

        checkSupportVersion();
    }

    private void parseBundle() {
        final Bundle bundle = getArguments();
        if (null != bundle) {
            bundle.getInt("livechatType", 0);
        }
    }

    private static final String ACTION_CHAT_LIST_ITEM_EXPAND = "notify_chat_list_item_expand";

    private void setupRecyclerView() {
        mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        final DividerItemDecoration divider = new ChatDividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        final Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider);
        if (null != drawable) {
            divider.setDrawable(drawable);
        }
        mChatListAdapter = new ChatListAdapter(mActivity, mAllSessionList);
        mChatListAdapter.setOnConversationListLongClickListener(this);
        mChatListAdapter.setOnItemClickListener(this);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(mChatListAdapter);

        // Request the unread map for the chat account
        IMSDK.instance(mActivity).getUnReadMap(0);

        ChatManager.newInstance().loadLocalSessionList(mActivity);
    }

    private void setupSmartRefreshLayout() {
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            if (DEBUG) {
                L.i(TAG, "refresh");
            }
            refresh();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ChatManager.newInstance().updateChatAccount(0);
        NotificationUtils.cancelAllNotification(getActivity());

        if (DEBUG) {
            L.d(TAG, "onResume isAdded: %b, isVisible: %b", isAdded(), isVisible());
        }

        setupEmpty();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!isAdded()) {
            if (DEBUG) {
                L.d(TAG, "fragment is not add ");
            }
            return;
        }

        if (!hidden) {
            ChatManager.newInstance().updateChatAccount(0);
            updateUnreadCount();
            PromptManager.newInstance().showPrompt(mActivity);
        }
    }

    private void refresh() {
        smartRefreshLayout.finishRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DateFormatListenerManager.getInstance().unregister(this);
        MessageBus.getDefault().unregister(this);
    }


    @Override
    public void onConversationLongClick(View view, int position) {
        showPopWindows(view, position);
    }

    @Override
    public void onItemClick(View view, int position) {
        L.d_debug(TAG, "onItemClick position: %d", position);

        final SessionEntity entity = mAllSessionList.get(position);
        final IMSession session = entity.getSession();
        final long sessionId = session.getSessionId();
        final int classify = entity.getChatClassify();
        if (0 != classify) {
            expandList(classify, position);
            return;
        }

        if (ChatHelper.isUnknownSession(session)) {
            Toast.makeText(getActivity(), R.string.chat_unknown_message, Toast.LENGTH_SHORT).show();
            return;
        }

        if (ChatHelper.isFP14(mActivity)) {
            if (ChatHelper.isDeletedSession(sessionId)) {
                PromptManager.newInstance().addQueue(new PromptMessage(sessionId, session.getGroupName(), 1));
                PromptManager.newInstance().showPrompt(mActivity);
                return;
            } else if (ChatHelper.isKickedOutSession(sessionId)) {
                PromptManager.newInstance().addQueue(new PromptMessage(sessionId, session.getGroupName(), 2));
                PromptManager.newInstance().showPrompt(mActivity);
                return;
            }
        }

        long lastMsgSeq = session.getLastMsgSeq();
        if (lastMsgSeq < 1) {
            lastMsgSeq = -1L;
        }
        final IntentExtra extra = ExtraFactory.newExtra(sessionId).setLastMsgSeq(lastMsgSeq);
        ChatActivity.toChat(mActivity, extra);
    }

    private void expandList(int chatClassify, int position) {
        final boolean expanded = mAllSessionList.get(position).isExpand();
        int index = 0;
        if (1 == chatClassify) {
            index = insertIndex(getLivechatSession());
            if (expanded) {
                mAllSessionList.removeAll(mLivechatSessionList);
                mChatListAdapter.notifyItemRangeRemoved(index, mLivechatSessionList.size());
            } else {
                mAllSessionList.addAll(index, mLivechatSessionList);
                mChatListAdapter.notifyItemRangeInserted(index, mLivechatSessionList.size());
            }
        } else if (2 == chatClassify) {
            index = insertIndex(getOtherLivechatSession());
            if (expanded) {
                mAllSessionList.removeAll(mOtherLivechatSessionList);
                mChatListAdapter.notifyItemRangeRemoved(index, mOtherLivechatSessionList.size());
            } else {
                mAllSessionList.addAll(index, mOtherLivechatSessionList);
                mChatListAdapter.notifyItemRangeInserted(index, mOtherLivechatSessionList.size());
            }
        } else if (3 == chatClassify) {
            index = insertIndex(getRecentSession());
            if (expanded) {
                mAllSessionList.removeAll(mRecentSessionList);
                mChatListAdapter.notifyItemRangeRemoved(index, mRecentSessionList.size());
            } else {
                mAllSessionList.addAll(index, mRecentSessionList);
                mChatListAdapter.notifyItemRangeInserted(index, mRecentSessionList.size());
            }
        }

        mAllSessionList.get(position).setExpand(!expanded);
        mChatListAdapter.notifyItemRangeChanged(index, mAllSessionList.size());
        mChatListAdapter.notifyItemChanged(position, ACTION_CHAT_LIST_ITEM_EXPAND);
    }

    @Override
    public void onMessageReceived(int account, HistoryMsg.MessageItem messageItem) {
        super.onMessageReceived(account, messageItem);
        if (DEBUG) {
            L.d(TAG, "onMessageReceived unread count: %d", MessageUnreadCache.newCache().getAllUnreadCount(0));
        }

        updateLiveChat(messageItem);
        updateUnreadCount();

        changedGroupMembers(account, messageItem);
        onOwnerTransferMessage(account, messageItem);
    }

    private void updateLiveChat(HistoryMsg.MessageItem messageItem) {
        final int msgType = messageItem.getMsgType();
        final int msgSubType = messageItem.getMsgSubType();
        if (4 != msgType || 23 != msgSubType) {
            return;
        }

        final long sessionId = messageItem.getSessionId();
        if (DEBUG) {
            L.d(TAG, "updateLiveChat: remove the livechat for sessionId %d", sessionId);
        }

        for (int i = 0; i < mSessionList.size(); i++) {
            final IMSession imSession = mSessionList.get(i);
            if (sessionId == imSession.getSessionId()) {
                mSessionList.remove(i);
                break;
            }
        }

        for (int i = 0; i < mAllSessionList.size(); i++) {
            if (sessionId == mAllSessionList.get(i).getSession().getSessionId()) {
                final int count = mAllSessionList.size() - i;
                if (DEBUG) {
                    L.d_debug(TAG, "updateLiveChat position: %d, count: %d", i, count);
                }

                mChatListAdapter.notifyItemRemoved(i);
                mChatListAdapter.notifyItemRangeChanged(i, count);

                mAllSessionList.remove(i);
                break;
            }
        }

        for (SessionEntity sessionEntity : mLivechatSessionList) {
            if (sessionId == sessionEntity.getSession().getSessionId()) {
                mLivechatSessionList.remove(sessionEntity);
                break;
            }
        }

        for (SessionEntity sessionEntity : mOtherLivechatSessionList) {
            if (sessionId == sessionEntity.getSession().getSessionId()) {
                mOtherLivechatSessionList.remove(sessionEntity);
                break;
            }
        }
    }

    @Override
    public void onChatGroupDisbandNotify(int account, IMSession session, HistoryMsg.MessageItem messageItem) {
        super.onChatGroupDisbandNotify(account, session, messageItem);
        if (0 == account) {
            if (ChatHelper.isFP14(mActivity)) {
                if (DEBUG) {
                    L.d(TAG, "onChatGroupDisbandNotify: the version is FP14");
                }
                return;
            }

            if (!ChatManager.newInstance().isMe(messageItem.getFromToLong())) {
                PromptManager.newInstance().addQueue(new PromptMessage(session.getSessionId(), session.getGroupName(), 1));
                if (isChatVisible()) {
                    PromptManager.newInstance().showPrompt(mActivity);
                }
            } else {
                L.w(TAG, "disbandGroupTip: myself disband group chat");
            }
        }
    }

    @Override
    public void onSessionList(int account, List<IMSession> imSessions) {
        super.onSessionList(account, imSessions);

        if (DEBUG) {
            L.i(TAG, "onSessionList %d", imSessions.size());
        }

        for (int i = imSessions.size() - 1; i >= 0; i--) {
            final IMSession imSession = imSessions.get(i);
            final int sessionType = imSession.getSessionType();
            final int liveChatStatus = imSession.getLiveChatStatus();
            if (7 == sessionType && 3 == liveChatStatus) {
                imSessions.remove(i);
            }
        }

        mSessionList.clear();
        mSessionList.addAll(imSessions);

        updateUnreadCount();
        setupEmpty();
        updateAdapter(imSessions);
    }

    @Override
    public void onChangedDraft(int account, long sessionId) {
        super.onChangedDraft(account, sessionId);
        if (DEBUG) {
            L.d(TAG, "onChangedDraft: %d", sessionId);
        }

        IMSession session = null;
        for (IMSession imSession : mSessionList) {
            if (sessionId == imSession.getSessionId()) {
                session = imSession;
                break;
            }
        }
        if (null != session) {
            TextMessageSpannableTask.newTask()
                    .with(mActivity)
                    .account(account)
                    .session(session)
                    .onSessionTextMessagesSpannableCallback(list -> updateListItem(list.get(0)))
                    .execute();
            if (DEBUG) {
                L.d(TAG, "update session draft");
            }
        }
    }

    private void updateListItem(SessionEntity session) {
        sortLivechatList(session);
        sortOtherLivechatList(session);
        sortRecentSessionList(session);

        mAllSessionList.clear();
        if (isShowClassify(1)) {
            mAllSessionList.add(getLivechatSession());
        }
        if (getLivechatSession().isExpand()) {
            mAllSessionList.addAll(mLivechatSessionList);
        }

        if (isShowClassify(2)) {
            mAllSessionList.add(getOtherLivechatSession());
        }
        if (getOtherLivechatSession().isExpand()) {
            mAllSessionList.addAll(mOtherLivechatSessionList);
        }

        if (isShowClassify(3)) {
            mAllSessionList.add(getRecentSession());
        }
        if (getRecentSession().isExpand()) {
            mAllSessionList.addAll(mRecentSessionList);
        }
        mChatListAdapter.notifyItemRangeChanged(0, mAllSessionList.size());
    }

    private void sortLivechatList(SessionEntity session) {
        final int index = isContains(session, mLivechatSessionList);
        if (DEBUG) {
            L.d(TAG, "sortLivechatList: %d", index);
        }
        if (0 <= index) {
            updateDraftTime(mLivechatSessionList.get(index), session);
            mLivechatSessionList.set(index, session);
            mLivechatSessionList.sort((o1, o2) -> Long.compare(msgTime(o2), msgTime(o1)));
        }
    }

    private void sortOtherLivechatList(SessionEntity session) {
        final int index = isContains(session, mOtherLivechatSessionList);
        if (DEBUG) {
            L.d(TAG, "sortOtherLivechatList: %d", index);
        }
        if (0 <= index) {
            updateDraftTime(mOtherLivechatSessionList.get(index), session);
            mOtherLivechatSessionList.set(index, session);
            mOtherLivechatSessionList.sort((o1, o2) -> Long.compare(msgTime(o2), msgTime(o1)));
        }
    }

    private void sortRecentSessionList(SessionEntity session) {
        final int index = isContains(session, mRecentSessionList);
        if (DEBUG) {
            L.d_debug(TAG, "sortRecentSessionList: %d, %s", index, session.getLastMsgSpannable());
        }
        if (0 <= index) {
            updateDraftTime(mRecentSessionList.get(index), session);
            mRecentSessionList.set(index, session);
            mRecentSessionList.sort((o1, o2) -> Long.compare(msgTime(o2), msgTime(o1)));
            mRecentSessionList.sort((o1, o2) -> Integer.compare(top(o2), top(o1)));
        }
    }

    private void updateDraftTime(SessionEntity oldSession, SessionEntity newSession) {
        final long oldDraftTime = oldSession.getLastDraftTime();
        final long sessionId = newSession.getSession().getSessionId();

        final long draftTime = MessageDraftCache.newCache().getLastDraftTime(sessionId);
        long maxDraftTime = Math.max(oldDraftTime, draftTime);

        newSession.setLastDraftTime(maxDraftTime);
    }

    private long msgTime(SessionEntity session) {
        return ChatHelper.lastMsgTime(session);
    }

    private int top(SessionEntity session) {
        return session.getSession().getSessionOnTop();
    }

    private int insertIndex(SessionEntity session) {
        if (DEBUG) {
            L.d(TAG, "insertIndex: %d", mAllSessionList.indexOf(session));
        }
        return mAllSessionList.indexOf(session) + 1;
    }

    private int isContains(SessionEntity item, List<SessionEntity> sessionList) {
        int index = -1;
        for (int i = 0; i < sessionList.size(); i++) {
            if (sessionList.get(i).getSession().equals(item.getSession())) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void updateAdapter(List<IMSession> sessionList) {
        final int update = ++mAdapterUpdates;
        TextMessageSpannableTask.newTask()
                .with(mActivity)
                .account(0)
                .sessionList(sessionList)
                .onSessionTextMessagesSpannableCallback(sessions -> {
                    if (update != mAdapterUpdates) {
                        return;
                    }
                    sessionClassify(sessions);

                    updateSessionList();
                    sendShowHorizontalLoading();
                    dismissLoading();
                })
                .execute();
    }

    private void sendShowHorizontalLoading() {
        if (isShowLoading()) {
            MessageBus.getDefault().post("show_horizontal_loading", "ChatListFragment");
        }
    }

    private void updateSessionList() {
        checkOtherLivechatExpandEnable();

        mAllSessionList.clear();
        if (isShowClassify(1)) {
            mAllSessionList.add(getLivechatSession());
        }
        if (getLivechatSession().isExpand()) {
            mAllSessionList.addAll(mLivechatSessionList);
        }

        if (isShowClassify(2)) {
            mAllSessionList.add(getOtherLivechatSession());
        }
        if (getOtherLivechatSession().isExpand()) {
            mAllSessionList.addAll(mOtherLivechatSessionList);
        }

        if (isShowClassify(3)) {
            mAllSessionList.add(getRecentSession());
        }
        if (getRecentSession().isExpand()) {
            mAllSessionList.addAll(mRecentSessionList);
        }

        mChatListAdapter.notifyItemRangeChanged(0, mAllSessionList.size());
    }

    private SessionEntity getRecentSession() {
        if (null == mRecentSession) {
            mRecentSession = new SessionEntity();
            mRecentSession.setSession(new IMSession());
            mRecentSession.setChatClassify(3);
            mRecentSession.setExpand(true);
        }
        return mRecentSession;
    }

    private SessionEntity getOtherLivechatSession() {
        if (null == mOtherLivechatSession) {
            mOtherLivechatSession = new SessionEntity();
            mOtherLivechatSession.setSession(new IMSession());
            mOtherLivechatSession.setChatClassify(2);
        }
        return mOtherLivechatSession;
    }

    private SessionEntity getLivechatSession() {
        if (null == mLivechatSession) {
            mLivechatSession = new SessionEntity();
            mLivechatSession.setSession(new IMSession());
            mLivechatSession.setChatClassify(1);
            mLivechatSession.setExpand(true);
        }
        return mLivechatSession;
    }

    private boolean isShowClassify(int chatType) {
        if (1 == chatType) {
            return ChatHelper.isNotEmpty(mLivechatSessionList)
                    && (ChatHelper.isNotEmpty(mOtherLivechatSessionList) || ChatHelper.isNotEmpty(mRecentSessionList));
        } else if (2 == chatType) {
            return ChatHelper.isNotEmpty(mOtherLivechatSessionList)
                    && (ChatHelper.isNotEmpty(mLivechatSessionList) || ChatHelper.isNotEmpty(mRecentSessionList));
        }
        return ChatHelper.isNotEmpty(mRecentSessionList)
                && (ChatHelper.isNotEmpty(mLivechatSessionList) || ChatHelper.isNotEmpty(mOtherLivechatSessionList));
    }

    private void sessionClassify(List<SessionEntity> sessionList) {
        final List<SessionEntity> lastMsgList = new ArrayList<>();
        final List<SessionEntity> livechatList = new ArrayList<>();
        final List<SessionEntity> otherLivechatList = new ArrayList<>();

        for (SessionEntity it : sessionList) {
            if (7 == it.getSession().getSessionType()) {
                final long sessionId = it.getSession().getSessionId();
                if (ChatHelper.isLivechatReceiverByOthers(sessionId)) {
                    otherLivechatList.add(it);
                } else {
                    livechatList.add(it);
                }
            } else {
                lastMsgList.add(it);
            }
        }

        mRecentSessionList.clear();
        mRecentSessionList.addAll(lastMsgList);

        mLivechatSessionList.clear();
        mLivechatSessionList.addAll(livechatList);

        mOtherLivechatSessionList.clear();
        mOtherLivechatSessionList.addAll(otherLivechatList);

        lastMsgList.clear();
        livechatList.clear();
        otherLivechatList.clear();
    }

    /**
     * 设置数据为空
     */
    private void setupEmpty() {
        final boolean isLogin = IMSDK.instance(mActivity).isLoginSuccess(0);
        final boolean isNetAvailable = NetWorkStatusHelper.isNetAvailable(mActivity);
        final boolean hasSessions = !mSessionList.isEmpty();

        if (DEBUG) {
            L.i(TAG, "login success: %b, hasSessions: %b, net available: %b", isLogin, hasSessions, isNetAvailable);
        }

        if (hasSessions) {
            tvNoMessages.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            if (isNetAvailable) {
                tvNoMessages.setVisibility(isLogin ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(isLogin ? View.GONE : View.VISIBLE);
            } else {
                tvNoMessages.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSessionUnread(int account, Map<Long, UnreadStatus.UnreadList> map) {
        super.onSessionUnread(account, map);
        if (DEBUG) {
            L.d(TAG, "onSessionUnread: ");
        }
        updateUnreadCount();
        updateAdapter(new ArrayList<>(mSessionList));
    }

    @Override
    public void toChatConversation(final int account, final IMCreateSession imCreateSession, final long userId, final boolean isGroup, final String groupName, boolean isEnter) {
        super.toChatConversation(account, imCreateSession, userId, isGroup, groupName, isEnter);

        if (DEBUG) {
            L.i(TAG, "toChatConversation isGroup %b, groupName: %s, chatId: %d, isEnter: %b", isGroup, groupName, userId, isEnter);
        }

        if (!isEnter) {
            L.v(TAG, "don't enter conversation");
            return;
        }

        if (isGroup) {
            final IntentExtra extra = new IntentExtra().setSessionType(2)
                    .setSessionId(imCreateSession.getSessionId())
                    .setLastMsgSeq(-1L)
                    .setSessionName(groupName)
                    .setShowInput(true);
            ChatActivity.toChat(mActivity, extra);
        } else {
            final IntentExtra extra = new IntentExtra().setSessionId(imCreateSession.getSessionId())
                    .setLastMsgSeq(-1L)
                    .setSessionName(ChatHelper.chatUsername(mActivity, userId))
                    .setUserId(userId)
                    .setShowInput(true);
            ChatActivity.toChat(mActivity, extra);
        }
    }

    @Override
    public void onMessageRead(int account, BaseResponse messageRead) {
        super.onMessageRead(account, messageRead);
        if (DEBUG) {
            L.d(TAG, "onMessageRead: ");
        }
        updateUnreadCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (DEBUG) {
            L.i(TAG, "requestCode %d, resultCode %d", requestCode, resultCode);
        }

        if (requestCode == 555 && resultCode == Activity.RESULT_OK) {
            ArrayList<UCMContactAccount> accountList = data.getParcelableArrayListExtra("accounts");

            if (null != accountList) {
                if (1 == accountList.size()) {
                    ChatComponent.newInstance().toChat(mActivity, accountList.get(0));
                } else {
                    final Intent intent = new Intent(mActivity, ChatGroupCreateActivity.class);
                    intent.putExtra("accounts", accountList);
                    intent.putExtra("tab", data.getIntExtra("tab", 1));
                    mActivity.startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onAccountStatusChanged() {
        super.onAccountStatusChanged();

        if (DEBUG) {
            L.i(TAG, "onAccountStatusChanged ");
        }

        if (!isAdded() || null == mChatListAdapter) {
            return;
        }
        final int[] positions = ViewUtil.calculateNotifyRange(recyclerView);

        if (DEBUG) {
            L.d(TAG, "firstPosition: %d, count: %d", positions[0], positions[1]);
        }
        mChatListAdapter.notifyItemRangeChanged(positions[0], positions[1], "notify_status_changed");
    }

    @Override
    public void onAccountsChanged() {
        super.onAccountsChanged();

        if (DEBUG) {
            L.d(TAG, "onAccountsChanged: %d", ContactCache.newCache().getImAccounts().size());
        }

        ChatManager.newInstance().updateUserId(ContactCache.newCache().getMeAccount().getUser_id());

        mChatListAdapter.notifyItemRangeChanged(0, mChatListAdapter.getItemCount(), "notify_contacts_changed");
        mChatListAdapter.notifyItemRangeChanged(0, mChatListAdapter.getItemCount(), "notify_status_changed");

        updateAdapter(new ArrayList<>(mSessionList));
    }

    private void dismissLoading() {
        if (null != mLoading && mLoading.getVisibility() == View.VISIBLE) {
            if (DEBUG) {
                L.i(TAG, "dismissLoading: ");
            }
            mLoading.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (null != mLoading && ContactCache.newCache().getAllAccounts().isEmpty()) {
            if (DEBUG) {
                L.i(TAG, "showLoading: ");
            }
            mLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onChatGroupIconChanged(int account, UpdateGroupIconResponse response) {
        if (DEBUG) {
            L.i(TAG, "onChatGroupIconChanged ");
        }
        onGroupAvatarModify(response.getSessionId());
    }

    @Override
    public void onKickOutGroup(int account, long sessionId, String groupName) {
        super.onKickOutGroup(account, sessionId, groupName);

        if (ChatHelper.isFP14(mActivity)) {
            if (DEBUG) {
                L.d(TAG, "onKickOutGroup: the version is FP14");
            }
            return;
        }

        PromptManager.newInstance().addQueue(new PromptMessage(0L, groupName, 2));
        if (isChatVisible()) {
            PromptManager.newInstance().showPrompt(mActivity);
        }
    }

    @Override
    public void onChatOnTop(int account, SessionStatusCommonResponse response) {
        if (DEBUG) {
            L.i(TAG, "onChatOnTop: %s", response.toString());
        }

        final int errorCode = response.getErrorCode();
        if (errorCode == 0) {
            updateSessionTopStatus(response.getSessionId(), response.getStatus());
        } else {
            Toast.makeText(mActivity, ErrorCode.getServerErrorCode(mActivity, errorCode), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateSessionTopStatus(long sessionId, int status) {
        if (DEBUG) {
            L.d(TAG, "updateSessionTopStatus sessionId: %d, topStatus: %d", sessionId, status);
        }

        List<SessionEntity> mRecentSessionList = new ArrayList<>(this.mRecentSessionList);
        int index = index(sessionId, mRecentSessionList);

        if (DEBUG) {
            L.d(TAG, "updateSessionTopStatus index: %d", index);
        }
        if (index >= 0) {
            SessionEntity sessionEntity = mRecentSessionList.remove(index);
            sessionEntity.getSession().setSessionOnTop(status);

            if (1 == status) {
                mRecentSessionList.add(0, sessionEntity);
            } else {
                int indexNoTop = indexFirstNoTop(mRecentSessionList);
                if (DEBUG) {
                    L.d(TAG, "updateSessionTopStatus indexNoTop: %d", indexNoTop);
                }
                if (indexNoTop >= 0) {
                    mRecentSessionList.add(indexNoTop, sessionEntity);
                }
            }

            int insertIndex = insertIndex(getRecentSession());
            mAllSessionList.removeAll(this.mRecentSessionList);
            this.mRecentSessionList.clear();
            this.mRecentSessionList.addAll(mRecentSessionList);

            mAllSessionList.addAll(insertIndex, this.mRecentSessionList);
            mChatListAdapter.notifyItemRangeChanged(0, mAllSessionList.size());
        }
    }

    private int indexFirstNoTop(List<SessionEntity> sessionList) {
        int index = 0;
        for (int i = 0; i < sessionList.size(); ++i) {
            if (1 != sessionList.get(i).getSession().getSessionOnTop()) {
                index = i;
                break;
            }
        }
        return index;
    }

    private int index(long sessionId, List<SessionEntity> list) {
        int idx = -1;
        for (int i = 0; i < list.size(); ++i) {
            long id = list.get(i).getSession().getSessionId();
            if (sessionId == id) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    public void updateUnreadCount() {
        if (null != mActivity && mActivity instanceof HomeActivity) {
            ((HomeActivity) mActivity).updateUnreadMessage();
        }
    }

    public void checkSupportVersion() {
        if (!WavePrivilegeHelper.enableChat(0)) {
            recyclerView.setVisibility(View.GONE);
            noSupportLayout.setVisibility(View.VISIBLE);
            tvNoSupport.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.img_function_disabled, 0, 0);
            tvNoSupport.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.size_8));
            tvNoSupport.setText(R.string.function_is_disabled);
            return;
        }
        tvNoSupport.setText(R.string.chat_not_support);
        final double version = HttpManager.instance(mActivity).getVersion(0);
        final boolean isSupport = version >= 2.0;
        if (DEBUG) {
            L.i(TAG, "version: %f, isSupport: %b", version, isSupport);
        }
        recyclerView.setVisibility(isSupport ? View.VISIBLE : View.GONE);
        noSupportLayout.setVisibility(isSupport ? View.GONE : View.VISIBLE);
    }

    private void showPopWindows(View view, final int position) {
        mChatListAdapter.setLongPressIndex(position);
        mChatListAdapter.notifyItemRangeChanged(0, mChatListAdapter.getItemCount());

        final SessionEntity entity = mAllSessionList.get(position);
        if (null == mSessionOptionsPopup) {
            mSessionOptionsPopup = new ChatSessionOptions(mActivity);
            mSessionOptionsPopup.setOnDismissListener(() -> {
                mChatListAdapter.setLongPressIndex(-1);
                mChatListAdapter.notifyItemRangeChanged(0, mChatListAdapter.getItemCount());
            });
            mSessionOptionsPopup.setOnItemOptionClickListener((view1, popupItem, position1) -> {
                mSessionOptionsPopup.dismiss();
                onOptionItemClick(popupItem, position1);
            });
        }
        mSessionOptionsPopup.setTargetPosition(position);
        mSessionOptionsPopup.notifyDataChanged(getPopupItems(entity.getSession()));
        mSessionOptionsPopup.show(view);
    }

    private List<PopupItem> getPopupItems(final IMSession session) {
        final List<PopupItem> mPopupItems = new ArrayList<>();
        if (ChatHelper.isChatLiveChat(session)) {
            PopupItem mHideSessionPopupItem = new PopupItem(mActivity.getResources().getString(R.string.hide_session), 2);
            mPopupItems.add(mHideSessionPopupItem);

            PopupItem messageNoticeItem = new PopupItem(mActivity.getString(ChatHelper.isMessageDnd(session) ? R.string.chat_turn_on_message_reminder : R.string.disturb), 5);
            mPopupItems.add(messageNoticeItem);

            return mPopupItems;
        }
        if (session.getSessionOnTop() == 1) {
            PopupItem mTopItem = new PopupItem(mActivity.getResources().getString(R.string.cancel_session_on_top), 0);
            mPopupItems.add(mTopItem);
        } else {
            PopupItem mTopItem = new PopupItem(mActivity.getResources().getString(R.string.set_session_on_top), 0);
            mPopupItems.add(mTopItem);
        }

        if (1 == session.getSessionType()) {
            PopupItem mDetailPopupItem = new PopupItem(mActivity.getResources().getString(R.string.chat_settings_title), 1);
            mPopupItems.add(mDetailPopupItem);
        } else if (2 == session.getSessionType()) {
            PopupItem mDetailPopupItem = new PopupItem(mActivity.getResources().getString(R.string.chat_group_settings_title), 1);
            mPopupItems.add(mDetailPopupItem);
        } else if (3 == session.getSessionType()) {
            PopupItem mDetailPopupItem = new PopupItem(mActivity.getResources().getString(R.string.chat_settings_title), 1);
            mPopupItems.add(mDetailPopupItem);
        } else if (8 == session.getSessionType()) {
            PopupItem mDetailPopupItem = new PopupItem(mActivity.getResources().getString(R.string.chat_settings_title), 1);
            mPopupItems.add(mDetailPopupItem);
        } else if (11 == session.getSessionType()) {
            PopupItem systemMessageNoticeItem = new PopupItem(mActivity.getString(ChatHelper.isMessageDnd(session) ? R.string.chat_turn_on_message_reminder : R.string.disturb), 5);
            mPopupItems.add(systemMessageNoticeItem);
        }


        PopupItem mHistoryPopupItem = new PopupItem(mActivity.getResources().getString(R.string.hide_session), 2);
        mPopupItems.add(mHistoryPopupItem);

        if (WavePrivilegeHelper.enableChatDelete(0)) {
            PopupItem mClearPopupItem = new PopupItem(mActivity.getString(R.string.chat_clear_session_history), 3);
            mPopupItems.add(mClearPopupItem);
        }

        return mPopupItems;
    }

    private void onOptionItemClick(final PopupItem popupItem, final int position) {
        final IMSession session = mAllSessionList.get(position).getSession();
        final int itemId = popupItem.getItemId();
        if (itemId == 0) {
            pinnedToTop(session);
        } else if (itemId == 1) {
            boolean isSingle = 1 == session.getSessionType();
            boolean isVoiceMail = 3 == session.getSessionType();
            long chatId = isVoiceMail ? -200L : isSingle ? ChatHelper.chatId(session) : -1L;
            ChatDetailActivity.start(mActivity,
                    chatId,
                    session.getSessionId(),
                    session.getSessionType(),
                    session.getGroupName(),
                    10002,
                    session.getSessionOnTop(),
                    session.getDnd());
        } else if (itemId == 2) {
            IMSDK.instance(mActivity).hideSession(0, session.getSessionId());
        } else if (itemId == 3) {
            ChatDeleteConfirmDialog.newInstance(session.getSessionId(), session.getSessionType()).show(mActivity.getFragmentManager(), TAG);
        } else if (itemId == 5) {
            boolean isDnd = ChatHelper.isMessageDnd(session);
            IMSDK.instance(mActivity).setSessionDND(0, session.getSessionId(), isDnd ? 0 : 1);
        }
    }

    private void pinnedToTop(IMSession session) {
        if (null == session) {
            L.e(TAG, "pinnedToTop: session is null.");
            return;
        }
        final int topStatus = session.getSessionOnTop();
        final long sessionId = session.getSessionId();

        // Already pinned: unpin it
        if (1 == topStatus) {
            L.d(TAG, "pinnedToTop: session is already top. and cancel session pinned top");
            mSessionOptionsPopup.dismiss();
            IMSDK.instance(mActivity).setSessionOnTop(0, sessionId, 0);
            return;
        }

        // At most 10 pinned sessions
        final int count = this.countSessionTop();
        if (DEBUG) {
            L.d(TAG, "pinnedToTop: session top count is %d", count);
        }
        if (count >= 10) {
            mSessionOptionsPopup.dismiss();
            Toast.makeText(getActivity(), getString(R.string.chat_session_top_limit), Toast.LENGTH_SHORT).show();
            return;
        }
        mSessionOptionsPopup.dismiss();
        IMSDK.instance(mActivity).setSessionOnTop(0, sessionId, 1);
    }

    private int countSessionTop() {
        int count = 0;
        List<SessionEntity> sessionIdList = mAllSessionList.stream().filter(this::isPinnedTop).collect(Collectors.toList());
        if (DEBUG) {
            L.d(TAG, "countSessionTop: count = %d", sessionIdList.size());
            if (sessionIdList.size() >= 10) {
                List<Long> idList = sessionIdList.stream().map(i -> i.getSession().getSessionId()).collect(Collectors.toList());
                L.d(TAG, "countSessionTop: sessionIdList = %s", idList.toString());
            }
        }
        count = sessionIdList.size();
        return count;
    }

    private boolean isPinnedTop(SessionEntity session) {
        if (null == session) {
            return false;
        }
        final IMSession imSession = session.getSession();
        return (null != imSession && 1 == imSession.getSessionOnTop());
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != mSessionOptionsPopup) {
            mSessionOptionsPopup.dismiss();
        }
    }

    @Override
    public void onDateFormatChanged() {
        if (null != mChatListAdapter) {
            mChatListAdapter.notifyItemRangeChanged(0, mChatListAdapter.getItemCount());
        }
    }

    public void onDoubleClick() {
        final List<Integer> indexes = unreadIndexList();
        final int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        final boolean isEnable = !indexes.isEmpty();

        if (DEBUG) {
            L.d(TAG, "onDoubleClick: %b, %d", isEnable, position);
        }

        if (isEnable) {
            int index = next(position, indexes);
            if (DEBUG) {
                L.d_debug(TAG, "onDoubleClick index: %d", index);
            }

            if (isExpandEnable(index)) {
                if (DEBUG) {
                    L.d_debug(TAG, "onDoubleClick: expand list");
                }
                final int chatClassify = chatClassify(index);
                expandList(chatClassify, index);

                index = next(position, unreadIndexList());
            }
            mLayoutManager.scrollToPositionWithOffset(index, 0);
        } else {
            if (0 != position) {
                mLayoutManager.scrollToPositionWithOffset(0, 0);
            }
        }
    }

    private int chatClassify(int index) {
        return mAllSessionList.get(index).getChatClassify();
    }

    private int next(int position, List<Integer> indexes) {
        if (indexes.isEmpty()) {
            return position;
        }

        for (Integer index : indexes) {
            if (0 == position && isCollapse(position)) {
                return index;
            }
            if (index > position) {
                return index;
            }
        }
        return indexes.get(0);
    }

    private boolean isCollapse(final int position) {
        final int chatClassify = mAllSessionList.get(position).getChatClassify();
        boolean isExpand = mAllSessionList.get(position).isExpand();
        if (1 == chatClassify || 2 == chatClassify) {
            return !isExpand && ChatHelper.unreadCount(0, chatClassify) > 0;
        }
        return false;
    }


    private List<Integer> unreadIndexList() {
        final List<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < mAllSessionList.size(); i++) {
            final boolean isExpand = mAllSessionList.get(i).isExpand();
            final int chatClassify = mAllSessionList.get(i).getChatClassify();
            final long sessionId = mAllSessionList.get(i).getSession().getSessionId();

            if (0 == chatClassify) {
                long unreadCount = MessageUnreadCache.newCache().getUnreadCount(0, sessionId);
                if (unreadCount > 0) {
                    indexList.add(i);
                }
            } else {
                final int unreadCount = ChatHelper.unreadCount(0, chatClassify);
                if (unreadCount > 0 && (!isExpand)) {
                    indexList.add(i);
                }
            }
        }
        if (DEBUG) {
            L.d_debug(TAG, "unreadIndexList: %s", indexList);
        }
        return indexList;
    }

    private boolean isExpandEnable(int index) {
        final SessionEntity entity = mAllSessionList.get(index);
        return 0 != entity.getChatClassify() && (!entity.isExpand());
    }

    @Override
    public void onClearUserChatData(int account, boolean isLogin) {
        super.onClearUserChatData(account, isLogin);
        if (account == 0) {
            if (DEBUG) {
                L.d(TAG, "clear and refresh session list isLogin: %b", isLogin);
            }

            if (!isLogin) {
                Toast.makeText(mActivity, mActivity.getString(R.string.chat_clear_history_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void changedGroupMembers(int account, HistoryMsg.MessageItem messageItem) {
        if (messageItem.getMsgType() != 4) {
            return;
        }
        if (messageItem.getMsgSubType() == 2 ||
                messageItem.getMsgSubType() == 5 ||
                messageItem.getMsgSubType() == 1) {
            SessionMembersTask.newTask().getSessionMembers(mActivity, account, messageItem.getSessionId());
        }
    }

    private void onOwnerTransferMessage(int account, HistoryMsg.MessageItem messageItem) {
        final int errorCode = messageItem.getErrorCode();
        if (errorCode == 0) {
            final boolean isOwnerTransfer = messageItem.getMsgType() == 4 && messageItem.getMsgSubType() == 6;
            if (DEBUG) {
                L.d(TAG, "onOwnerTransferMessage: %b", isOwnerTransfer);
            }
            if (isOwnerTransfer) {
                SessionMembersTask.newTask().getSessionMembers(mActivity, account, messageItem.getSessionId());
                if (DEBUG) {
                    L.d(TAG, "will update chat group members");
                }
            }
        }
    }

    private void checkOtherLivechatExpandEnable() {
        if (mLivechatSessionList.isEmpty() && mRecentSessionList.isEmpty()) {
            getOtherLivechatSession().setExpand(true);
        }
    }

    @Subscribe(action = "contactSortRuleChanged")
    public void onContactSortRuleChanged() {
        if (DEBUG) {
            L.d(TAG, "onContactSortRuleChanged: ");
        }
        mChatListAdapter.notifyItemRangeChanged(0, mChatListAdapter.getItemCount());
    }

    @Subscribe(action = "hidden_personal_center_settings")
    public void onPersonalCenterHiddenChanged(boolean hidden) {
        if (DEBUG) {
            L.d(TAG, "onPersonalCenterHiddenChanged: %b", hidden);
        }
        hiddenPersonalCenter = hidden;
        if (hiddenPersonalCenter) {
            PromptManager.newInstance().showPrompt(mActivity);
        }
    }

    @Subscribe(action = "group_avatar_modify")
    public void onGroupAvatarModify(long sessionId) {
        if (DEBUG) {
            L.d(TAG, "onGroupAvatarModify: %d", sessionId);
        }
        for (int i = 0; i < mAllSessionList.size(); i++) {
            IMSession session = mAllSessionList.get(i).getSession();
            if (session != null && session.getSessionId() == sessionId) {
                mChatListAdapter.notifyItemChanged(i, "notify_group_avatar_modify");
            }
        }
    }

    @Subscribe(action = "update_wave_privilege")
    public void onUpdateWavePrivilege(WavePrivilegeChangedData wavePrivilegeChangedData) {
        checkSupportVersion();
    }

    private boolean isChatVisible() {
        final int tab = SharePreferenceUtil.getAppTabMemory(mActivity);
        final boolean isTabChat = 0 == tab;

        if (DEBUG) {
            L.d(TAG, "isChatVisible tab: %d, isAdded: %b, isVisible: %b, hiddenPersonalCenter: %b", tab, isAdded(), isVisible(), hiddenPersonalCenter);
        }

        return isAdded() && isVisible() && isTabChat && hiddenPersonalCenter;
    }

    public void onFocusChanged() {
        if (DEBUG) {
            L.d(TAG, "onFocusChanged: ");
        }

        PromptManager.newInstance().showPrompt(mActivity);
    }

    public boolean isShowLoading() {
        return mLoading != null && mLoading.getVisibility() == View.VISIBLE;
    }
}
