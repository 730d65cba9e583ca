/*
 * Searches the messages of one chat session by keyword and shows the hits in a paged list. The
 * session id comes from the arguments written by newInstance. Typed text reaches loadData through
 * startSearch, or the stored keyword and cursor reach it through the refresh layout's load-more.
 * loadData strips the characters in SPECIAL_SYMBOLS, stores the keyword, cursor and load-more
 * flag, and asks the SDK's searchChat for ITEM_COUNT items. onSearchMessage turns the returned
 * items into rows, moves the cursor to the last item's sequence, and appends or replaces the
 * adapter data according to the stored flag. The screen switches among a placeholder, the result
 * list and an empty view; tapping a row adds a detail fragment on the back stack.
 */
package com.cynonex.chat.ui.fragment;

import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.bean.ChatSearchMessageData;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.adapter.ChatSearchMessageAdapter;
import com.cynonex.chat.ui.widget.SearchEditText;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.UCMLog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

public class ChatSearchMessageFragment extends ChatBaseFragment implements ChatSearchMessageAdapter.InnerListener {
    public static final String TAG = "ChatSearchMessageFragment";
    /**
     * Page size for every request; a reply with fewer items than this marks the end, e.g. 13
     * returned out of 20 sets no-more-data.
     */
    public static final int ITEM_COUNT = 20;
    /**
     * Symbols that are removed from the keyword before searching.
     */
    public static final char[] SPECIAL_SYMBOLS = "+-=:<>{}@*[]()$%^/\\~`;'\"?,.|_&%#! ＋－＝：《》｛｝＠＊［］（）＄％＾／＼～｀；‘’“”？，。｜＿＆％＃！".toCharArray();
    /**
     * Shown before any search and after the search text is cleared.
     */
    private View mPlaceholderView;
    /**
     * Shown instead of the list when a fresh search returns no items.
     */
    private View mEmptyView;

    private SearchEditText mSearchEdit;
    /**
     * Passed to ChatSearchMessageData.createList with each result batch.
     */
    private TextView mMeasureTextView;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ChatSearchMessageAdapter mAdapter;
    /**
     * Y of the last ACTION_DOWN in the list, used to detect a vertical drag.
     */
    private float mStartY;
    /**
     * Filtered keyword of the last request that survived filtering; reused by load-more and by
     * createList.
     */
    private String mKeyword;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private long mSessionId;

    /**
     * the last message sequence for load more
     */
    private long mMsgSeq;
    /**
     * Set when a request is sent and read when its results arrive, to choose between appending and
     * replacing.
     */
    private boolean mLoadMore = false;

    /**
     * The id is stored under "sessionId", the key onViewCreated reads back.
     */
    public static ChatSearchMessageFragment newInstance(long sessionId) {
        ChatSearchMessageFragment fragment = new ChatSearchMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("sessionId", sessionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_search_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView must run first, because the setup methods use the views it assigns.
        findView(view);
        setupSearchView();
        setupRecyclerView();
        setupSmartRefreshLayout();
        Bundle arguments = getArguments();
        if (arguments != null) {
            mSessionId = arguments.getLong("sessionId", 0);
        }
        // The fragment starts on the placeholder until a search succeeds.
        showPlaceholder();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focuses the search field and raises the keyboard each time the fragment resumes.
        showSoftInput();
    }

    @Override
    public void onPause() {
        super.onPause();
        Common.hiddenInputSoft(getActivity(), mSearchEdit);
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
        // The back button defers to the host activity's back handling.
        view.findViewById(R.id.back_button).setOnClickListener(v -> mActivity.onBackPressed());
    }

    private void setupRecyclerView() {
        Drawable divider = ActivityCompat.getDrawable(getActivity(), R.drawable.divider_start_76);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL);
        // With no drawable, the decoration keeps its default divider.
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mAdapter = new ChatSearchMessageAdapter(mActivity);
        mAdapter.setListener(this);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    mStartY = e.getY();
                } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    // Hides the keyboard once the finger has moved more than 10 px vertically from
                    // where it went down; returning the super result leaves the touch to the list,
                    // so scrolling still works.
                    if (Math.abs(e.getY() - mStartY) > 10F) {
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
            public boolean onKey(int event, KeyEvent key) {
                if (key == null) {
                    return false;
                } else {
                    // Enter is consumed on both key down and key up, but the search runs only on
                    // key up, so one press sends one request.
                    boolean b = event == KeyEvent.KEYCODE_ENTER;
                    if (b && key.getAction() == KeyEvent.ACTION_UP) {
                        startSearch();
                    }
                    return b;
                }
            }

            @Override
            public void onClearText() {
                // The adapter keeps its old rows; they are only hidden behind the placeholder.
                showPlaceholder();
                showSoftInput();
            }

            @Override
            public void onSearch() {
                startSearch();
            }
        });
    }

    private void startSearch() {
        // A new search starts at cursor 0 with load-more off, so its results replace the list.
        loadData(mSearchEdit.getText(), 0, false);
    }

    private void showSoftInput() {
        mSearchEdit.requestFocusEdit();
        Common.showSoft(mSearchEdit.getEditText(), mActivity);
    }

    private void setupSmartRefreshLayout() {
        // Pull-to-refresh and automatic loading are off; more results load only on an explicit
        // load-more, using the stored keyword and cursor.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadData(mKeyword, mMsgSeq, true);
        });
    }

    private static boolean isSpecialSymbols(char c) {
        // Linear scan; the list also contains the space character, so spaces are stripped too.
        for (int i = SPECIAL_SYMBOLS.length - 1; i >= 0; --i) {
            if (SPECIAL_SYMBOLS[i] == c) return true;
        }
        return false;
    }

    private void loadData(String keyword, long msgSeq, boolean loadMore) {
        UCMLog.i(TAG, "loadData: keyword=" + keyword);
        // A null keyword returns before any state changes.
        if (keyword == null) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keyword.length(); i++) {
            char c = keyword.charAt(i);
            // Drops every listed symbol, e.g. "a+b c?" becomes "abc".
            if (isSpecialSymbols(c)) continue;
            sb.append(c);
        }
        String newKeyword = sb.toString();
        UCMLog.i(TAG, "loadData: filtered keyword=" + newKeyword);
        // If every character was stripped (e.g. "?!"), nothing is sent and the keyword, cursor,
        // flag and current results stay as they were.
        if (TextUtils.isEmpty(newKeyword)) return;
        mKeyword = newKeyword;
        hidSoftInput();
        // Cursor and flag are stored before the request so onSearchMessage can read them when the
        // reply arrives.
        mMsgSeq = msgSeq;
        mLoadMore = loadMore; // cache the flag for next data loaded from server
        UCMLog.i(TAG, "loadData: searchChat: msgSeq=" + msgSeq + ", loadMore=" + loadMore + ", sessionId=" + mSessionId);
        IMSDK.instance(mActivity).searchChat(0, mSessionId, mKeyword, msgSeq, ITEM_COUNT);
    }

    private void showPlaceholder() {
        mRefreshLayout.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mPlaceholderView.setVisibility(View.VISIBLE);
    }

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

    private List<ChatSearchMessageData> buildList(List<HistoryMsg.MessageItem> messageItemList) {
        return ChatSearchMessageData.createList(mActivity, messageItemList, mMeasureTextView, mKeyword);
    }

    @Override
    public void onSearchMessage(int actionType, List<HistoryMsg.MessageItem> messageItemList) {
        super.onSearchMessage(actionType, messageItemList);
        final List<ChatSearchMessageData> dataList = buildList(messageItemList);
        // size() is called on messageItemList, so it must be non-null.
        int count = messageItemList.size();
        UCMLog.i(TAG, "onSearchMessage: size=" + count + ", loadMore=" + mLoadMore);
        boolean isNoMoreData;
        // With ITEM_COUNT 20, a reply of 20 leaves load-more enabled and a reply of 7 disables it.
        if (count < ITEM_COUNT) {
            isNoMoreData = true;
        } else {
            isNoMoreData = false;
        }
        if (count > 0) {
            // update msgSeq to locate the cursor
            mMsgSeq = messageItemList.get(count - 1).getMsgSeq();
            UCMLog.i(TAG, "onSearchMessage: update msgSeq=" + mMsgSeq);
        }
        // On load-more the list is already visible, so only the refresh footer is finished; a
        // fresh search also sets the no-more state and switches the visible view.
        if (mLoadMore) {
            // load more
            mAdapter.appendData(dataList);
            mRefreshLayout.finishLoadMore(0, true, isNoMoreData);
        } else {
            // search again
            mAdapter.setDataList(dataList);
            mRefreshLayout.setNoMoreData(isNoMoreData);
            showSuccess();
        }
    }

    private void hidSoftInput() {
        Common.hiddenInputSoft(mActivity, mSearchEdit.getEditText());
    }

    // --------------------------------------------------------------------------------------------
    // InnerListener
    // --------------------------------------------------------------------------------------------

    @Override
    public void onClickItem(int position, ChatSearchMessageData data) {
        hidSoftInput();
        // The detail fragment is added over R.id.container and put on the back stack, so going
        // back removes it and shows this list again; commitAllowingStateLoss lets the commit go
        // through even after the state is saved.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, ChatSearchMessageDetailFragment.newInstance(data.getMessageItem()));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public boolean onBackPressed() {
        return false;
    }

}
