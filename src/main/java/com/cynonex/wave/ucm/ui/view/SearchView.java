/*
 * Builds a search panel from a tab bar, a result list and a no-result label, and fills them from
 * keyword searches. search() either clears every stored result or builds a SearchRule from the
 * current flags and passes it to SearchComponent, whose results come back through onResult.
 * onResult copies the results into the stored lists, may add one synthetic unknown-number entry,
 * and hands the adapter the subset the current tab shows; switchTab re-filters those same lists
 * without searching again. Clicks on rows go to a host TransferActivity, to the registered
 * listeners, or to InviteComponent's selection, depending on the forward flag and the kind of
 * item. setSearchEdit must run before search("") or any list drag, since both read that field.
 */
package com.cynonex.wave.ucm.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.DialerNumberUtils;
import com.cynonex.wave.ucm.contact.component.CharacterHelper;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.enums.SearchContactMode;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.bean.SearchRule;
import com.cynonex.wave.ucm.ui.chat.listener.OnSearchMoreClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.search.SearchComponent;
import com.cynonex.wave.ucm.ui.chat.task.SessionMembersTask;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.task.search.SearchTask;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.ui.adapter.InviteContactBaseAdapter;
import com.cynonex.wave.ucm.ui.invite.ui.adapter.InviteContactSearchAdapter;
import com.cynonex.wave.ucm.ui.phone.TransferActivity;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its adapter's row and "more" click listener and as SearchComponent's result callback, so
 * every list update starts from one of those callbacks or from a public call.
 */
public class SearchView extends FrameLayout implements OnSearchMoreClickListener, InviteContactBaseAdapter.OnChoiceItemClickListener, SearchTask.OnResultCallback {
    /**
     * These indices are positions in the tab bar built by addTabLayout and in the parallel
     * textViews and indicators lists.
     */
    public static final int TAB_ALL = 0;
    public static final int TAB_CONTACT = TAB_ALL + 1;
    public static final int TAB_CHAT = TAB_CONTACT + 1;
    public static final String TAG = "SearchView";
    private RecyclerView recyclerView;
    private TextView searchNoResultView;
    private InviteContactSearchAdapter searchAdapter;
    /**
     * Holds one title view per tab, in tab order, matched by index with indicators.
     */
    private final List<TextView> textViews = new ArrayList<>();
    private final List<View> indicators = new ArrayList<>();
    private final List<UCMContactAccount> searchAccounts = new ArrayList<>();
    /**
     * Holds at most one entry: addUnknownAccount adds a single account and is only called by
     * onResult right after this list is cleared.
     */
    private final List<UCMContactAccount> searchUnknownAccounts = new ArrayList<>();
    private final List<IMSession> searchSessions = new ArrayList<>();
    private final List<UCMContactInfo> searchContacts = new ArrayList<>();
    /**
     * A copy of the last result's match ranges, passed to the adapter on every tab switch.
     */
    private final Map<String, Result.MatchRange> searchMatchRangeMap = new HashMap<>();
    private LinearLayout tabLayout;
    /**
     * Starts empty, so until the first search updateNoData always shows the no-result label.
     */
    private String keyword = "";
    private OnLookSessionMemberListener onLookSessionMemberListener;
    private OnItemClickListener onItemClickListener;
    /**
     * Read by updateNoData and onResult to decide which stored lists reach the adapter.
     */
    private int sCurrentTab = TAB_ALL;
    private boolean isSearchSession = true;
    private boolean isSearchLdap = true;
    private boolean isMultiChoice = true;
    private boolean isForward = false;
    private boolean isMultiNumbers = false;
    private boolean hasTab = true;
    private boolean isSearchLivechatTransfer = false;
    private boolean isSearchEmail = false;
    private boolean isSearchOther = false;
    private boolean isMatchConfUnknown = false;
    private boolean isSearchPhoneContact;
    /**
     * Stays 0 until setMode is called, and setupData pushes that value to the adapter.
     */
    private @SearchContactMode
    int mode;
    private SearchComponent searchComponent;
    private long deviceId;
    private ClearEditText searchEdit;
    private boolean isSearchPersonalContact;

    /**
     * Registered only while the view is attached to a window; on an account status change it
     * rebinds just the visible rows with a status payload and leaves the data untouched.
     */
    AbstractChatMessageListenerImpl messageListener = new AbstractChatMessageListenerImpl() {
        @Override
        public void onAccountStatusChanged() {
            super.onAccountStatusChanged();
            L.d_debug(TAG, "onAccountStatusChanged");
            if (null != searchAdapter) {
                // range[0] is the first visible position and range[1] the number of rows to
                // refresh, as the log line shows.
                int[] range = ViewUtil.calculateNotifyRange(recyclerView);
                L.d(TAG, "firstPosition: %d, count: %d", range[0], range[1]);
                searchAdapter.notifyItemRangeChanged(range[0], range[1], "notify_status_changed");
            }
        }
    };


    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated without attaching and then added by hand; findView must run before
     * init, because addTabLayout and setupData use the views it looks up.
     */
    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View layout = LayoutInflater.from(context).inflate(R.layout.fragment_invite_contacts_search, this, false);
        setBackgroundColor(Color.WHITE);
        addView(layout);
        findView();
        init();
    }

    /**
     * Required before search("") or a drag on the list, since search("") calls getHint() on this
     * field and a drag hides the keyboard through it.
     */
    public void setSearchEdit(ClearEditText searchEdit) {
        this.searchEdit = searchEdit;
    }

    public void setSearchPhoneContact(boolean searchPhoneContact) {
        isSearchPhoneContact = searchPhoneContact;
    }

    public void setOnLookSessionMemberListener(OnLookSessionMemberListener onLookSessionMemberListener) {
        this.onLookSessionMemberListener = onLookSessionMemberListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void findView() {
        searchNoResultView = findViewById(R.id.no_search_result);
        tabLayout = findViewById(R.id.tabLayout);
        recyclerView = findViewById(R.id.recyclerView);
    }

    /**
     * Tabs are built first because setupData ends with switchTab, which loops over the indicators
     * and text views that addTabLayout fills.
     */
    private void init() {
        addTabLayout();
        setupData();
    }

    private void setupData() {
        deviceId = IMContactCache.instance().getLocalDeviceId();
        // Results from every later search() arrive in onResult through this callback.
        searchComponent = new SearchComponent(getContext()).setOnResultCallback(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // The divider drawable is applied only when the resource resolves; otherwise the
        // decoration keeps its default divider.
        Drawable drawable = ActivityCompat.getDrawable(getContext(), R.drawable.divider_start_64);
        if (null != drawable) {
            itemDecoration.setDrawable(drawable);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        searchAdapter = new InviteContactSearchAdapter(getContext(), new ArrayList<>());
        searchAdapter.setOnChoiceItemClickListener(this);
        searchAdapter.setOnSearchMoreClickListener(this);
        // The adapter starts with the flag values present at construction; the setters below push
        // later changes.
        searchAdapter.setMultiChoice(isMultiChoice);
        searchAdapter.setMode(mode);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(searchAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging the list hides the soft keyboard; the other scroll states do nothing.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Common.hiddenInputSoft(getContext(), searchEdit);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                    default:
                        break;
                }
            }
        });
        // Shows the All tab with the empty stored lists, so the no-result label is visible from
        // the start.
        switchTab(TAB_ALL);
    }

    /**
     * Needs a full rebind because every row's choice widget depends on this flag; onResult applies
     * it again on each result.
     */
    public void setMultiChoice(boolean isMultiChoice) {
        this.isMultiChoice = isMultiChoice;
        if (searchAdapter != null) {
            searchAdapter.setMultiChoice(isMultiChoice);
            searchAdapter.notifyDataSetChanged();
        }
    }

    public void setSearchEmail(boolean searchEmail) {
        isSearchEmail = searchEmail;
    }

    /**
     * No rebind happens here, so the new mode shows on the next tab switch or result; mode also
     * controls the unknown-number entry.
     */
    public void setMode(@SearchContactMode int mode) {
        this.mode = mode;
        if (searchAdapter != null) {
            searchAdapter.setMode(mode);
        }
    }

    public void setForward(boolean forward) {
        isForward = forward;
        if (searchAdapter != null) {
            searchAdapter.setForward(forward);
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This flag and the ones set below are only read when search() builds its SearchRule, so
     * changing them does not rerun the current search.
     */
    public void setSearchSession(boolean searchSession) {
        isSearchSession = searchSession;
    }

    public void setSearchLdap(boolean searchLdap) {
        isSearchLdap = searchLdap;
    }

    public void setSearchPersonalContact(boolean searchPersonalContact) {
        isSearchPersonalContact = searchPersonalContact;
    }

    public void isMultiNumbers(boolean multiNumbers) {
        isMultiNumbers = multiNumbers;
    }

    /**
     * Besides hiding the tab bar, this flag is one of the conditions in addUnknownAccount and is
     * passed to the adapter in onResult.
     */
    public void setHasTab(boolean hasTab) {
        this.hasTab = hasTab;
        tabLayout.setVisibility(hasTab ? VISIBLE : GONE);
    }

    /**
     * The tab bar is hidden whatever value is passed.
     */
    public void setSearchLivechatTransfer(boolean searchLivechatTransfer) {
        isSearchLivechatTransfer = searchLivechatTransfer;
        tabLayout.setVisibility(GONE);
    }

    public void setMatchConfUnknown(boolean matchConfUnknown) {
        isMatchConfUnknown = matchConfUnknown;
    }

    /**
     * Rebuilds the bar from scratch, clearing both parallel lists first so indices stay matched
     * with the tab constants.
     */
    private void addTabLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        tabLayout.removeAllViews();
        textViews.clear();
        indicators.clear();
        String[] tabs = getTabs();
        for (int index = 0; index < tabs.length; index++) {
            String item = tabs[index];
            // Inflated with no parent, so layout params are set by hand: width 0 with weight 1
            // gives each tab an equal share of the row.
            View tab = inflater.inflate(R.layout.item_search_tab, null, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            tab.setLayoutParams(params);
            TextView textView = tab.findViewById(R.id.tv_tab);
            textView.setText(item);
            tabLayout.addView(tab);
            textViews.add(textView);
            View indicator = tab.findViewById(R.id.tab_indicator);
            indicators.add(indicator);
            // Each listener keeps its own index, so a click switches to the tab at the position it
            // was built at.
            tab.setOnClickListener(new onTabSelectedListenerImpl(index));
        }
    }

    /**
     * Overrides the resource title at the contact index with the invite-contacts string.
     */
    private String[] getTabs() {
        String[] tabs = getResources().getStringArray(R.array.chat_search_tabs);
        tabs[TAB_CONTACT] = getResources().getString(R.string.invite_contacts);
        // Keeps the whole array only when isSearchOther is set; otherwise the last entry is
        // dropped, so an array of n titles gives n-1 tabs.
        return Arrays.copyOfRange(tabs, 0, isSearchOther ? tabs.length : tabs.length - 1);
    }

    /**
     * Re-filters the stored results for the chosen tab without searching again, and the lists
     * themselves are not changed, so switching back restores the full set.
     */
    public void switchTab(int tab) {
        for (int index = 0; index < indicators.size(); index++) {
            boolean selected = index == tab;
            indicators.get(index).setVisibility(selected ? VISIBLE : INVISIBLE);
            // The selected tab gets the blue color and a visible indicator; the others turn grey
            // and their indicators go INVISIBLE, keeping their space.
            textViews.get(index).setTextColor(selected ? ActivityCompat.getColor(getContext(), R.color.color_4C9BE6) : ActivityCompat.getColor(getContext(), R.color.color_7C828A));
        }
        if (TAB_ALL == tab) {
            searchAdapter.setKeyword(this.keyword);
            searchAdapter.setAll(true);
            searchAdapter.notifyDataSetChanged(searchAccounts, searchUnknownAccounts, searchSessions, searchContacts, searchMatchRangeMap);
        } else if (TAB_CONTACT == tab) {
            searchAdapter.setKeyword(this.keyword);
            searchAdapter.setAll(false);
            // The unknown-number entry appears on the contact tab only in mode 2, as in onResult.
            List<UCMContactAccount> tempUnknownContacts = mode == SearchContactMode.TRANSFER ? searchUnknownAccounts : new ArrayList<>();
            searchAdapter.notifyDataSetChanged(searchAccounts, tempUnknownContacts, new ArrayList<>(), searchContacts, searchMatchRangeMap);
        } else if (TAB_CHAT == tab) {
            searchAdapter.setKeyword(this.keyword);
            searchAdapter.setAll(false);
            searchAdapter.notifyDataSetChanged(new ArrayList<>(), new ArrayList<>(), searchSessions, new ArrayList<>(), searchMatchRangeMap);
        }
        // Has to be set before updateNoData, which reads it to decide what counts as empty.
        sCurrentTab = tab;
        updateNoData(getContext().getString(R.string.chat_no_search_results));
    }

    /**
     * Computes whether the current tab would show nothing and toggles the label, always setting
     * its text to hint.
     */
    private void updateNoData(String hint) {
        boolean no_search_result;
        // An empty keyword shows the label even when stale results remain in the lists.
        if (TextUtils.isEmpty(keyword)) {
            no_search_result = true;
        } else if (sCurrentTab == TAB_ALL) {
            // For example, keyword "12" with no contacts, no sessions and one unknown entry gives
            // 0+0+1, so the label is hidden.
            no_search_result = contactSize() + searchSessions.size() + searchUnknownAccounts.size() == 0;
        } else if (sCurrentTab == TAB_CHAT) {
            no_search_result = searchSessions.size() == 0;
        } else {
            if (sCurrentTab == TAB_CONTACT) {
                if (mode == SearchContactMode.TRANSFER) {
                    no_search_result = contactSize() + searchUnknownAccounts.size() <= 0;
                } else {
                    no_search_result = contactSize() == 0;
                }
            } else {
                // Reached only for a tab index other than 0, 1 or 2, and then the label is hidden.
                no_search_result = false;
            }
        }
        searchNoResultView.setText(hint);
        searchNoResultView.setVisibility(no_search_result ? VISIBLE : GONE);
    }

    private int contactSize() {
        return searchContacts.size() + searchAccounts.size();
    }

    /**
     * An empty keyword resets every list at once; a non-empty one only starts a search, and the
     * lists change when onResult fires.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        if (TextUtils.isEmpty(keyword)) {
            searchAccounts.clear();
            searchSessions.clear();
            searchContacts.clear();
            searchUnknownAccounts.clear();
            searchAdapter.setAll(true);
            searchAdapter.setKeyword(this.keyword);
            searchAdapter.notifyDataSetChanged(searchAccounts, searchUnknownAccounts, searchSessions, searchContacts, new HashMap<>());
            // With no keyword, the label shows the edit field's hint in place of the no-results
            // text.
            updateNoData(searchEdit.getHint().toString());
            // Cancels any search still running, so it cannot refill the cleared lists.
            searchComponent.cancel();
        } else {
            // UCM accounts are always searched; every other source follows the flags set by the
            // setters.
            SearchRule searchRule = SearchRule.newBuilder()
                    .searchUCMAccount(true)
                    .searchLdapAccount(isSearchLdap)
                    .searchPhoneContact(isSearchPhoneContact)
                    .searchPersonalContact(isSearchPersonalContact)
                    .searchChatSession(isSearchSession)
                    .searchMultiNumbers(isMultiNumbers)
                    .searchLivechatTransfer(isSearchLivechatTransfer)
                    .searchEmail(isSearchEmail)
                    .build();
            searchComponent.search(keyword, searchRule);
        }
    }

    /**
     * Adds one synthetic account that lets the user act on a typed number no search result covers,
     * and must run after the stored contacts and accounts have been refreshed.
     */
    private void addUnknownAccount() {
        String temp = keyword;
        // The entry is offered only when tabs are shown and the view is not forwarding, or in
        // transfer mode whatever the tabs.
        boolean match = (hasTab && !isForward) || mode == SearchContactMode.TRANSFER;
        if (!TextUtils.isEmpty(temp) && match) {
            if (isMatchConfUnknown || (mode == SearchContactMode.TRANSFER)) {
                // The cleaned copy is used for the checks below only; the entry itself keeps the
                // raw keyword.
                temp = DialerNumberUtils.replaceSpecialCharacters(temp);
            }
            if (!CharacterHelper.containsNumber(temp)) {
                L.d(TAG, "addUnknownAccount: not match unknown number! ");
                return;
            }
            // If any found contact or account matches either the raw or the cleaned keyword, no
            // unknown entry is added.
            for (UCMContactInfo accountInfo : searchContacts) {
                if (ContactHelper.match(accountInfo, this.keyword) || ContactHelper.match(accountInfo, temp)) {
                    return;
                }
            }

            for (UCMContactAccount acc : searchAccounts) {
                if (ContactHelper.match(acc, this.keyword) || ContactHelper.match(acc, temp)) {
                    return;
                }
            }
            // Tagged "account_unknown", with both the extension and the first name set to the raw
            // keyword.
            UCMContactAccount account = new UCMContactAccount();
            account.setAccount_type("account_unknown");
            account.setExtension(this.keyword);
            account.setFirstName(this.keyword);
            searchUnknownAccounts.add(account);
        }
    }

    private boolean isMatchNumber(String number, String accountObj, String accountExt) {
        return number.equals(accountObj) || number.equals(accountExt);
    }


    @Override
    public void onSearchMore(int position) {
        L.d(TAG, "position: %d", position);
        // With no accounts the sessions header sits at position 0, and its "more" leads to chats.
        if (position == 0 && !(searchAdapter.getItem(0) instanceof IMSession)) switchTab(TAB_CONTACT);
        else switchTab(TAB_CHAT);
    }

    /**
     * In a TransferActivity host, only contact items are handled, by asking for a transfer type,
     * and the click ends there, so sessions do nothing.
     */
    @Override
    public void onItemClick(int position, boolean isCheckClick) {
        Object item = searchAdapter.getItem(position);
        if (getContext() instanceof TransferActivity) {
            if (item instanceof UCMContactAccount) {
                ((TransferActivity) getContext()).askTransferType((UCMContactAccount) item);
            } else if (item instanceof UCMContactInfo) {
                ((TransferActivity) getContext()).askTransferType((UCMContactInfo) item);
            }
            return;
        }
        // In forward mode every kind of item goes to the item listener without any selection
        // change.
        if (isForward) {
            if (null != onItemClickListener) onItemClickListener.onItemClick(item);
        } else {
            // A checkbox click toggles selection; a row click opens the members of a session or
            // passes an account to the listener, and a UCMContactInfo row click does nothing.
            if (isCheckClick) {
                changeCheckedObj(item);
            } else {
                if (item instanceof IMSession) {
                    if (null != onLookSessionMemberListener) {
                        onLookSessionMemberListener.onLookSessionMember((IMSession) item);
                        Common.hiddenInputSoft(getContext(), searchEdit);
                    }
                } else if (item instanceof UCMContactAccount) {
                    if (null != onItemClickListener) onItemClickListener.onItemClick(item);
                }
            }
        }
    }

    /**
     * Toggles the item in InviteComponent's selection, then rebinds the visible rows with a
     * checked payload so their check state redraws.
     */
    private void changeCheckedObj(Object item) {
        if (item instanceof UCMContactAccount) {
            InviteComponent.newInstance().changeSelectedContact(item);
        } else if (item instanceof UCMContactInfo) {
            InviteComponent.newInstance().changeSelectedContact(item);
        } else if (item instanceof IMSession) {
            IMSession session = (IMSession) item;
            InviteComponent.newInstance().changeSelectedSession(session.getSessionId());
            ArrayList<UCMContactAccount> groupAccountCache = SessionCache.newCache().getGroupMembersAccountList(session.getSessionId());
            // The member fetch for a selected session starts only when the session cache has no
            // member accounts for it.
            if (null == groupAccountCache || groupAccountCache.isEmpty()) {
                SessionMembersTask.newTask().getSessionMembers(this.getContext(), 0, session.getSessionId());
            }
        }
        int[] position = ViewUtil.calculateNotifyRange(recyclerView);
        searchAdapter.notifyItemRangeChanged(position[0], position[1], "notify_status_checked");
    }

    /**
     * Rebinds the adapter's current rows without changing any stored result.
     */
    public void notifyDataSetChanged() {
        if (null != searchAdapter) searchAdapter.notifyDataSetChanged();
    }

    /**
     * Registering here and unregistering on detach keeps the listener active only while the view
     * is on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ChatManager.newInstance().registerChatMessageListener(messageListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ChatManager.newInstance().unregisterChatMessageListener(messageListener);
    }

    /**
     * An empty hint is ignored, and the next updateNoData replaces the text anyway.
     */
    public void setHint(CharSequence hint) {
        if (!TextUtils.isEmpty(hint))
            searchNoResultView.setText(hint);
    }


    /**
     * Replaces every stored list with the new result, then filters for the current tab in the same
     * way switchTab does.
     */
    @Override
    public void onResult(Result result) {
        searchAccounts.clear();
        searchAccounts.addAll(result.getSearchAccounts());
        searchSessions.clear();
        searchSessions.addAll(result.getSearchSessions());
        searchMatchRangeMap.clear();
        searchMatchRangeMap.putAll(result.getSearchMatchRange());
        searchContacts.clear();
        searchContacts.addAll(result.getSearchContacts());
        // Search mode, tab presence and multi-choice are pushed to the adapter on every result.
        searchAdapter.setSearchMode(true);
        searchAdapter.setHasTab(hasTab);
        searchAdapter.setMultiChoice(isMultiChoice);
        // Clearing before addUnknownAccount is what keeps this list to a single entry.
        searchUnknownAccounts.clear();
        addUnknownAccount();
        // The adapter gets the result's own match-range map; its contents equal the copy stored
        // above.
        if (sCurrentTab == TAB_ALL) {
            searchAdapter.setAll(true);
            searchAdapter.setKeyword(this.keyword);
            searchAdapter.notifyDataSetChanged(searchAccounts, searchUnknownAccounts, searchSessions, searchContacts, result.getSearchMatchRange());
        } else if (sCurrentTab == TAB_CONTACT) {
            searchAdapter.setAll(false);
            searchAdapter.setKeyword(this.keyword);
            List<UCMContactAccount> tempUnknownContacts = mode == SearchContactMode.TRANSFER ? searchUnknownAccounts : new ArrayList<>();
            searchAdapter.notifyDataSetChanged(searchAccounts, tempUnknownContacts, new ArrayList<>(), searchContacts, result.getSearchMatchRange());
        } else if (sCurrentTab == TAB_CHAT) {
            searchAdapter.setAll(false);
            searchAdapter.setKeyword(this.keyword);
            searchAdapter.notifyDataSetChanged(new ArrayList<>(), new ArrayList<>(), searchSessions, new ArrayList<>(), result.getSearchMatchRange());
        }
        updateNoData(getContext().getString(R.string.chat_no_search_results));
    }

    /**
     * Called when a session row, not its checkbox, is clicked outside forward mode.
     */
    public interface OnLookSessionMemberListener {
        void onLookSessionMember(IMSession session);
    }

    /**
     * Receives the raw adapter item; callers check its type themselves.
     */
    public interface OnItemClickListener {
        void onItemClick(Object item);
    }

    /**
     * Holds the index of the tab it was built for, as a position in the tab bar.
     */
    private class onTabSelectedListenerImpl implements OnClickListener {
        int position;

        public onTabSelectedListenerImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switchTab(position);
        }
    }
}
