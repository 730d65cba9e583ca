/*
 * Runs a chat search screen: each change to the trimmed search text either starts a
 * SearchComponent search or clears the results. Results come back through onSearchResult, which
 * copies them into the activity's own account, session and index collections. One
 * ChatSearchAdapter shows those collections, and the selected tab (all, contacts, chats) decides
 * which of them it gets, so switchTab and onSearchResult must handle the same three cases alike.
 * updateNoData reads the keyword, the tab and the lists to show or hide the empty-state text.
 * onCreate must call findView before the setup methods, and setupData must create the adapter
 * before any text change or tab click reaches it.
 */
package com.cynonex.chat.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.cynonex.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.chat.listener.OnItemClickListener;
import com.cynonex.chat.listener.OnSearchMoreClickListener;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.search.SearchComponent;
import com.cynonex.chat.search.SearchComponentView;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.adapter.ChatSearchAdapter;
import com.cynonex.chat.ui.adapter.ChatTagAdapter;
import com.cynonex.chat.ui.widget.ClearEditText;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatSearchActivity extends ChatBaseActivity implements View.OnClickListener, SearchComponentView,
        OnItemClickListener, OnSearchMoreClickListener {

    public static final String TAG = ChatSearchActivity.class.getSimpleName();

    /**
     * Tab indices that switchTab compares against the position each tab view was given in
     * addTabLayout, so the order of R.array.chat_search_tabs must be all, contacts, chats for the
     * labels to match.
     */
    public static final int TAB_ALL = 0;
    public static final int TAB_CONTACT = 1;
    public static final int TAB_CHAT = 2;

    private RecyclerView searchTagRecyclerView;
    private View searchHistoryView;
    private TextView searchCancelBtn;
    private ClearEditText searchEdit;
    private TextView searchNoResultView;
    private LinearLayout tabLayout;
    private RecyclerView recyclerView;
    private View tabLine;

    /**
     * Parallel lists indexed by tab position, rebuilt in addTabLayout; switchTab walks indicators
     * and reads textViews at the same index, so both must have one entry per tab.
     */
    private final List<TextView> textViews = new ArrayList<>();
    private final List<View> indicators = new ArrayList<>();

    private final List<String> tagList = new ArrayList<>();
    private ChatTagAdapter chatTagAdapter;
    /**
     * The latest complete result set; tab filtering hands the adapter empty lists instead of
     * clearing these, so switching back to the all tab can show everything again without a new
     * search.
     */
    private final List<UCMContactAccount> searchAccounts = new ArrayList<>();
    private final List<IMSession> searchSessions = new ArrayList<>();
    /**
     * Copy of the last result's index map, kept so switchTab can pass it to the adapter again
     * without a new search.
     */
    private final Map<String, int[]> accountIndexMap = new HashMap<>();

    /**
     * Starts empty so updateNoData shows the default hint before anything is typed.
     */
    private String keyword = "";
    /**
     * Defaults to 0, which is TAB_ALL, until switchTab sets it.
     */
    private int sCurrentTab;
    private ChatSearchAdapter searchAdapter;
    private SearchComponent searchComponent;

    /**
     * Refreshes the result rows when account status or the account list changes; registered in
     * setupData and removed in onDestroy.
     */
    AbstractChatMessageListenerImpl listener = new AbstractChatMessageListenerImpl() {

        @Override
        public void onAccountStatusChanged() {
            super.onAccountStatusChanged();
            ChatSearchActivity.this.updateAccountStatus();
        }

        @Override
        public void onAccountsChanged() {
            super.onAccountsChanged();
            ChatSearchActivity.this.updateAccountStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search);
        setImmersionMode();
        Common.setStatusBar(this, false);

        findView();
        addTabLayout();

        setupSearchHistoryTag();
        setupViewClickListener();
        setupSearchEdit();
        setupData();
    }

    private void findView() {
        searchTagRecyclerView = findViewById(R.id.tagRecyclerView);
        searchHistoryView = findViewById(R.id.historyTagLayout);
        searchCancelBtn = findViewById(R.id.tv_cancel_search);
        searchEdit = findViewById(R.id.search);
        searchNoResultView = findViewById(R.id.no_search_result);
        tabLayout = findViewById(R.id.tabLayout);
        recyclerView = findViewById(R.id.recyclerView);
        tabLine = findViewById(R.id.tab_line);
    }

    /**
     * Inflates one tab per title and clears the old views and lists first, so a second call does
     * not duplicate the tabs.
     */
    private void addTabLayout() {
        LayoutInflater inflater = LayoutInflater.from(this);
        String[] titles = getResources().getStringArray(R.array.chat_search_tabs);
        tabLayout.removeAllViews();
        textViews.clear();
        indicators.clear();
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            View tabView = inflater.inflate(R.layout.item_search_tab, null, false);
            // A width of 0 with weight 1 makes every tab take an equal share of the row, e.g.
            // three titles get a third each.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            tabView.setLayoutParams(layoutParams);
            TextView tvTab = tabView.findViewById(R.id.tv_tab);
            tvTab.setText(title);
            tabLayout.addView(tabView);
            textViews.add(tvTab);
            View indicator = tabView.findViewById(R.id.tab_indicator);
            indicators.add(indicator);
            // Each listener keeps its own loop index i, which becomes the tab position that
            // switchTab receives.
            tabView.setOnClickListener(new onTabSelectedListenerImpl(i));
        }
        // The tabs and their line stay hidden until the first search result arrives in
        // onSearchResult.
        tabLayout.setVisibility(View.GONE);
        tabLine.setVisibility(View.GONE);
    }

    private class onTabSelectedListenerImpl implements View.OnClickListener {

        int position;

        public onTabSelectedListenerImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switchTab(position);
        }
    }

    /**
     * Marks the chosen tab by showing its indicator and using the selected text colour, and hides
     * the other indicators. It then reloads the adapter: the contact tab passes an empty session
     * list and the chat tab passes an empty account list. A position outside the three tabs still
     * changes the highlight and sCurrentTab but leaves the adapter as it was.
     */
    private void switchTab(int tabPosition) {
        for (int i = 0; i < indicators.size(); i++) {
            boolean isTab = i == tabPosition;
            View indicator = indicators.get(i);
            indicator.setVisibility(isTab ? View.VISIBLE : View.INVISIBLE);
            TextView textView = textViews.get(i);
            textView.setTextColor(ActivityCompat.getColor(this, isTab ? com.cynonex.ucm.R.color.color_4C9BE6 : com.cynonex.ucm.R.color.color_7C828A));
        }

        if (tabPosition == TAB_ALL) {
            searchAdapter.setKeyword(keyword);
            searchAdapter.setAll(true);
            searchAdapter.notifyDataSetChanged(searchAccounts, searchSessions, accountIndexMap);
        } else if (tabPosition == TAB_CONTACT) {
            searchAdapter.setKeyword(keyword);
            searchAdapter.setAll(false);
            searchAdapter.notifyDataSetChanged(searchAccounts, new ArrayList<>(), accountIndexMap);
        } else if (tabPosition == TAB_CHAT) {
            searchAdapter.setKeyword(keyword);
            searchAdapter.setAll(false);
            searchAdapter.notifyDataSetChanged(new ArrayList<>(), searchSessions, accountIndexMap);
        }
        // Must be set before updateNoData, which decides emptiness from sCurrentTab.
        sCurrentTab = tabPosition;

        updateNoData();
    }

    private void setupSearchHistoryTag() {
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        searchTagRecyclerView.setLayoutManager(flexboxLayoutManager);

        chatTagAdapter = new ChatTagAdapter(this, tagList);
        searchTagRecyclerView.setAdapter(chatTagAdapter);

        // A fixed list of strings fills the tag adapter, but the history layout is hidden just
        // below, so these tags are not shown.
        String[] historyTags = new String[]{
                "李明",
                "liming",
                "3002",
                "李",
                "13000000000",
                "临时测试群"
        };
        tagList.addAll(Arrays.asList(historyTags));
        chatTagAdapter.notifyDataSetChanged();
        searchHistoryView.setVisibility(View.GONE);
    }

    private void setupViewClickListener() {
        findViewById(R.id.tv_cancel_search).setOnClickListener(this);
    }

    private void setupSearchEdit() {
        searchEdit.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }

            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onAfterTextChanged(Editable s) {
                // Trimming means text made only of spaces counts as empty and takes the clearing
                // branch instead of searching.
                keyword = s.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    search();
                } else {
                    // Empty input clears the stored results, resets the adapter to all-mode with
                    // an empty index map, and cancels the component's search.
                    searchAccounts.clear();
                    searchSessions.clear();
                    searchAdapter.setAll(true);
                    searchAdapter.setKeyword(keyword);
                    searchAdapter.notifyDataSetChanged(searchAccounts, searchSessions, new HashMap<>());
                    searchComponent.cancelSearch();
                    updateNoData();
                }
            }
        });

        // Consume the Enter key so it does not trigger any default action
        searchEdit.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_ENTER);
    }

    private void setupData() {
        searchComponent = new SearchComponent(this, this);
        searchAdapter = new ChatSearchAdapter(this, new ArrayList<>());
        searchAdapter.setOnItemClickListener(this);
        searchAdapter.setOnSearchMoreClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(searchAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Hides the soft keyboard as soon as the user starts dragging the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Common.hiddenInputSoft(ChatSearchActivity.this, searchEdit);
                }
            }
        });

        // Needs searchAdapter from above; it sets the first tab's highlight and the initial
        // empty-state text.
        switchTab(TAB_ALL);
        autoShowSoftInput();
        ChatManager.newInstance().registerChatMessageListener(listener);
    }

    private void autoShowSoftInput() {
        // The no-argument Handler posts to the current thread's looper, here the main thread, and
        // focuses the field and opens the keyboard after 100 ms.
        new Handler().postDelayed(() -> {
            searchEdit.requestFocus();
            Common.showSoft(searchEdit, ChatSearchActivity.this);
        }, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard whenever the screen loses the foreground.
        Common.hiddenInputSoft(this, searchEdit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel_search) {
            finish();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // An adapter item is either a contact account, which opens a single chat, or a session,
        // which opens its group chat; any other item type is ignored.
        Object o = searchAdapter.getItem(position);
        if (o instanceof UCMContactAccount) {
            UCMContactAccount account = (UCMContactAccount) o;
            // LDAP and external contacts cannot be chatted with; the user gets a toast and nothing
            // opens.
            if (ContactHelper.isLdap(account) || ContactHelper.isExternal(account)) {
                Toast.makeText(this, getString(R.string.chat_contact_not_chat), 0).show();
                return;
            }
            ArrayList<UCMContactAccount> selectedList = new ArrayList<>();
            selectedList.add(account);
            ChatManager.newInstance().toSingleChat(this, selectedList);
        } else if (o instanceof IMSession) {
            IMSession session = (IMSession) o;
            long lastMsgSeq = session.getLastMsgSeq();
            // A sequence below 1 becomes -1, e.g. 0 becomes -1 while 57 stays 57, before it is
            // passed to ChatActivity.toChatGroup.
            long msgSeq = lastMsgSeq < 1 ? -1 : lastMsgSeq;
            ChatActivity.toChatGroup(this, session.getSessionId(), msgSeq, session.getGroupName(), false);
        }
    }

    @Override
    public void onChatGroupIconChanged(int size) {
        super.onChatGroupIconChanged(size);
        // Guarded because the adapter only exists once setupData has run.
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearchMore(int position) {
        L.i(TAG, "position: %d", position);
        // For example, position 0 with three matched accounts opens the contact tab; position 0
        // with no accounts, or any other position, opens the chat tab.
        Common.hiddenInputSoft(this, searchEdit);
        // Position 0 is the session header when no contact matched.
        if (position == 0 && !searchAccounts.isEmpty()) {
            switchTab(TAB_CONTACT);
        } else {
            switchTab(TAB_CHAT);
        }
    }

    @Override
    public void onSearchResult(List<UCMContactAccount> accounts, List<IMSession> sessions, List<UCMContactInfo> contactInfos, Map<String, int[]> searchIndexMap) {
        // Copies the entries into the activity's own collections so that switchTab and
        // updateNoData can reuse them later.
        searchAccounts.clear();
        searchAccounts.addAll(accounts);
        searchSessions.clear();
        searchSessions.addAll(sessions);
        accountIndexMap.clear();
        accountIndexMap.putAll(searchIndexMap);
        if (sCurrentTab == TAB_ALL) {
            searchAdapter.setAll(true);
            searchAdapter.setKeyword(keyword);
            searchAdapter.notifyDataSetChanged(searchAccounts, searchSessions, searchIndexMap);
        } else if (sCurrentTab == TAB_CONTACT) {
            searchAdapter.setAll(false);
            searchAdapter.setKeyword(keyword);
            searchAdapter.notifyDataSetChanged(searchAccounts, new ArrayList<>(), searchIndexMap);
        } else if (sCurrentTab == TAB_CHAT) {
            searchAdapter.setAll(false);
            searchAdapter.setKeyword(keyword);
            searchAdapter.notifyDataSetChanged(new ArrayList<>(), searchSessions, searchIndexMap);
        }
        // The first result reveals the tabs, and nothing here hides them again, which also
        // switches updateNoData to the no-results text.
        tabLayout.setVisibility(View.VISIBLE);
        tabLine.setVisibility(View.VISIBLE);

        updateNoData();
    }

    /**
     * Empty keyword always shows the view; otherwise only the lists the current tab uses count,
     * e.g. on the chat tab two accounts and zero sessions still show it. The text is the default
     * hint while the tabs are hidden and the no-results text once they are visible.
     */
    private void updateNoData() {
        boolean isNoData;
        if (TextUtils.isEmpty(keyword)) {
            isNoData = true;
        } else {
            if (sCurrentTab == TAB_ALL) {
                isNoData = searchAccounts.size() + searchSessions.size() == 0;
            } else if (sCurrentTab == TAB_CHAT) {
                isNoData = searchSessions.size() == 0;
            } else if (sCurrentTab == TAB_CONTACT) {
                isNoData = searchAccounts.size() == 0;
            } else {
                // An unknown tab value hides the empty-state view.
                isNoData = false;
            }
        }
        searchNoResultView.setVisibility(isNoData ? View.VISIBLE : View.GONE);
        boolean isTab = tabLayout.getVisibility() == View.VISIBLE;
        searchNoResultView.setText(getString(isTab ? R.string.chat_no_search_results : R.string.chat_no_search_default_hint));
    }

    @Override
    public void onSearchPrepare() {

    }

    private void search() {
        searchComponent.search(keyword, false, false);
    }

    /**
     * Redraws the current rows so their account status updates; guarded since the listener may
     * fire before the adapter exists.
     */
    private void updateAccountStatus() {
        if (searchAdapter != null) searchAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in setupData so the listener is not left registered after
        // the activity is gone.
        ChatManager.newInstance().unregisterChatMessageListener(listener);
    }
}
