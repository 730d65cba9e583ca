/*
 * Shows a group conversation's members as a selectable list with an inline search, while the
 * selection itself lives on the hosting ChatDetailActivity rather than in this fragment. The
 * arguments fill the list first. setupGroupMembers then rebuilds it, either from SessionCache or,
 * when that cache is empty, from a SessionMembersTask callback. Taps on the full list or on the
 * search results are forwarded to the activity, and notifyAdapter then pushes the activity's
 * selected ids into both adapters and refreshes the select-all toggle. Search text goes to
 * SearchGroupMemberComponent, which returns matches through onSearchMembers.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.AllGroupMember;
import com.cynonex.im.sdk.entity.DeleteSessionMember;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.search.SearchGroupMemberComponent;
import com.cynonex.wave.ucm.ui.chat.search.SearchGroupMemberView;
import com.cynonex.wave.ucm.ui.chat.task.SessionMembersTask;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatDetailActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatGroupConferenceMemberAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both adapters share this class as their item click listener, so onItemClick must work out which
 * list a position belongs to. Implementing SearchGroupMemberView is how search matches come back.
 */
public class ChatGroupMemberSelectFragment extends ChatBaseFragment implements View.OnClickListener, OnItemClickListener, SearchGroupMemberView {

    public static final String TAG = "ChatGroupMemberSelectFragment";

    //key
    private long conversationId;

    //view
    private RecyclerView recyclerView;
    private TextView tvActionTitle;
    private TextView tvActionMenu;
    private ImageButton btnBack;
    private TextView tvCancel;

    //search bar
    private View actionBar;
    private View searchBar;
    private View searchView;
    private ClearEditText searchEdit;
    private RecyclerView searchRecyclerView;
    private TextView btnCancelSearch;
    private TextView noSearchResult, mSelectAllTextView;

    //adapter
    private ChatGroupConferenceMemberAdapter memberAdapter;
    private ChatGroupConferenceMemberAdapter searchAdapter;

    //data
    private boolean filterOwner;
    private boolean isGroupOwner;
    private long ownerUserId;
    private boolean isSearchMode;
    /**
     * Backing list shared by reference with memberAdapter, so it is only changed in place with
     * clear, addAll and remove. Being final, it can never be reassigned away from the adapter's
     * copy of the reference.
     */
    private final ArrayList<UCMContactAccount> accounts = new ArrayList<>();
    /**
     * Backing list shared by reference with searchAdapter. onSearchMembers and search() clear and
     * refill it in place.
     */
    private final ArrayList<UCMContactAccount> searchResult = new ArrayList<>();
    private String searchKeyword;
    private SearchGroupMemberComponent searchComponent;

    /**
     * Only conversationId, title, filterOwner and the account list go into the bundle. setupArgs
     * reads ownerId and isGroupOwner with their defaults of 0 and false when those keys are
     * absent.
     */
    public static ChatGroupMemberSelectFragment newInstance(String title, long conversationId, ArrayList<UCMContactAccount> mAccounts, boolean filterOwner) {
        Bundle args = new Bundle();
        args.putLong("conversationId", conversationId);
        args.putString("title", title);
        args.putBoolean("filterOwner", filterOwner);
        args.putParcelableArrayList("data", mAccounts);
        ChatGroupMemberSelectFragment fragment = new ChatGroupMemberSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_chat_group_members, container, false);
        immersionMode(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
    }

    /**
     * Binds the views and hides the call, menu and member-count controls, which this selection
     * screen does not use. The select-all row is forced visible. The three setup calls come last
     * because they use the views looked up above.
     */
    private void findView(View view) {
        //group member list
        recyclerView = view.findViewById(R.id.recyclerView);
        tvActionTitle = view.findViewById(R.id.tv_actionbar_title);
        tvActionMenu = view.findViewById(R.id.tv_menu);
        tvActionMenu.setVisibility(View.GONE);
        btnBack = view.findViewById(R.id.btn_back);

        tvCancel = view.findViewById(R.id.tv_cancel);
        ImageButton btnAdd = view.findViewById(R.id.btn_call);
        ImageButton btnMenu = view.findViewById(R.id.btn_menu);
        btnMenu.setVisibility(View.GONE);
        btnAdd.setVisibility(View.GONE);

        //search layout
        actionBar = view.findViewById(R.id.action_bar);
        searchBar = view.findViewById(R.id.layout_search_bar);
        searchEdit = view.findViewById(R.id.edit_search);

        searchView = view.findViewById(R.id.layout_search);
        searchRecyclerView = view.findViewById(R.id.searchRecyclerView);
        btnCancelSearch = view.findViewById(R.id.tv_cancel_search);
        noSearchResult = view.findViewById(R.id.no_search_result);

        // The search bar starts hidden. changeMode only changes its focusability and padding,
        // while it swaps actionBar and searchView.
        searchBar.setVisibility(View.GONE);

        btnCancelSearch.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvActionMenu.setOnClickListener(this);

        View maskView = view.findViewById(R.id.search_mask);


        //hidden group member size
        view.findViewById(R.id.tv_sub_title).setVisibility(View.GONE);

        //show select mode action bar
        View layoutSelectAll = view.findViewById(R.id.layout_select_all);
        layoutSelectAll.setOnClickListener(this);
        layoutSelectAll.setVisibility(View.VISIBLE);

        mSelectAllTextView = view.findViewById(R.id.tv_select_all);

        // A tap on the mask behind the search panel is handled in onClick like the cancel-search
        // button.
        maskView.setOnClickListener(this);

        // The adapters must exist before setupArgs, because setupArgs calls
        // memberAdapter.notifyDataSetChanged.
        setupRecyclerView();
        setupSearchLayout();
        setupArgs();
    }

    private void setupArgs() {
        Bundle args = this.getArguments();
        // Without arguments the conversation is unknown, so the screen leaves at once through
        // onBackPressed.
        if (args == null) {
            mActivity.onBackPressed();
            return;
        }
        ownerUserId = args.getLong("ownerId", 0);
        conversationId = args.getLong("conversationId", 0);
        String title = args.getString("title", "");
        ArrayList<UCMContactAccount> mAccounts = args.getParcelableArrayList("data");
        isGroupOwner = args.getBoolean("isGroupOwner", false);
        filterOwner = args.getBoolean("filterOwner", false);
        tvActionTitle.setText(title);
        searchComponent = new SearchGroupMemberComponent(this);

        accounts.clear();
        accounts.addAll(mAccounts);
        L.i(TAG, "accounts size: %d", accounts.size());
        // With filterOwner set, the first entry for the current user is dropped. The break right
        // after remove ends the for-each before its iterator advances again, which would otherwise
        // throw ConcurrentModificationException.
        if (filterOwner) {
            for (UCMContactAccount account : accounts) {
                if (ContactHelper.isMe(account)) {
                    accounts.remove(account);
                    break;
                }
            }
        }

        memberAdapter.notifyDataSetChanged();
        // The argument list is shown immediately. setupGroupMembers may then clear it and rebuild
        // it from membership data.
        setupGroupMembers();
    }

    private void setupGroupMembers() {
        // When the cache holds no members, a fetch is made and its callback rebuilds accounts
        // later. Otherwise the cached members are converted right away.
        ArrayList<AllGroupMember.GroupMember> members = SessionCache.newCache().getGroupMemberList(0, conversationId);
        if (members.isEmpty()) {
            getGroupSessionMembers();
        } else {
            updateGroupMember(members);
        }
    }

    /**
     * Builds a read-only list (setEditable(false)) whose row taps go to onItemClick. ownerUserId
     * is still 0 at this point because setupArgs runs afterwards, so updateGroupMember sets the
     * owner id later.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable divider = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider_members);
        // If the divider drawable cannot be loaded, DividerItemDecoration keeps its default
        // divider.
        if (null != divider) {
            itemDecoration.setDrawable(divider);
        }


        memberAdapter = new ChatGroupConferenceMemberAdapter(mActivity, accounts);
        memberAdapter.setEditable(false);
        memberAdapter.setGroupOwnerId(ownerUserId);
        memberAdapter.setAccountUser(true);
        memberAdapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(memberAdapter);
    }

    /**
     * Configures the search list like the member list, but backed by searchResult. Focus on the
     * edit box enters search mode and losing focus leaves it. Every text change stores the keyword
     * and reruns search().
     */
    private void setupSearchLayout() {
        LinearLayoutManager layout = new LinearLayoutManager(mActivity);
        layout.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable divider = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider_members);
        if (null != divider) {
            itemDecoration.setDrawable(divider);
        }

        searchAdapter = new ChatGroupConferenceMemberAdapter(mActivity, searchResult);
        searchAdapter.setEditable(false);
        searchAdapter.setGroupOwnerId(ownerUserId);

        searchAdapter.setOnItemClickListener(this);
        searchAdapter.setAccountUser(true);
        searchRecyclerView.setLayoutManager(layout);
        searchRecyclerView.addItemDecoration(itemDecoration);
        searchRecyclerView.setAdapter(searchAdapter);

        searchEdit.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    changeMode(true);
                } else {
                    searchEdit.clearFocus();
                    changeMode(false);
                }
            }

            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onAfterTextChanged(Editable s) {
                searchKeyword = s.toString();
                // An empty keyword hides the result list instead of showing an empty one.
                if (s.length() <= 0) {
                    searchRecyclerView.setVisibility(View.GONE);
                } else {
                    searchRecyclerView.setVisibility(View.VISIBLE);
                }
                search();
            }
        });

        // Returning true for ENTER consumes that key, so results change only through text edits.
        searchEdit.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_ENTER);
    }

    /**
     * Swaps the normal action bar for the search panel and records isSearchMode. onItemClick
     * relies on that flag to choose the list a tapped position indexes. On KitKat and later the
     * search bar is padded by the status bar height while searching, and the padding is reset to 0
     * on exit.
     */
    private void changeMode(boolean isSearch) {
        isSearchMode = isSearch;
        searchBar.setFocusable(true);
        searchBar.setFocusableInTouchMode(true);

        actionBar.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        searchView.setVisibility(isSearch ? View.VISIBLE : View.GONE);
        btnCancelSearch.setVisibility(isSearch ? View.VISIBLE : View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            searchBar.setPadding(0, isSearch ? StatusBarUtil.statusBarHeight(mActivity) : 0, 0, 0);
        }
        Common.setStatusBar(mActivity, false);
    }

    /**
     * An empty keyword clears the results locally and hides the no-result label without calling
     * the component. Otherwise matching runs over the whole accounts list, and the results arrive
     * in onSearchMembers.
     */
    private void search() {
        if (TextUtils.isEmpty(searchKeyword)) {
            searchResult.clear();
            searchAdapter.setSearchKeyword(searchKeyword);
            searchAdapter.notifyDataSetChanged();
            noSearchResult.setVisibility(View.GONE);
            return;
        }
        searchComponent.search(accounts, searchKeyword);
    }

    /**
     * The activity's selection may have changed while this screen was away, for example through
     * ChatGroupMemberSelectedFragment, so checkmarks and the select-all state are refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        notifyAdapter();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A detached fragment has no host activity selection to read, so the refresh is skipped.
        if (!isAdded()) {
            L.d(TAG, "fragment is not add ");
            return;
        }

        if (!hidden) {
            notifyAdapter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            if (null != mActivity) {
                Common.hiddenInputSoft(mActivity, searchEdit);
                mActivity.onBackPressed();
            }
        } else if (id == R.id.tv_cancel_search || id == R.id.search_mask) {
            changeMode(false);
            Common.hiddenInputSoft(mActivity, searchEdit);
            searchEdit.setText("");
            searchEdit.clearFocus();
        } else if (id == R.id.layout_select_all) {
            changeSelectAll();
        }
    }

    /**
     * Works as a toggle. If every selectable member is already selected, the activity clears the
     * whole selection. Otherwise it selects the full accounts list, even while search results are
     * on screen.
     */
    private void changeSelectAll() {
        boolean isAll = allSelected();

        if (null != mActivity && mActivity instanceof ChatDetailActivity) {
            ChatDetailActivity activity = (ChatDetailActivity) mActivity;

            if (isAll) {
                activity.clearAll();
            } else {
                activity.selectAll(accounts);
            }
        }

        notifyAdapter();
    }

    /**
     * A position is looked up in searchResult in search mode and in accounts otherwise. An
     * out-of-range position leaves account null. Taps on the current user are ignored, so that
     * user can never be selected.
     */
    @Override
    public void onItemClick(View view, int position) {
        UCMContactAccount account = null;
        if (isSearchMode) {
            if (position < searchResult.size()) {
                account = searchResult.get(position);
            }
        } else if (position < accounts.size()) {
            account = accounts.get(position);
        }
        if (ContactHelper.isMe(account)) return;

        updateSelectedAccounts(account);
        notifyAdapter();
    }

    /**
     * Both adapters receive the activity's current id list before redrawing, so checkmarks match
     * in both the normal and the search view.
     */
    private void notifyAdapter() {
        searchAdapter.setSelectIds(getSelectIds());
        memberAdapter.setSelectIds(getSelectIds());
        searchAdapter.notifyDataSetChanged();
        memberAdapter.notifyDataSetChanged();

        updateSelectAllState();
    }

    /**
     * When everything is selected, the checkbox icon shows checked and the label switches to the
     * deselect-all string. Otherwise the select-all string is shown.
     */
    private void updateSelectAllState() {
        boolean isAllSelected = allSelected();
        int resId = isAllSelected ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable;
        mSelectAllTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
        mSelectAllTextView.setText(mActivity.getString(isAllSelected ? R.string.chat_action_menu_all_no_select : R.string.chat_action_menu_all_select));
    }

    @Override
    public void onKickOutMember(int code, boolean isSuccess, List<DeleteSessionMember.DeleteMemberList> failedList) {
        super.onKickOutMember(code, isSuccess, failedList);
        // 更新结果失败时更新成员列表
        if (isSuccess) {
            for (int index = 0; index < accounts.size(); index++) {
                for (DeleteSessionMember.DeleteMemberList memberList : failedList) {
                    if (memberList.getAccount().equals(accounts.get(index).getUser_id() + "")) {
                        accounts.remove(index);
                        index--;
                        break;
                    }
                }
            }
            memberAdapter.notifyDataSetChanged();
        } else {
            getGroupSessionMembers();
        }
    }

    @Override
    public void onSearchMembers(ArrayList<UCMContactAccount> matchAccounts, Map<String, Result.MatchRange> matchRangeMap) {
        searchResult.clear();
        searchResult.addAll(matchAccounts);
        searchAdapter.setMatchRangeMap(matchRangeMap);
        searchAdapter.setSearchKeyword(searchKeyword);
        searchAdapter.setSelectIds(getSelectIds());
        searchAdapter.notifyDataSetChanged();
        noSearchResult.setVisibility(searchResult.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private void getGroupSessionMembers() {
        // Runs through a callback. A null allGroupMember leaves the current list as it was, and
        // resultCode is not checked.
        SessionMembersTask.newTask().getSessionMembers(mActivity, 0, conversationId, (resultCode, allGroupMember) -> {
            L.d(TAG, "getGroupSessionMembers allGroupMember: " + allGroupMember);
            if (null != allGroupMember) {
                updateGroupMember(allGroupMember.getMemberList());
            }
        });
    }

    /**
     * Rebuilds accounts from the group members. Each member's account string is turned into a long
     * with ContactHelper.safeLong and looked up among the contact cache's IM accounts. Members
     * with no cached contact get a placeholder whose extension and first name are the member's
     * extension, with type account_unknown. Along the way it records the owner's user id, and
     * whether the current user is that owner.
     */
    private void updateGroupMember(List<AllGroupMember.GroupMember> groupMemberList) {
        L.i(TAG, "members size: %d", groupMemberList.size());
        // Lookups run against a HashMap copy of the cached IM accounts, not the cache's own map.
        Map<Long, UCMContactAccount> accountMap = new HashMap<>(ContactCache.newCache().getImAccounts());

        accounts.clear();
        for (int i = 0; i < groupMemberList.size(); i++) {
            AllGroupMember.GroupMember groupMember = groupMemberList.get(i);
            if (groupMember.isGroupOwner()) {
                ownerUserId = ContactHelper.safeLong(groupMember.getAccount());
            }
            if (ChatManager.newInstance().isMe(ContactHelper.safeLong(groupMember.getAccount()))) {
                isGroupOwner = groupMember.isGroupOwner();
            }
            UCMContactAccount account = accountMap.get(ContactHelper.safeLong(groupMember.getAccount()));

            if (account == null) {
                account = new UCMContactAccount();
                account.setExtension(groupMember.getExtension());
                account.setFirstName(groupMember.getExtension());
                account.setAccount_type("account_unknown");
                // A placeholder gets a user id only when the member's account string is non-empty.
                // Otherwise the id keeps its default.
                if (!TextUtils.isEmpty(groupMember.getAccount()))
                    account.setUserId(ContactHelper.safeLong(groupMember.getAccount()));
            }
            accounts.add(account);
        }
        L.i(TAG, "accounts all size : %d", accounts.size());
        // Applies the same current-user filter as setupArgs, since the list was just rebuilt with
        // that user included.
        if (filterOwner) {
            for (UCMContactAccount account : accounts) {
                if (ContactHelper.isMe(account)) {
                    accounts.remove(account);
                    break;
                }
            }
        }
        L.i(TAG, "is group owner " + isGroupOwner);
        L.i(TAG, "is group owner id %d", ownerUserId);
        L.i(TAG, "accounts size %d", accounts.size());
        // Both adapters were built before the owner was known, so they are given the resolved
        // owner id here.
        memberAdapter.setGroupOwnerId(ownerUserId);
        searchAdapter.setGroupOwnerId(ownerUserId);
        memberAdapter.setSelectIds(getSelectIds());
        memberAdapter.notifyDataSetChanged();
    }

    public boolean isSearchMode() {
        return isSearchMode;
    }

    /**
     * Only switches the layout back. The keyword, focus and keyboard are left as they are, unlike
     * the cancel-search button.
     */
    public void cancelSearchMode() {
        changeMode(false);
    }

    /**
     * The current user cannot be selected, so that entry is taken off the member count when
     * present. For example, 5 accounts including the user with 4 selected gives 4 == 4, which is
     * true. Zero selected never counts as all, so an empty list shows the unchecked state.
     */
    private boolean allSelected() {
        if (null == mActivity) return false;
        int selectedSize = getSelectedAccounts().size(), memberSize = accounts.size();
        if (accounts.contains(ContactCache.newCache().getMeAccount())) {
            memberSize -= 1;
        }
        L.i(TAG, "selectedSize: %d, memberSize: %d", selectedSize, memberSize);
        return selectedSize == memberSize && selectedSize != 0;
    }

    /**
     * Returns the activity's live list, not a copy, so adapters see later changes to it. Under any
     * other host a fresh empty list is returned, so nothing appears selected.
     */
    private List<String> getSelectIds() {
        if (mActivity instanceof ChatDetailActivity) {
            return ((ChatDetailActivity) mActivity).selectAccountIds;
        }
        return new ArrayList<>();
    }

    /**
     * Also returns the activity's live list. allSelected compares its size against the member
     * count.
     */
    private List<UCMContactAccount> getSelectedAccounts() {
        if (mActivity instanceof ChatDetailActivity) {
            return ((ChatDetailActivity) mActivity).selectAccounts;
        }
        return new ArrayList<>();
    }

    /**
     * Selection changes are delegated to ChatDetailActivity. Under any other host the call does
     * nothing.
     */
    private void updateSelectedAccounts(UCMContactAccount account) {
        if (mActivity instanceof ChatDetailActivity) {
            ((ChatDetailActivity) mActivity).updateSelectedAccounts(account);
        }
    }
}
