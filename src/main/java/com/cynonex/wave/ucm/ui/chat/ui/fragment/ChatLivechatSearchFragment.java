/*
 * Live search over the cached live-chat sessions. Each text change is debounced through a Handler
 * message for 500 ms, then searchSession runs on a BackgroundTask, and its result is applied only
 * if the keyword is still the latest one typed. A session matches by case-insensitive substring of
 * its group name or, failing that, by BaseSearchComponent.searchChinese, whose match ranges go to
 * the adapter for highlighting. Tapping a result opens ChatActivity without the input bar; the
 * keyboard is shown once on the first resume and hidden on stop, destroy and cancel.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.ui.chat.bean.IntentExtra;
import com.cynonex.wave.ucm.ui.chat.bean.SearchResult;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.search.BaseSearchComponent;
import com.cynonex.wave.ucm.ui.chat.task.BackgroundTask;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatSearchSessionAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatLivechatSearchFragment extends ChatBaseFragment implements OnItemClickListener, Handler.Callback {

    ClearEditText mSearchEdit;
    RecyclerView mRecyclerView;
    TextView mSearchCancelBtn;
    TextView mSearchNoResult;
    /**
     * Created in the constructor so it already exists when setupRecyclerView hands it to the
     * adapter.
     */
    List<IMSession> mSearchList;
    BaseSearchComponent mSearchComponent;
    ChatSearchSessionAdapter mSearchAdapter;
    Handler mHandler;
    /**
     * Latest keyword sent to search; background results for any other keyword are discarded.
     */
    String mSearchKeyword;
    /**
     * Turned off after the first automatic keyboard display so later resumes do not raise it
     * again.
     */
    boolean autoShowKeyboard = true;

    public static final int WHAT_SEARCH = 1;
    public static final String TAG = "ChatLivechatSearchFragment";

    public static ChatLivechatSearchFragment newInstance() {
        return new ChatLivechatSearchFragment();
    }

    public ChatLivechatSearchFragment() {
        mSearchList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_livechat_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        setViewClickListener();
        setupRecyclerView();
        setupSearchListener();
        // The screen starts with no results and a blank placeholder text.
        setEmpty();
    }

    private void findView(View view) {
        mSearchEdit = view.findViewById(R.id.search_edit);
        mSearchCancelBtn = view.findViewById(R.id.tv_cancel_search);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mSearchNoResult = view.findViewById(R.id.tv_no_search_result);
    }

    private void setViewClickListener() {
        mSearchCancelBtn.setOnClickListener(v -> onBackPress());
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSearchAdapter = new ChatSearchSessionAdapter(mActivity, mSearchList);
        mSearchAdapter.setOnItemClickListener(this);
        // With no item animator, the remove-all and insert-all refresh is drawn without item
        // animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mSearchAdapter);
    }

    private void setupSearchListener() {
        mHandler = new Handler(this);
        mSearchComponent = new BaseSearchComponent();

        mSearchEdit.setHint(mActivity.getString(R.string.chat_search_hint));
        mSearchEdit.setOnSearchListener(new ClearEditText.OnSearchListenerImpl() {
            @Override
            public void onAfterTextChanged(Editable editable) {
                super.onAfterTextChanged(editable);
                L.d_debug(TAG, "onAfterTextChanged: %s", editable);
                String keyword = editable.toString().trim();

                // debounce: search only after typing pauses
                Message message = new Message();
                message.what = WHAT_SEARCH;
                message.obj = keyword;

                // Debounce: typing "a" then "ab" quickly cancels the pending "a" message, so only
                // "ab" is searched, 500 ms after the last change.
                mHandler.removeMessages(WHAT_SEARCH);
                mHandler.sendMessageDelayed(message, 500);
            }
        });
    }

    private void search(String keyword) {
        L.d_debug(TAG, "search: %s", keyword);
        mSearchKeyword = keyword;

        // A keyword that is empty after trimming clears the results without starting background
        // work.
        if (TextUtils.isEmpty(keyword)) {
            setEmpty();
            return;
        }

        BackgroundTask<String, SearchResult<IMSession>> task = new BackgroundTask.Builder<String, SearchResult<IMSession>>()
                .with(mActivity)
                .taskParameter(keyword)
                .taskRunnable(this::searchSession)
                .taskCallback(result -> {
                    // Guards against late results. Example: if "a" is still running when "ab" is
                    // searched, mSearchKeyword is "ab", so the "a" result is dropped.
                    if (keyword.equals(mSearchKeyword)) {
                        updateSearchResult(result.getSearchList(), result.getSearchMatch());
                    }
                }).build();

        task.execute();
    }

    /**
     * Runs on the background task. A plain substring match skips searchChinese; only searchChinese
     * matches get a range, stored under the session name, so sessions with the same name share one
     * entry.
     */
    private SearchResult<IMSession> searchSession(String keyword) {
        List<IMSession> sessionList = SessionCache.newCache().getLivechatSessionList();
        List<IMSession> searchList = new ArrayList<>();
        Map<String, Result.MatchRange> searchMatch = new HashMap<>();

        for (IMSession session : sessionList) {
            String name = session.getGroupName();
            if (match(name, keyword)) {
                searchList.add(session);
                continue;
            }

            Result.MatchRange range = mSearchComponent.searchChinese(name, keyword);
            if (range != null && range.match()) {
                L.i(TAG, "session name: %s", name);
                searchList.add(session);
                searchMatch.put(name, range);
            }
        }
        return new SearchResult<>(searchList, searchMatch);
    }

    /**
     * An empty result shows the no-results text; otherwise the rows, keyword and ranges are
     * replaced together before the insert is notified.
     */
    private void updateSearchResult(List<IMSession> list, Map<String, Result.MatchRange> searchMatch) {
        L.d(TAG, "updateSearchResult: %d", list.size());
        if (list.isEmpty()) {
            setNoSearchResult();
            return;
        }

        mSearchNoResult.setVisibility(View.GONE);
        mSearchAdapter.notifyItemRangeRemoved(0, mSearchAdapter.getItemCount());
        mSearchList.clear();
        mSearchList.addAll(list);
        mSearchAdapter.setKeyword(mSearchKeyword);
        mSearchAdapter.setSearchMatch(searchMatch);
        mSearchAdapter.notifyItemRangeInserted(0, mSearchList.size());
    }

    private void setNoSearchResult() {
        mSearchAdapter.notifyItemRangeRemoved(0, mSearchAdapter.getItemCount());
        mSearchList.clear();
        mSearchNoResult.setVisibility(View.VISIBLE);
        mSearchNoResult.setText(mActivity.getString(R.string.chat_no_search_results));
    }

    /**
     * Same as setNoSearchResult except the placeholder text is blank, used for an empty keyword.
     */
    private void setEmpty() {
        mSearchAdapter.notifyItemRangeRemoved(0, mSearchAdapter.getItemCount());
        mSearchList.clear();
        mSearchNoResult.setVisibility(View.VISIBLE);
        mSearchNoResult.setText("");
    }

    @Override
    public void onItemClick(View view, int position) {
        IMSession session = mSearchList.get(position);

        // Opens the chat with the session's fields, passing the live-chat visitor as the user id
        // and hiding the input bar.
        ChatActivity.toChat(mActivity, new IntentExtra()
                .setSessionType(session.getSessionType())
                .setSessionId(session.getSessionId())
                .setSessionName(session.getGroupName())
                .setLastMsgSeq(session.getLastMsgSeq())
                .setUserId(session.getLiveChatVisitor())
                .setShowInput(false));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true for every message, so the Handler treats all of them as handled.
        if (WHAT_SEARCH == msg.what) {
            search((String) msg.obj);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        autoShowInputSoft();
    }

    @Override
    public void onStop() {
        super.onStop();
        Common.hiddenInputSoft(mActivity, mSearchEdit);
    }

    @Override
    public void onDestroy() {
        // Removing all Handler messages and callbacks stops a pending search or keyboard display
        // from running after destroy.
        super.onDestroy();
        autoShowKeyboard = false;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        hideInputSoft();
    }

    private void onBackPress() {
        // The keyboard is hidden before the fragment back stack is popped at once.
        if (Common.isSoftShowing(mActivity)) {
            hideInputSoft();
        }
        mActivity.getFragmentManager().popBackStackImmediate();
    }

    /**
     * Both strings are lower-cased with the default locale before the contains check.
     */
    private boolean match(String name, String keyword) {
        return name.toLowerCase().contains(keyword.toLowerCase());
    }

    private void autoShowInputSoft() {
        L.d(TAG, "autoShowKeyboard: %b", autoShowKeyboard);
        if (autoShowKeyboard) {
            // Focus and the keyboard are delayed 100 ms, while the flag is cleared at once so only
            // the first resume schedules it.
            mHandler.postDelayed(() -> {
                mSearchEdit.requestFocus();
                Common.showSoft(mSearchEdit, mActivity);
            }, 100);
            autoShowKeyboard = false;
        }
    }

    private void hideInputSoft() {
        Common.hiddenInputSoft(mActivity, mSearchEdit);
    }
}
