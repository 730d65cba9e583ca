/*
 * Each edit of the search text trims it, resets the adapter to its short view and starts a search
 * in SearchComponent. The component delivers a Result to showResult through its callback.
 * showResult splits the found chats into live chats and ordinary chats and hands them, with the
 * contacts and the match ranges, to the adapter. The last Result is kept, so "more" redraws the
 * same data in full without searching again.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.ui.chat.factory.ExtraFactory;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnSearchMoreClickListener;
import com.cynonex.wave.ucm.ui.chat.search.SearchComponent;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatSearchAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search from the chat tab: contacts, chats and live chats whose names match what is typed, a
 * few of each at first and all of a kind after "more". A pick opens the chat.
 */
public class ChatSearchActivity extends ChatBaseActivity implements OnItemClickListener, OnSearchMoreClickListener {

    private ClearEditText mSearchEdit;
    private ChatSearchAdapter mAdapter;
    private SearchComponent mSearchComponent;
    /**
     * Starts empty, so "more" before any search result redraws an empty list.
     */
    private Result mLastResult = new Result();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search);
        setImmersionMode();

        mSearchEdit = findViewById(R.id.edit_search);
        findViewById(R.id.tv_cancel_search).setOnClickListener(v -> {
            Common.hiddenInputSoft(this, mSearchEdit);
            finish();
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChatSearchAdapter(this, new ArrayList<>());
        // setAll(true) is the short view that onSearchMore leaves with false.
        mAdapter.setAll(true);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnSearchMoreClickListener(this);
        recyclerView.setAdapter(mAdapter);

        mSearchComponent = new SearchComponent(this).setOnResultCallback(this::showResult);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                // A new keyword goes back to the short view, even after "more".
                mAdapter.setAll(true);
                mAdapter.setKeyword(keyword);
                mSearchComponent.search(keyword);
            }
        });
        // Focus goes to the search field as the screen opens.
        mSearchEdit.requestFocus();
    }

    private void showResult(Result result) {
        mLastResult = result;
        List<IMSession> sessions = new ArrayList<>();
        List<IMSession> livechatSessions = new ArrayList<>();
        for (IMSession session : result.getSearchSessions()) {
            // Both live-chat kinds go in their own section; every other chat is an ordinary one.
            if (ChatHelper.isChatLiveChat(session) || ChatHelper.isUserLiveChat(session)) {
                livechatSessions.add(session);
            } else {
                sessions.add(session);
            }
        }
        mAdapter.notifyDataSetChanged(result.getSearchAccounts(), sessions, livechatSessions, result.getSearchMatchRange());
        // The "no result" notice is shown only for a non-blank keyword, so an empty field shows an
        // empty list and no notice.
        boolean none = mAdapter.getItemCount() == 0 && !TextUtils.isEmpty(mSearchEdit.getText().toString().trim());
        findViewById(R.id.no_search_result).setVisibility(none ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View view, int position) {
        Object item = mAdapter.getItem(position);
        if (item instanceof UCMContactAccount) {
            // A contact opens through ChatComponent, and a chat opens directly with an extra built
            // from the session.
            ChatComponent.newInstance().toChat(this, (UCMContactAccount) item);
        } else if (item instanceof IMSession) {
            ChatActivity.toChat(this, ExtraFactory.newExtra((IMSession) item));
        }
    }

    /**
     * Shows every result instead of the first few of each kind.
     */
    @Override
    public void onSearchMore(int searchType) {
        // searchType is not read, so "more" on any kind expands every kind.
        mAdapter.setAll(false);
        showResult(mLastResult);
    }

    @Override
    protected void onDestroy() {
        // Stops any search still running, then releases the component before the activity is torn
        // down.
        mSearchComponent.cancel();
        mSearchComponent.destroy();
        super.onDestroy();
    }
}
