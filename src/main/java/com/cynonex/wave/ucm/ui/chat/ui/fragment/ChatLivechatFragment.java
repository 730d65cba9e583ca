/*
 * Shows the live-chat sessions loaded through IMSDK, keeping only those with session type 7 and
 * live-chat status 3, and splits them into two groups by whether ChatManager reports the live-chat
 * receiver as the current user. When both groups have rows, each group sits under a header row
 * (classify 4 or 5) that can be tapped to fold or unfold it in place; otherwise all rows are shown
 * flat with no headers. loadData only sends the request; the sessions arrive later in
 * onSessionLivechatList, pass through filterLivechat and the asynchronous
 * TextMessageSpannableTask, and end in updateSessionList. mSessionList is the adapter's own
 * backing list, so each change to it is paired with an adapter notify call. Incoming messages of
 * type 4 either reload the list or remove one row.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.im.sdk.entity.SessionEntity;
import com.cynonex.wave.ucm.ui.chat.factory.ExtraFactory;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatLivechatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatListAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.drecoration.ChatDividerItemDecoration;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.text.TextMessageSpannableTask;
import com.cynonex.wavesdk.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatLivechatFragment extends ChatBaseFragment implements OnItemClickListener {

    RecyclerView mRecyclerView;
    SmartRefreshLayout mSmartRefreshLayout;
    ChatListAdapter mChatListAdapter;
    TextView mNoMessagesTv;
    ProgressBar mProgressBar;
    LinearLayoutManager mLinearLayoutManager;
    /**
     * Backing list handed to ChatListAdapter by reference; it holds header rows and session rows
     * in display order.
     */
    List<SessionEntity> mSessionList;
    /**
     * Sessions whose live-chat receiver is the current user; refilled on every load and used to
     * fold or unfold under the classify-4 header.
     */
    List<SessionEntity> mLivechatList;
    /**
     * Sessions received by anyone else; shown under the classify-5 header.
     */
    List<SessionEntity> mOtherLivechatList;
    /**
     * Header rows are created lazily and kept across reloads, so their expanded flags survive a
     * refresh.
     */
    SessionEntity mLivechatSession;
    SessionEntity mOtherLivechatSession;
    /**
     * Latest request, kept so onTimeout can match its tid; each loadData call replaces it.
     */
    IMRequestEntity mRequest;
    int mLivechatType;
    public static final String TAG = "ChatLivechatFragment";

    /**
     * Puts the type in the arguments under "livechatType", where args() reads it back after view
     * creation.
     */
    public static ChatLivechatFragment newInstance(int livechatType) {
        Bundle bundle = new Bundle();
        bundle.putInt("livechatType", livechatType);
        ChatLivechatFragment fragment = new ChatLivechatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_livechat_list, container, false);
    }

    /**
     * findView must run first because the setup steps use its views, and setupRecyclerView creates
     * the lists before loadData can start callbacks that fill them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        setupActionBar(view);
        setupRecyclerView();
        setupSmartRefreshLayout();
        args();
        loadData(true);
    }

    private void findView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mSmartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        mProgressBar = view.findViewById(R.id.progressBar);
        mNoMessagesTv = view.findViewById(R.id.tv_no_messages);

        // setCompoundDrawables draws nothing unless the drawable already has bounds, so they are
        // set here to its intrinsic size.
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.mipmap.chat_no_process_livechat);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mNoMessagesTv.setCompoundDrawables(null, drawable, null, null);
        }
    }

    private void setupActionBar(View view) {
        TextView tvTitle = view.findViewById(R.id.tv_actionbar_title);
        tvTitle.setText(getString(R.string.chat_popup_menu_processed_livechat));
        setTitleNoMaxWidth(tvTitle);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_live_chat_action_title_text_size));
        view.findViewById(R.id.btn_back).setOnClickListener(v -> mActivity.onBackPressed());

        // menu
        ImageButton ibMenu = view.findViewById(R.id.btn_menu);
        ibMenu.setVisibility(View.VISIBLE);
        ibMenu.setImageResource(R.mipmap.ic_chat_search);
        // Search opens only when the host is a ChatLivechatActivity; in any other activity the
        // button does nothing.
        ibMenu.setOnClickListener(v -> {
            if (mActivity instanceof ChatLivechatActivity) {
                ((ChatLivechatActivity) mActivity).searchLivechat();
            }
        });

        // set background color to white
        view.findViewById(R.id.layout_content_frame).setBackgroundResource(R.color.white);
    }

    private void setupRecyclerView() {
        DividerItemDecoration mChatListDivider = new ChatDividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider);
        if (drawable != null) {
            mChatListDivider.setDrawable(drawable);
        }

        mLinearLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        mSessionList = new ArrayList<>();
        mLivechatList = new ArrayList<>();
        mOtherLivechatList = new ArrayList<>();
        // The adapter reads mSessionList directly, so later changes go through this same list
        // instead of a new one.
        mChatListAdapter = new ChatListAdapter(mActivity, mSessionList);
        mChatListAdapter.setOnItemClickListener(this);

        mRecyclerView.setAdapter(mChatListAdapter);
        mRecyclerView.addItemDecoration(mChatListDivider);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }

    /**
     * Pull-to-refresh and load-more are both off, so the list changes only through the SDK
     * callbacks below.
     */
    private void setupSmartRefreshLayout() {
        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setEnableAutoLoadMore(false);
    }

    /**
     * With no arguments bundle mLivechatType stays 0; with a bundle that lacks the key it becomes
     * 1.
     */
    private void args() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mLivechatType = bundle.getInt("livechatType", 1);
        }
    }

    /**
     * The spinner shows only when the SDK reports the request as sent and the caller asked for it;
     * reloads started by messages or login pass false and refresh without a spinner.
     */
    private void loadData(boolean show) {
        mRequest = IMSDK.instance(mActivity).getLiveChatSessionList(0);
        if (mRequest.isRequested && show) {
            showLoading();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        final SessionEntity entity = mSessionList.get(position);
        final IMSession session = entity.getSession();
        int chatClassify = entity.getChatClassify();

        // 4 and 5 are the collapsible section headers
        if (4 == chatClassify || 5 == chatClassify) {
            expandList(position);
        } else if (ChatHelper.isChatLiveChat(session)) {
            // Rows that are neither headers nor live-chat sessions do nothing when tapped.
            ChatActivity.toChat(mActivity, ExtraFactory.newExtra(session.getSessionId()));
        }
    }

    /**
     * Shows or hides a group directly below its header without rebuilding the list. Example: [H4,
     * a, b, H5, c] with H4 expanded: insertIndex gives 1, removeAll drops a and b (by equals), and
     * notifyItemRangeRemoved(1, 2) leaves [H4, H5, c].
     */
    private void expandList(int position) {
        boolean isExpanded = mSessionList.get(position).isExpand();
        int chatClassify = mSessionList.get(position).getChatClassify();
        int expandIndex = -1;

        if (4 == chatClassify) {
            expandIndex = insertIndex(getLivechatSession());
            if (isExpanded) {
                mSessionList.removeAll(mLivechatList);
                mChatListAdapter.notifyItemRangeRemoved(expandIndex, mLivechatList.size());
            } else {
                mSessionList.addAll(expandIndex, mLivechatList);
                mChatListAdapter.notifyItemRangeInserted(expandIndex, mLivechatList.size());
            }
            mChatListAdapter.notifyItemRangeChanged(expandIndex, mSessionList.size());
        } else if (5 == chatClassify) {
            expandIndex = insertIndex(getOtherLivechatSession());
            if (isExpanded) {
                mSessionList.removeAll(mOtherLivechatList);
                mChatListAdapter.notifyItemRangeRemoved(expandIndex, mOtherLivechatList.size());
            } else {
                mSessionList.addAll(expandIndex, mOtherLivechatList);
                mChatListAdapter.notifyItemRangeInserted(expandIndex, mOtherLivechatList.size());
            }
            mChatListAdapter.notifyItemRangeChanged(expandIndex, mOtherLivechatList.size());
        }

        // The flag is flipped only after the list change, because the value read at the start
        // decides whether rows are added or removed; the payload lets the adapter rebind only the
        // header's expand state.
        mSessionList.get(position).setExpand(!isExpanded);
        mChatListAdapter.notifyItemChanged(position, "notify_chat_list_item_expand");
    }

    /**
     * Position right after the given header; if the header is not in the list, indexOf gives -1
     * and the result is 0.
     */
    private int insertIndex(SessionEntity session) {
        L.d(TAG, "insertIndex: %d", mSessionList.indexOf(session));
        return mSessionList.indexOf(session) + 1;
    }

    /**
     * The spinner is hidden as soon as the raw list arrives, before the filtered sessions are sent
     * to the asynchronous formatting step.
     */
    @Override
    public void onSessionLivechatList(int action, List<IMSession> livechatSession) {
        super.onSessionLivechatList(action, livechatSession);
        L.d(TAG, "onSessionLivechatList: %d", livechatSession.size());
        dismissLoading();
        textMessageSpannable(filterLivechat(livechatSession));
    }

    @Override
    public void onMessageReceived(int action, HistoryMsg.MessageItem item) {
        super.onMessageReceived(action, item);
        L.d(TAG, "onMessageReceived account: %d", action);
        // Only action 0 with message type 4 affects this list: subtype 23 reloads everything
        // quietly, and every other subtype removes the matching session row.
        if (action == 0) {
            int msgType = item.getMsgType();
            int msgSubType = item.getMsgSubType();
            if (4 == msgType) {
                L.d(TAG, "onMessageReceived msgSubType: %d", msgSubType);
                if (23 == msgSubType) {
                    loadData(false);
                } else {
                    deleteLivechat(item.getSessionId());
                }
            }
        }
    }

    /**
     * Finds the first row whose session id matches, then notifies removal and a rebind of every
     * row from that point to the end. Example: 5 rows and a match at 2 give itemCount 3. If
     * nothing matches, index stays -1 and the list is left alone.
     */
    private void deleteLivechat(long sessionId) {
        int index = -1;
        for (int i = 0; i < mSessionList.size(); i++) {
            if (sessionId == mSessionList.get(i).getSession().getSessionId()) {
                index = i;
                break;
            }
        }
        L.d(TAG, "deleteLivechat index: %d", index);
        if (index >= 0) {
            int itemCount = mSessionList.size() - index;
            mChatListAdapter.notifyItemRemoved(index);
            mChatListAdapter.notifyItemRangeChanged(index, itemCount);
            // The row is removed from the list after the notify calls, and also from its
            // group collection mLivechatList or mOtherLivechatList.
            SessionEntity removed = mSessionList.remove(index);
            mLivechatList.remove(removed);
            mOtherLivechatList.remove(removed);
        }
    }

    @Override
    public void onTimeout(int action, Map<Long, IMTimeoutEntity> timeoutMap) {
        super.onTimeout(action, timeoutMap);
        L.d(TAG, "onTimeout: ");
        // Only a timeout for this fragment's latest request hides the spinner; timeouts for other
        // tids are ignored.
        if (mRequest != null && timeoutMap.containsKey(mRequest.tid)) {
            dismissLoading();
        }
    }

    @Override
    public void onLoginSuccess(int account, boolean success) {
        super.onLoginSuccess(account, success);
        L.d(TAG, "onLoginSuccess account: %d, success: %b", account, success);
        // A successful login on account 0 reloads the list without a spinner.
        if (account == 0 && success) {
            loadData(false);
        }
    }

    private void textMessageSpannable(List<IMSession> list) {
        // An empty filtered list shows the empty-state text and removes every row; the notify uses
        // the size from before the clear.
        if (list.isEmpty()) {
            L.d(TAG, "textMessageSpannable: processed livechat is empty");
            mNoMessagesTv.setVisibility(View.VISIBLE);
            mChatListAdapter.notifyItemRangeRemoved(0, mSessionList.size());
            mSessionList.clear();
            return;
        }

        mNoMessagesTv.setVisibility(View.GONE);
        // Builds SessionEntity rows for account 0 off the calling path; the callback then rebuilds
        // the list and hides the spinner.
        TextMessageSpannableTask
                .newTask()
                .with(mActivity)
                .account(0)
                .sessionList(list)
                .onSessionTextMessagesSpannableCallback(chatList -> {
                    updateSessionList(chatList);
                    dismissLoading();
                })
                .execute();
    }

    /**
     * Splits the rows into the two groups, then replaces the whole displayed list with a range
     * removal followed by a range insertion. Example: two rows for the current user and none for
     * others make showClassify false, so the two rows appear flat without headers.
     */
    private void updateSessionList(List<SessionEntity> sessionList) {
        List<SessionEntity> tmpLivechatList = new ArrayList<>();
        List<SessionEntity> tmpOtherLivechatList = new ArrayList<>();

        for (SessionEntity entity : sessionList) {
            long liveChatReceiver = entity.getSession().getLiveChatReceiver();
            // A receiver that ChatManager reports as the current user goes to the own group; every
            // other receiver, for whatever value, goes to the other group.
            if (ChatManager.newInstance().isMe(liveChatReceiver)) {
                tmpLivechatList.add(entity);
            } else {
                tmpOtherLivechatList.add(entity);
            }
        }

        mLivechatList.clear();
        mLivechatList.addAll(tmpLivechatList);

        mOtherLivechatList.clear();
        mOtherLivechatList.addAll(tmpOtherLivechatList);

        mChatListAdapter.notifyItemRangeRemoved(0, mSessionList.size());
        mSessionList.clear();

        // Each group's rows go in only if its header is expanded, so a folded group stays folded
        // after a reload.
        if (showClassify()) {
            mSessionList.add(getLivechatSession());
            if (getLivechatSession().isExpand()) {
                mSessionList.addAll(mLivechatList);
            }
            mSessionList.add(getOtherLivechatSession());
            if (getOtherLivechatSession().isExpand()) {
                mSessionList.addAll(mOtherLivechatList);
            }
        } else {
            mSessionList.addAll(mLivechatList);
            mSessionList.addAll(mOtherLivechatList);
        }
        mChatListAdapter.notifyItemRangeInserted(0, mSessionList.size());
    }

    /**
     * Keeps only sessions with type 7 and live-chat status 3, and sets dnd to 0 on each kept
     * session object, changing the passed-in objects themselves.
     */
    private List<IMSession> filterLivechat(List<IMSession> list) {
        List<IMSession> filterList = new ArrayList<>();
        for (IMSession session : list) {
            int sessionType = session.getSessionType();
            int liveChatStatus = session.getLiveChatStatus();

            if (7 != sessionType || 3 != liveChatStatus) {
                continue;
            }
            session.setDnd(0);
            filterList.add(session);
        }
        return filterList;
    }

    private void dismissLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The header holds an empty IMSession so that code calling getSession on any row gets a
     * non-null session; it starts expanded.
     */
    private SessionEntity getLivechatSession() {
        if (mLivechatSession == null) {
            mLivechatSession = new SessionEntity();
            mLivechatSession.setSession(new IMSession());
            mLivechatSession.setChatClassify(4);
            mLivechatSession.setExpand(true);
        }
        return mLivechatSession;
    }

    private SessionEntity getOtherLivechatSession() {
        if (mOtherLivechatSession == null) {
            mOtherLivechatSession = new SessionEntity();
            mOtherLivechatSession.setSession(new IMSession());
            mOtherLivechatSession.setChatClassify(5);
            mOtherLivechatSession.setExpand(true);
        }
        return mOtherLivechatSession;
    }

    /**
     * Headers appear only when both groups have at least one row.
     */
    private boolean showClassify() {
        L.d(TAG, "showClassify: %d, %d", mLivechatList.size(), mOtherLivechatList.size());
        return !mLivechatList.isEmpty() && !mOtherLivechatList.isEmpty();
    }
}
