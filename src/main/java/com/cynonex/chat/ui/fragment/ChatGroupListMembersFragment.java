/*
 * Shows the members of one group conversation as a multi-choice list for picking invitees, with a
 * search overlay on top. When the fragment resumes or is shown again, both lists are cleared and
 * the members of conversationId are requested from IMSDK; onGroupMembers then refills accounts
 * from the contact cache. Row taps and the select-all menu change the checked accounts held in the
 * shared InviteManager, refresh both adapters and call updateState to set the menu label. Focusing
 * the search box switches to search mode, each keystroke runs search through
 * SearchGroupMemberComponent, and matches come back in onSearchMembers. Members are only fetched
 * once setConversationId has stored an id above zero.
 */
package com.cynonex.chat.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.listener.OnItemClickListener;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.search.SearchGroupMemberComponent;
import com.cynonex.chat.search.SearchGroupMemberView;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.adapter.ChatGroupAllMemberAdapter;
import com.cynonex.chat.ui.widget.ClearEditText;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.AllGroupMember;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.invite.InviteActivity;
import com.cynonex.wave.ucm.ui.invite.InviteManager;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Selection state is not kept here: which members are checked is read from and written to
 * InviteManager, so other screens sharing that manager see the same choices.
 */
public class ChatGroupListMembersFragment extends ChatBaseFragment implements View.OnClickListener, OnItemClickListener, SearchGroupMemberView {

    public static final String TAG = ChatGroupListMembersFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private TextView tvActionTitle, tvCancel, tvMenu;
    private View actionBar, searchBar;
    private ClearEditText searchEdit;
    private TextView btnCancelSearch;
    private TextView noSearchResult;
    private View searchView;
    private RecyclerView searchRecyclerView;

    /**
     * ownerUserId is parsed from the member flagged as owner and passed to both adapters;
     * conversationId stays 0 until setConversationId, and 0 blocks every fetch in onResume and
     * onHiddenChanged.
     */
    private long ownerUserId, conversationId;

    private ChatGroupAllMemberAdapter memberAdapter;
    /**
     * The same list object is handed to memberAdapter, so it is cleared and refilled in place and
     * the adapter only needs a notify call.
     */
    private final ArrayList<UCMContactAccount> accounts = new ArrayList<>();

    private ChatGroupAllMemberAdapter searchAdapter;
    /**
     * Backs searchAdapter in the same way and is replaced wholesale by each onSearchMembers
     * result.
     */
    private final ArrayList<UCMContactAccount> searchResult = new ArrayList<>();
    /**
     * Decides whether an item position in onItemClick indexes searchResult or accounts.
     */
    private boolean isSearchMode;
    private String searchKeyword;

    /**
     * Toggled by selectAll and then overwritten by updateState with the real state, so it tracks
     * the menu label.
     */
    private boolean selectedAll;

    private String groupName;

    private SearchGroupMemberComponent searchComponent;

    public static ChatGroupListMembersFragment newInstance() {
        return new ChatGroupListMembersFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat_group_members, container, false);
        immersionMode(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        Common.hiddenInputSoft(mActivity, searchEdit);
        searchEdit.setText("");
        searchEdit.clearFocus();
    }

    /**
     * Views must be bound before setupRecyclerView and setupSearchLayout run, because both use the
     * fields assigned here.
     */
    private void findView(View view) {

        recyclerView = view.findViewById(R.id.recyclerView);

        tvActionTitle = view.findViewById(R.id.tv_actionbar_title);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvMenu = view.findViewById(R.id.tv_menu);
        // The menu starts as "select all"; updateState switches the label once members are loaded.
        tvMenu.setVisibility(View.VISIBLE);
        tvMenu.setOnClickListener(this);
        tvMenu.setText(mActivity.getString(R.string.chat_action_menu_all_select));
        tvCancel.setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);

        actionBar = view.findViewById(R.id.action_bar);
        searchBar = view.findViewById(R.id.layout_search_bar);
        searchEdit = view.findViewById(R.id.edit_search);
        searchView = view.findViewById(R.id.layout_search);

        searchRecyclerView = view.findViewById(R.id.searchRecyclerView);
        btnCancelSearch = view.findViewById(R.id.tv_cancel_search);
        noSearchResult = view.findViewById(R.id.no_search_result);
        btnCancelSearch.setOnClickListener(this);
        view.findViewById(R.id.search_mask).setOnClickListener(this);
        setupArgs();
        setupRecyclerView();
        setupSearchLayout();
    }

    private void setupArgs() {
        // The fragment passes itself as the result view, so matches are delivered to
        // onSearchMembers.
        searchComponent = new SearchGroupMemberComponent(this);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);

        layoutManager.setOrientation(RecyclerView.VERTICAL);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity,
                                                                                DividerItemDecoration.VERTICAL);
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider_members);
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable);
        }

        memberAdapter = new ChatGroupAllMemberAdapter(mActivity, accounts);
        memberAdapter.setEditable(false);
        memberAdapter.setMultiChoice(true);
        memberAdapter.setAccountUser(true);
        memberAdapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(memberAdapter);
    }

    private void setupSearchLayout() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);

        layoutManager.setOrientation(RecyclerView.VERTICAL);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity,
                                                                                DividerItemDecoration.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider_members);
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable);
        }

        searchAdapter = new ChatGroupAllMemberAdapter(mActivity, searchResult);
        searchAdapter.setEditable(false);
        searchAdapter.setMultiChoice(true);
        searchAdapter.setOnItemClickListener(this);
        searchAdapter.setAccountUser(true);
        searchRecyclerView.setLayoutManager(layoutManager);
        searchRecyclerView.addItemDecoration(dividerItemDecoration);
        searchRecyclerView.setAdapter(searchAdapter);

        searchEdit.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus opens the search overlay and losing it closes it, so clearing
                // focus elsewhere is what leaves search mode.
                if (hasFocus) {
                    changeMode(true);
                } else {
                    searchEdit.clearFocus();
                    changeMode(false);
                }
            }

            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count) {
                // The keyword is kept for search and for the highlighting set on searchAdapter in
                // onSearchMembers.
                searchKeyword = s.toString();
                // An empty box hides the result list; search then also clears the old results and
                // the no-result label.
                if (s.length() <= 0) {
                    searchRecyclerView.setVisibility(View.GONE);
                } else {
                    searchRecyclerView.setVisibility(View.VISIBLE);
                }
                search();
            }

            @Override
            public void onAfterTextChanged(Editable s) {

            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        searchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //不滚动
                        break;
                    // Starting to drag the results hides the keyboard so it does not cover the
                    // list.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        //拖动中
                        Common.hiddenInputSoft(mActivity, searchEdit);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        //惯性滑动
                        break;
                }
            }
        });


        // Consume the Enter key in the search box
        searchEdit.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_ENTER);

    }

    /**
     * Swaps the normal action bar for the search overlay and its cancel button, or back.
     */
    private void changeMode(boolean isSearchMode) {

        this.isSearchMode = isSearchMode;

        searchBar.setFocusable(true);
        searchBar.setFocusableInTouchMode(true);
        actionBar.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);
        searchView.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        btnCancelSearch.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);

        // In search mode the search bar is padded by the status-bar height so it sits below the
        // status bar once the action bar is gone; outside search mode the padding is reset to
        // zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            searchBar.setPadding(0, isSearchMode
                                    ? StatusBarUtil.statusBarHeight(mActivity)
                                    : 0, 0, 0);
        }

        // The status-bar call gets the inverse of search mode, true only when the normal action
        // bar is showing.
        Common.setStatusBar(mActivity, !this.isSearchMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first means members of a conversation shown earlier do not remain on screen
        // while the new member request is pending.
        resetAdapter();
        if (conversationId > 0) {
            tvActionTitle.setText(groupName);
            // Only sends the request; the list is rebuilt when onGroupMembers is called with the
            // result.
            IMSDK.instance(mActivity)
                .getGroupMember(ChatManager.newInstance()
                                           .getChatAccount(), conversationId);
        }
    }

    /**
     * Repeats the onResume reload for show/hide transactions, which do not trigger onResume, and
     * hides the keyboard when the fragment is hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            resetAdapter();
        }
        if (!hidden && conversationId > 0) {
            tvActionTitle.setText(groupName);
            IMSDK.instance(mActivity)
                .getGroupMember(ChatManager.newInstance()
                                           .getChatAccount(), conversationId);
        }
        if (hidden) {
            Common.hiddenInputSoft(mActivity, searchEdit);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            if (mActivity != null) {
                Common.hiddenInputSoft(mActivity, searchEdit);
                mActivity.onBackPressed();
            }
        } else if (id == R.id.tv_menu) {
            selectAll();
        } else if (id == R.id.tv_cancel_search || id == R.id.search_mask) {
            Common.hiddenInputSoft(mActivity, searchEdit);
            searchEdit.setText("");
            searchEdit.clearFocus();
        }
    }

    /**
     * Flips selectedAll, then adds every member to or removes every member from InviteManager's
     * checked accounts. The current user is skipped in plain invites and "now" schedule invites,
     * and the host is skipped in other schedule invites. Adds happen only when the key is not
     * already selected and removes only when it is, so no duplicates arise. Example, plain invite
     * with A being me, B checked and C unchecked: selecting all adds only C, and deselecting
     * removes only B.
     */
    private void selectAll() {

        selectedAll = !selectedAll;

        // Both invite flags are read once, before the loop, because they do not depend on the
        // member.
        boolean isScheduleInvite = InviteManager.newInstance().isScheduleInvite();
        boolean isNowInvite = InviteManager.newInstance().isNowInvite();

        for (UCMContactAccount account : accounts) {
            String key = ContactHelper.uniqueKey(account);
            // The selected-id list is refreshed only after the loop by updateCheckedIds, so
            // contain reflects the state before this call.
            boolean contain = InviteManager.newInstance()
                                           .getSelectedAccountIds()
                                           .contains(key);
            boolean isMe = ChatManager.newInstance()
                                      .isMe(account.getUser_id());
            if (selectedAll) {
                if (isScheduleInvite) {
                    boolean isHost = ScheduleManager.newInstance()
                                                    .isHostAccount(account);
                    if (isNowInvite) {
                        if (!contain && !isMe) {
                            InviteManager.newInstance()
                                         .getCheckedAccounts()
                                         .add(account);
                        }
                    } else {
                        if (!contain && !isHost) {
                            InviteManager.newInstance()
                                         .getCheckedAccounts()
                                         .add(account);
                        }
                    }
                } else {
                    if (!contain && !isMe) {
                        InviteManager.newInstance()
                                     .getCheckedAccounts()
                                     .add(account);
                    }
                }
            } else {
                if (isScheduleInvite) {
                    boolean isHost = ScheduleManager.newInstance()
                                                    .isHostAccount(account);
                    if (isNowInvite) {
                        if (contain && !isMe) {
                            InviteManager.newInstance()
                                         .getCheckedAccounts()
                                         .remove(account);
                        }
                    } else {
                        if (contain && !isHost) {
                            InviteManager.newInstance()
                                         .getCheckedAccounts()
                                         .remove(account);
                        }
                    }
                } else {
                    if (contain && !isMe) {
                        InviteManager.newInstance()
                                     .getCheckedAccounts()
                                     .remove(account);
                    }
                }
            }
        }
        // Rebuilds the selected ids from the checked accounts changed above, which updateState
        // reads next.
        InviteManager.newInstance()
                     .updateCheckedIds();

        memberAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
        if (mActivity instanceof InviteActivity) {
            ((InviteActivity) mActivity).updateCheckedCount();
        }
        // updateState can overwrite the toggled selectedAll; with no members it finds every member
        // selected, so the flag and label end up as "all selected".
        updateState();
    }

    /**
     * Rebuilds accounts from the member list without checking returnCode. Each account string is
     * parsed as a long, which throws on non-numeric text. Members missing from the contact cache
     * are dropped, and if no member is flagged owner, ownerUserId keeps its earlier value.
     */
    @Override
    public void onGroupMembers(int returnCode, List<AllGroupMember.GroupMember> memberList) {
        super.onGroupMembers(returnCode, memberList);
        accounts.clear();
        for (int x = 0; x < memberList.size(); x++) {
            AllGroupMember.GroupMember member = memberList.get(x);
            if (member.isGroupOwner()) {
                ownerUserId = Long.parseLong(member.getAccount());
            }
            UCMContactAccount user = ContactCache.newCache()
                                                 .getImAccounts()
                                                 .get(Long.parseLong(member.getAccount()));
            if (user != null) {
                // The cached contact object itself is marked as a group member before it is added.
                user.setGroupMember(true);
                accounts.add(user);
            }
        }
        L.i(TAG, "accounts: %d", accounts.size());
        memberAdapter.notifyDataSetChanged();
        // The owner id is set on memberAdapter here, but searchAdapter receives it only in
        // onSearchMembers.
        memberAdapter.setGroupOwnerId(ownerUserId);
        updateState();
    }

    @Override
    public void onDestroy() {

        // Releases the search component before the base class tears the fragment down.
        if (searchComponent != null) {
            searchComponent.destroy();
        }

        super.onDestroy();
    }

    /**
     * Hides the keyboard, resolves the tapped account from whichever list is showing, and lets
     * InviteManager update its checked list. Host accounts are ignored in every invite mode,
     * unlike selectAll, which skips the host only in non-"now" schedule invites.
     */
    @Override
    public void onItemClick(View view, int pos) {
        L.i(TAG, "position: %d", pos);
        Common.hiddenInputSoft(mActivity, searchEdit);
        UCMContactAccount account = isSearchMode ? searchResult.get(pos) : accounts.get(pos);
        if (ScheduleManager.newInstance()
                           .isHostAccount(account)) {
            return;
        }
        InviteManager.newInstance()
                     .updateCheckedList(account);
        if (mActivity instanceof InviteActivity) {
            ((InviteActivity) mActivity).updateCheckedCount();
        }

        // Both adapters are refreshed because the same account can appear in both lists.
        memberAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
        updateState();
    }

    /**
     * With an empty keyword the results are cleared locally without calling the component.
     * Otherwise the current accounts list is searched and the results arrive later in
     * onSearchMembers.
     */
    private void search() {
        if (TextUtils.isEmpty(searchKeyword)) {
            searchResult.clear();
            searchAdapter.setSearchKeyword(searchKeyword);
            searchAdapter.notifyDataSetChanged();
            noSearchResult.setVisibility(View.GONE);
        } else if (searchComponent != null) {
            searchComponent.search(accounts, searchKeyword);
        }
    }

    /**
     * Any change to the group's membership triggers a new member request for the current
     * conversation, which again ends in onGroupMembers.
     */
    @Override
    public void onChangedGroupMembers(int returnCode) {
        super.onChangedGroupMembers(returnCode);
        IMSDK.instance(mActivity)
             .getGroupMember(0, conversationId);
    }

    /**
     * Replaces the results and passes the keyword and the match index map to the adapter for
     * display. The result list is shown, and the no-result label appears only when the list is
     * empty.
     */
    @Override
    public void onSearchMembers(ArrayList<UCMContactAccount> accounts, Map<String, int[]> indexMap) {

        searchResult.clear();
        searchResult.addAll(accounts);
        searchAdapter.setSearchKeyword(searchKeyword);
        searchAdapter.setGroupOwnerId(ownerUserId);
        searchAdapter.setIndexMap(indexMap);
        searchAdapter.notifyDataSetChanged();
        searchRecyclerView.setVisibility(View.VISIBLE);
        noSearchResult.setVisibility(searchResult.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns true when it used the back press to leave search, so the caller should then skip its
     * own back handling; otherwise it returns false.
     */
    public boolean onBackPress() {
        if (isSearchMode) {
            Common.hiddenInputSoft(mActivity, searchEdit);
            searchEdit.setText("");
            searchEdit.clearFocus();
            return true;
        }
        return false;
    }

    /**
     * Before the fragment is added only the fields are stored; the title is applied later by
     * onResume or onHiddenChanged.
     */
    public void setConversationId(long conversationId, String groupName) {
        this.conversationId = conversationId;
        this.groupName = groupName;
        if (isAdded()) {
            tvActionTitle.setText(groupName);
        }
    }

    /**
     * Sets isAll to true only if every selectable member is selected, using the same exclusions as
     * selectAll. It stops at the first selectable member that is unselected. An empty list leaves
     * isAll true. Example, schedule invite that is not "now", with the host unselected and
     * everyone else selected: isAll is true and the menu shows the deselect label.
     */
    public void updateState() {

        boolean isSchedule = InviteManager.newInstance()
                                          .isScheduleInvite();
        boolean isNow = InviteManager.newInstance()
                                     .isNowInvite();

        boolean isAll = true;
        List<String> selectedIds = InviteManager.newInstance()
                                                .getSelectedAccountIds();

        for (UCMContactAccount account : accounts) {
            boolean selected = selectedIds.contains(ContactHelper.uniqueKey(account));
            if (isSchedule) {
                if (isNow) {
                    if (!selected && !ChatManager.newInstance()
                                                 .isMe(account.getUser_id())) {
                        isAll = false;
                        break;
                    }
                } else if (!selected && !ScheduleManager.newInstance()
                                                        .isHostAccount(account)) {
                    isAll = false;
                    break;
                }
            } else if (!selected && !ChatManager.newInstance()
                                                .isMe(account.getUser_id())) {
                isAll = false;
                break;
            }
        }

        L.i(TAG, "isAll: %b", isAll);
        tvMenu.setText(isAll ? mActivity.getString(R.string.chat_action_menu_all_no_select) :
                               mActivity.getString(R.string.chat_action_menu_all_select));
        selectedAll = isAll;
    }

    /**
     * The null checks allow this to run before onViewCreated has created the adapters.
     */
    public void resetAdapter() {
        accounts.clear();
        searchResult.clear();
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }
}
