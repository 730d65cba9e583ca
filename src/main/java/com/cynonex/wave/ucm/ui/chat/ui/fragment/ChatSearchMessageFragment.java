/*
 * Searches messages of one chat session by keyword and lists the hits in pages, with a button to
 * load more. Typed text is trimmed and stripped of punctuation, then sent to IMSDK.searchChat.
 * Results come back asynchronously through the onSearchMessage callback, which either replaces or
 * appends rows depending on mLoadMore. The msgSeq of the last hit becomes the cursor for the next
 * page, and load-more reuses the stored keyword. Tapping a hit opens ChatActivity positioned at
 * that message.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.bean.ChatSearchMessageData;
import com.cynonex.wave.ucm.ui.chat.bean.IntentExtra;
import com.cynonex.wave.ucm.ui.chat.factory.ExtraFactory;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatSearchMessageAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.widget.SearchEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

public class ChatSearchMessageFragment extends ChatBaseFragment implements ChatSearchMessageAdapter.InnerListener {

    /**
     * Both ASCII and full-width punctuation are removed from the keyword before searching; any
     * character listed here is never sent to the search.
     */
    public static final char[] SPECIAL_SYMBOLS = "+-=:<>{}@*[]()$%^/\\~`;'\"?,|_&%#!＋－＝：《》｛｝＠＊［］（）＄％＾／＼～｀；‘’“”？，。｜＿＆％＃！".toCharArray();

    public static final String TAG = "ChatSearchMessageFragment";

    /**
     * Page size requested from searchChat; a page returned with fewer items than this marks the
     * end of the results.
     */
    public static final int ITEM_COUNT = 20;
    private View mPlaceholderView;
    private SearchEditText mSearchEdit;
    private View mEmptyView;
    private TextView mMeasureTextView;
    private RecyclerView mRecyclerView;
    private ChatSearchMessageAdapter mAdapter;

    /**
     * Y position of the last ACTION_DOWN, used to tell a scroll drag from a tap.
     */
    private float mStartY;
    private boolean mLoadMore = false;
    private String mKeyword;
    /**
     * Paging cursor: 0 for a new search, otherwise the msgSeq of the last hit received.
     */
    private long mMsgSeq;
    private long mSessionId = 0;
    /**
     * The keyboard opens automatically only on the first resume, not when returning from the
     * opened chat.
     */
    private boolean mFirstResume = true;
    private SmartRefreshLayout mRefreshLayout;

    public static ChatSearchMessageFragment newInstance(long sessionId) {
        Bundle args = new Bundle();
        args.putLong("sessionId", sessionId);
        ChatSearchMessageFragment fragment = new ChatSearchMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_search_message, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        setupSearchView();
        setupRecyclerView();
        setupSmartRefreshLayout();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mSessionId = bundle.getLong("sessionId", 0);
        }
        showPlaceholder();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirstResume) {
            showSoftInput();
            mFirstResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Common.hiddenInputSoft(getActivity(), mSearchEdit);
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void findView(View view) {
        mSearchEdit = view.findViewById(R.id.search_edit_text);
        mEmptyView = view.findViewById(R.id.empty_view);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mPlaceholderView = view.findViewById(R.id.placeholder_view);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mMeasureTextView = view.findViewById(R.id.measure_text_view);
        view.findViewById(R.id.back_button).setOnClickListener(v -> mActivity.onBackPressed());
    }

    private void setupRecyclerView() {
        Drawable drawable = ActivityCompat.getDrawable(getActivity(), R.drawable.divider_start_76);
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        if (drawable != null) {
            decoration.setDrawable(drawable);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mAdapter = new ChatSearchMessageAdapter(mActivity);
        mAdapter.setListener(this);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    mStartY = e.getY();
                } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    // A vertical drag of more than 10 pixels since touch-down hides the keyboard;
                    // the event is not intercepted, so the list still scrolls.
                    if (Math.abs(e.getY() - mStartY) > 10) {
                        Common.hiddenInputSoft(getActivity(), mSearchEdit);
                    }
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });
    }

    private void setupSearchView() {
        mSearchEdit.setListener(new SearchEditText.SearchEditListener() {
            @Override
            public boolean onKey(int keyCode, KeyEvent event) {
                if (event == null) {
                    return false;
                }
                // Enter is consumed on both key down and key up, but a search starts only on key
                // up, so one key press starts one search.
                boolean handled = keyCode == KeyEvent.KEYCODE_ENTER;
                if (handled && event.getAction() == KeyEvent.ACTION_UP) {
                    startSearch();
                }
                return handled;
            }

            @Override
            public void onClearText() {
                showPlaceholder();
                showSoftInput();
            }

            @Override
            public void onSearch() {
                startSearch();
            }
        });
    }

    /**
     * A fresh search starts at cursor 0 and replaces the current result list.
     */
    private void startSearch() {
        loadData(mSearchEdit.getText(), 0, false);
    }

    private void showSoftInput() {
        mSearchEdit.requestFocusEdit();
        Common.showSoft(mSearchEdit.getEditText(), mActivity);
    }

    private void setupSmartRefreshLayout() {
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableAutoLoadMore(false);
        // Load-more uses the stored filtered keyword and cursor, not the current text box, so
        // edits made after a search do not change later pages.
        mRefreshLayout.setOnLoadMoreListener(refresh -> loadData(mKeyword, mMsgSeq, true));
    }

    /**
     * Scans the whole table for each character, which is a linear scan per keyword character.
     */
    private static boolean isSpecialSymbols(char ch) {
        for (int i = SPECIAL_SYMBOLS.length - 1; i >= 0; i--) {
            if (SPECIAL_SYMBOLS[i] == ch) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when the keyword is null or empty after trimming and filtering. Example: " a+b
     * " is trimmed to "a+b" and filtered to "ab"; "+++" filters to empty, so no request is sent
     * and the previous keyword stays.
     */
    private void loadData(String keyword, long msgSeq, boolean loadMore) {
        UCMLog.i(TAG, "loadData: keyword=" + keyword);
        if (keyword == null) {
            return;
        }
        keyword = keyword.trim();

        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < keyword.length(); i++) {
            char ch = keyword.charAt(i);
            if (!isSpecialSymbols(ch)) {
                buffer.append(ch);
            }
        }
        keyword = buffer.toString();
        UCMLog.i(TAG, "loadData: filtered keyword=" + keyword);
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Only a non-empty filtered keyword is stored, and it is also what ChatSearchMessageData
        // uses for its output.
        mKeyword = keyword;

        hidSoftInput();
        // The cursor and mode are stored before the request so that onSearchMessage knows whether
        // to append or replace.
        mMsgSeq = msgSeq;
        mLoadMore = loadMore;
        UCMLog.i(TAG, "loadData: searchChat: msgSeq=" + msgSeq + ", loadMore=" + loadMore + ", sessionId=" + mSessionId);
        IMSDK.instance(mActivity).searchChat(0, mSessionId, mKeyword, msgSeq, ITEM_COUNT);
    }

    private void showPlaceholder() {
        mRefreshLayout.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mPlaceholderView.setVisibility(View.VISIBLE);
    }

    /**
     * A non-empty result shows the list and an empty result shows the empty view; the placeholder
     * is hidden in both cases.
     */
    private void showSuccess() {
        UCMLog.i(TAG, "showSuccess: count=" + mAdapter.getItemCount());
        if (mAdapter.getItemCount() > 0) {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mRefreshLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        mPlaceholderView.setVisibility(View.GONE);
    }

    private List<ChatSearchMessageData> buildList(List<HistoryMsg.MessageItem> messageItems) {
        return ChatSearchMessageData.createList(mActivity, messageItems, mMeasureTextView, mKeyword);
    }

    @Override
    public void onSearchMessage(int result, List<HistoryMsg.MessageItem> items) {
        super.onSearchMessage(result, items);

        List<ChatSearchMessageData> chatSearchMessageDataList = buildList(items);

        int size = items.size();
        UCMLog.i(TAG, "onSearchMessage: size=" + size + ", loadMore=" + mLoadMore);
        boolean noMoreData;
        // Example: 20 hits keep load-more enabled, while 7 hits (or 0) set no-more-data.
        if (size < ITEM_COUNT) {
            noMoreData = true;
        } else {
            noMoreData = false;
        }
        // get last message msgSeq
        if (size > 0) {
            // The cursor advances only when the page has items; an empty page leaves the previous
            // cursor in place.
            mMsgSeq = items.get(size - 1).getMsgSeq();
            UCMLog.i(TAG, "onSearchMessage: update msgSeq=" + mMsgSeq);
        }
        // Load-more pages are appended and end the footer's loading state, while a new search
        // replaces the list and switches from placeholder to results or empty view.
        if (mLoadMore) {
            mAdapter.appendData(chatSearchMessageDataList);
            mRefreshLayout.finishLoadMore(0, true, noMoreData);
        } else {
            mAdapter.setDataList(chatSearchMessageDataList);
            mRefreshLayout.setNoMoreData(noMoreData);
            showSuccess();
        }
    }

    private void hidSoftInput() {
        Common.hiddenInputSoft(mActivity, mSearchEdit.getEditText());
    }

    @Override
    public void onClickItem(int position, ChatSearchMessageData data) {
        hidSoftInput();
        HistoryMsg.MessageItem messageItem = data.getMessageItem();
        // The hit opens only when its session is in SessionCache; otherwise the tap is only
        // logged.
        IMSession session = SessionCache.newCache().getSession(messageItem.getSessionId());
        if (session == null) {
            L.d(TAG, "onClickItem: session is null");
            return;
        }
        // The chat is opened with fromFav set and a target msgSeq so it can locate the tapped
        // message.
        IntentExtra intentExtra = ExtraFactory.newExtra(session.getSessionId())
                .setFromFav(true)
                .setTargetMsgSeq(messageItem.getMsgSeq());
        ChatActivity.toChat(mActivity, intentExtra);
    }
}
