/*
 * Shows a group conversation's members as a selectable list, with a search overlay that filters
 * the same members. The selection is not stored here. It lives in the host activity
 * (ChatGroupConferenceActivity or ChatDetailActivity), which is reached through instanceof checks,
 * and every tap or select-all toggle writes to it before both adapters are refreshed from its id
 * list. The member list starts from the "data" argument and is then rebuilt from group members,
 * either cached in ChatManager or later delivered to onGroupMembers. Typed text is handed to
 * SearchGroupMemberComponent, which reports matches back through onSearchMembers.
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
import android.widget.ImageButton;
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
import com.cynonex.chat.ui.activity.ChatDetailActivity;
import com.cynonex.chat.ui.activity.ChatGroupConferenceActivity;
import com.cynonex.chat.ui.adapter.ChatGroupConferenceMemberAdapter;
import com.cynonex.chat.ui.widget.ClearEditText;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.AllGroupMember;
import com.cynonex.im.sdk.entity.DeleteSessionMember;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatGroupMemberSelectFragment extends ChatBaseFragment implements View.OnClickListener, OnItemClickListener, SearchGroupMemberView {

    public static final String TAG = ChatGroupMemberSelectFragment.class.getSimpleName();

    /**
     * Group whose members are loaded from ChatManager; it is 0 when the argument is absent.
     */
    private long conversationId;
    private String searchKeyword;
    /**
     * Starts from the "isGroupOwner" argument and is overwritten in onGroupMembers when the
     * current user's member row is seen.
     */
    private boolean isGroupOwner;
    /**
     * Owner's user id, given to both adapters; it stays 0 until the "ownerId" argument or the
     * owner's member row sets it.
     */
    private long ownerUserId;
    /**
     * Decides which list onItemClick indexes into: searchResult while searching, accounts
     * otherwise.
     */
    private boolean isSearchMode;
    /**
     * When true, the current user's entry is removed from accounts, both after loading arguments
     * and after every rebuild in onGroupMembers.
     */
    private boolean filterOwner;
    /**
     * Backing list handed to memberAdapter's constructor; it is only ever mutated in place, and
     * each change is followed by a notify call.
     */
    private final ArrayList<UCMContactAccount> accounts = new ArrayList<>();
    /**
     * Backing list of searchAdapter; it is refilled wholesale by onSearchMembers and emptied when
     * the keyword becomes empty.
     */
    private final ArrayList<UCMContactAccount> searchResult = new ArrayList<>();

    private RecyclerView recyclerView;
    private ChatGroupConferenceMemberAdapter memberAdapter;
    private TextView tvCancel;
    private TextView tvActionTitle;
    private TextView tvActionMenu;
    private ImageButton btnBack;
    private View actionBar;
    private View searchBar;
    private ClearEditText searchEdit;
    private View searchView;
    private RecyclerView searchRecyclerView;
    private ChatGroupConferenceMemberAdapter searchAdapter;
    private TextView btnCancelSearch;
    private TextView noSearchResult;
    private SearchGroupMemberComponent searchComponent;

    /**
     * The keys written here are the ones setupArgs reads back. data must be non-null, because
     * setupArgs passes it straight to ArrayList.addAll.
     */
    public static ChatGroupMemberSelectFragment newInstance(String title,
                                                            long conversationId,
                                                            ArrayList<UCMContactAccount> data, boolean filterOwner) {
        Bundle args = new Bundle();
        args.putLong("conversationId", conversationId);
        args.putString("title", title);
        args.putBoolean("filterOwner", filterOwner);
        args.putParcelableArrayList("data", data);

        ChatGroupMemberSelectFragment fragment = new ChatGroupMemberSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_chat_group_members, container, false);
        immersionMode(parent);
        return parent;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
    }

    private void findView(View parent) {
        recyclerView = parent.findViewById(R.id.recyclerView);
        tvActionTitle = parent.findViewById(R.id.tv_actionbar_title);
        tvActionMenu = parent.findViewById(R.id.tv_menu);
        tvActionMenu.setVisibility(View.VISIBLE);
        btnBack = parent.findViewById(R.id.btn_back);
        tvCancel = parent.findViewById(R.id.tv_cancel);
        ImageButton callButton = parent.findViewById(R.id.btn_call);
        ImageButton menuButton = parent.findViewById(R.id.btn_menu);
        menuButton.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);

        actionBar = parent.findViewById(R.id.action_bar);
        searchBar = parent.findViewById(R.id.layout_search_bar);
        searchEdit = parent.findViewById(R.id.edit_search);
        searchView = parent.findViewById(R.id.layout_search);
        searchRecyclerView = parent.findViewById(R.id.searchRecyclerView);
        btnCancelSearch = parent.findViewById(R.id.tv_cancel_search);
        noSearchResult = parent.findViewById(R.id.no_search_result);

        // The search bar is shown only when the host is ChatGroupConferenceActivity; in
        // ChatDetailActivity the list cannot be searched.
        searchBar.setVisibility(showSearchBar() ? View.VISIBLE : View.GONE);

        btnCancelSearch.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvActionMenu.setOnClickListener(this);
        // Tapping the dimmed mask behind the search overlay leaves search exactly like the cancel
        // button does.
        parent.findViewById(R.id.search_mask).setOnClickListener(this);
        parent.findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
        // Both adapters must exist before setupArgs runs, because setupArgs calls
        // notifyDataSetChanged on memberAdapter. ownerUserId is still 0 at this point, so the
        // adapters receive the real owner id later, in onGroupMembers.
        setupRecyclerView();

        setupSearchLayout();
        setupArgs();
    }

    private void setupArgs() {
        Bundle arguments = getArguments();
        // Without arguments there is no conversation or member data to show, so the screen is
        // closed.
        if (arguments == null) {
            mActivity.onBackPressed();
            return;
        }
        // "ownerId" and "isGroupOwner" are not written by newInstance, so they fall back to 0 and
        // false unless a caller adds them.
        ownerUserId = arguments.getLong("ownerId", 0);
        conversationId = arguments.getLong("conversationId", 0);
        String title = arguments.getString("title", "");
        ArrayList<UCMContactAccount> argsAccounts = arguments.getParcelableArrayList("data");
        isGroupOwner = arguments.getBoolean("isGroupOwner", false);
        filterOwner = arguments.getBoolean("filterOwner", false);

        tvActionTitle.setText(title);

        searchComponent = new SearchGroupMemberComponent(this);

        // The argument list is shown immediately, before the member list from ChatManager replaces
        // it.
        accounts.clear();
        accounts.addAll(argsAccounts);
        L.i(TAG, "accounts size: %d", accounts.size());
        // Only the first matching entry is removed. The break leaves the for-each loop right after
        // remove, so the iterator is never advanced over the modified list, which would otherwise
        // throw ConcurrentModificationException.
        if (filterOwner) {
            // drop the current user from the list
            for (UCMContactAccount item : accounts) {
                if (ContactHelper.isMe(item)) {
                    accounts.remove(item);
                    break;
                }
            }
            memberAdapter.notifyDataSetChanged();
            setupGroupMembers();
            return;
        }
        memberAdapter.notifyDataSetChanged();
        setupGroupMembers();

    }

    /**
     * Cached members are processed at once by onGroupMembers. An empty cache instead triggers
     * getGroupSessionMembers with request id 0, and accounts keeps the argument data in the
     * meantime.
     */
    private void setupGroupMembers() {
        ArrayList<AllGroupMember.GroupMember> members = ChatManager.newInstance().getGroupMembers(conversationId);
        if (members.isEmpty()) {
            ChatManager.newInstance().getGroupSessionMembers(0, conversationId);
        } else {
            onGroupMembers(0, members);
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider_members);
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable);
        }

        // Taps in the main list route to onItemClick. setEditable(false) is used here, unlike the
        // selected-accounts screen, which enables it.
        memberAdapter = new ChatGroupConferenceMemberAdapter(mActivity, accounts);
        memberAdapter.setEditable(false);
        memberAdapter.setGroupOwnerId(ownerUserId);
        memberAdapter.setAccountUser(true);
        memberAdapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(memberAdapter);
    }

    private void setupSearchLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider_members);
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable);
        }

        searchAdapter = new ChatGroupConferenceMemberAdapter(mActivity, searchResult);
        searchAdapter.setEditable(false);
        searchAdapter.setGroupOwnerId(ownerUserId);
        searchAdapter.setOnItemClickListener(this);
        searchAdapter.setAccountUser(true);
        searchRecyclerView.setLayoutManager(layoutManager);
        searchRecyclerView.addItemDecoration(dividerItemDecoration);
        searchRecyclerView.setAdapter(searchAdapter);

        // Gaining focus in the search field enters search mode, and losing focus leaves it. This
        // keeps the overlay tied to the keyboard focus rather than to the text.
        searchEdit.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    changeMode(true);
                } else {
                    searchEdit.clearFocus();
                    changeMode(false);
                }
            }

            @Override
            public void onBeforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextKeyChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onAfterTextChanged(Editable editable) {
                // Every edit re-runs search. An empty field also hides the results list, so the
                // overlay shows only the mask.
                searchKeyword = editable.toString();
                if (editable.length() <= 0) {
                    searchRecyclerView.setVisibility(View.GONE);
                } else {
                    searchRecyclerView.setVisibility(View.VISIBLE);
                }
                search();
            }

        });

        // Returning true for KEYCODE_ENTER consumes both the press and the release, so Enter does
        // nothing in the field; all other keys pass through.
        searchEdit.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_ENTER);
    }

    /**
     * Swaps the action bar for the search overlay. In search mode the search bar takes the top of
     * the screen, so it gets top padding equal to the status bar height, and that padding is reset
     * to 0 when search ends.
     */
    private void changeMode(boolean isSearchMode) {
        this.isSearchMode = isSearchMode;
        searchBar.setFocusable(true);
        searchBar.setFocusableInTouchMode(true);
        actionBar.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);
        searchView.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        btnCancelSearch.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            searchBar.setPadding(0, isSearchMode ? StatusBarUtil.statusBarHeight(mActivity) : 0, 0, 0);
        }
        Common.setStatusBar(mActivity, false);
    }

    /**
     * An empty keyword is handled locally by clearing results and hiding the "no result" view,
     * without calling the component. Any other keyword searches the full accounts list, and the
     * results arrive in onSearchMembers.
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

    @Override
    public void onResume() {
        super.onResume();
        // The selection lives in the host activity and may change while this fragment is not
        // visible, so both adapters and the menu label are refreshed whenever the fragment
        // returns.
        notifyAdapter();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged can arrive while the fragment is detached, when the adapters and
        // mActivity cannot be relied on.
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
            if (mActivity != null) {
                Common.hiddenInputSoft(mActivity, searchEdit);
                mActivity.onBackPressed();
            }
        } else if (id == R.id.tv_cancel_search || id == R.id.search_mask) {
            changeMode(false);
            Common.hiddenInputSoft(mActivity, searchEdit);
            searchEdit.setText("");
            searchEdit.clearFocus();
        } else if (id == R.id.tv_menu) {
            changeSelectAll();
        }
    }

    /**
     * allSelected is read before any change, so the menu acts as a toggle. For example, with 4 of
     * 4 selectable members selected it clears the selection; with 2 of 4 selected it selects every
     * entry in accounts. notifyAdapter then updates the label.
     */
    private void changeSelectAll() {
        boolean allSelected = allSelected();
        if (mActivity != null) {
            if (mActivity instanceof ChatGroupConferenceActivity) {
                if (allSelected) {
                    ((ChatGroupConferenceActivity) mActivity).clearAll();
                } else {
                    ((ChatGroupConferenceActivity) mActivity).selectAll(accounts);
                }
            }
            if (mActivity instanceof ChatDetailActivity) {
                if (allSelected) {
                    ((ChatDetailActivity) mActivity).clearAll();
                } else {
                    ((ChatDetailActivity) mActivity).selectAll(accounts);
                }
            }
        }
        notifyAdapter();
    }

    @Override
    public void onItemClick(View view, int position) {
        UCMContactAccount account = null;
        if (isSearchMode) {
            if (position < searchResult.size()) {
                account = searchResult.get(position);
            }
        } else {
            if (position < accounts.size()) {
                account = accounts.get(position);
            }
        }
        if (ContactHelper.isMe(account)) {
            return;
        }

        updateSelectedAccounts(account);
        notifyAdapter();
    }

    /**
     * Both adapters get the same id list from the host activity. The menu label switches to
     * chat_action_menu_all_no_select once every selectable member is selected.
     */
    private void notifyAdapter() {
        searchAdapter.setSelectIds(getSelectIds());
        memberAdapter.setSelectIds(getSelectIds());
        searchAdapter.notifyDataSetChanged();
        memberAdapter.notifyDataSetChanged();
        tvActionMenu.setText(mActivity.getString(allSelected() ? R.string.chat_action_menu_all_no_select : R.string.chat_action_menu_all_select));
    }

    @Override
    public void onGroupMembers(int reqId, List<AllGroupMember.GroupMember> list) {
        super.onGroupMembers(reqId, list);
        L.i(TAG, "members size: %d", list.size());
        // The cache map is copied, so all lookups in this pass read one snapshot of the cache.
        Map<Long, UCMContactAccount> imAccounts = new HashMap<>(ContactCache.newCache().getImAccounts());
        accounts.clear();
        for (int i = 0; i < list.size(); i++) {
            AllGroupMember.GroupMember groupMember = list.get(i);
            boolean hasAccount = !TextUtils.isEmpty(groupMember.getAccount());
            if (groupMember.isGroupOwner() && hasAccount) {
                // Empty account ids skip these lookups; Long.parseLong still throws on a
                // non-numeric account id.
                ownerUserId = Long.parseLong(groupMember.getAccount());
            }
            // Only the current user's own row sets isGroupOwner, so the flag reflects that user's
            // role and nobody else's.
            if (hasAccount && ChatManager.newInstance().isMe(Long.parseLong(groupMember.getAccount()))) {
                isGroupOwner = groupMember.isGroupOwner();
            }

            // A member with an empty account id always falls through to the placeholder branch,
            // and that placeholder gets no user id.
            UCMContactAccount account = hasAccount ? imAccounts.get(Long.parseLong(groupMember.getAccount())) : null;
            if (account == null) {
                account = new UCMContactAccount();
                account.setExtension(groupMember.getExtension());
                account.setFirstName(groupMember.getExtension());
                account.setAccount_type("account_unknown");
                if (!TextUtils.isEmpty(groupMember.getAccount()))
                    account.setUserId(Long.parseLong(groupMember.getAccount()));
            }
            accounts.add(account);
        }
        L.i(TAG, "accounts all size : %d", accounts.size());

        // This repeats the removal done in setupArgs, because the rebuilt list contains the
        // current user again.
        if (filterOwner) {
            for (UCMContactAccount item : accounts) {
                if (ContactHelper.isMe(item)) {
                    accounts.remove(item);
                    break;
                }
            }
        }

        L.i(TAG, "is group owner " + isGroupOwner);
        L.i(TAG, "is group owner id %d", ownerUserId);
        L.i(TAG, "accounts size %d", accounts.size());

        // searchAdapter receives the new owner id but is not notified here; its rows pick up the
        // change on the next search or notifyAdapter.
        memberAdapter.setGroupOwnerId(ownerUserId);
        searchAdapter.setGroupOwnerId(ownerUserId);
        memberAdapter.setSelectIds(getSelectIds());
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onKickOutMember(int reqId, boolean success, List<DeleteSessionMember.DeleteMemberList> memberList) {
        super.onKickOutMember(reqId, success, memberList);
        if (success) {
            for (int i = 0; i < accounts.size(); i++) {
                for (DeleteSessionMember.DeleteMemberList member : memberList) {
                    if (member.getAccount().equals(accounts.get(i).getUser_id() + "")) {
                        accounts.remove(i);
                        i--;
                        break;
                    }
                }
            }
            memberAdapter.notifyDataSetChanged();
        } else {
            ChatManager.newInstance().getGroupSessionMembers(0, conversationId);
        }
    }

    @Override
    public void onSearchMembers(ArrayList<UCMContactAccount> searchResult, Map<String, int[]> indexMap) {
        this.searchResult.clear();
        this.searchResult.addAll(searchResult);
        searchAdapter.setIndexMap(indexMap);
        searchAdapter.setSearchKeyword(searchKeyword);
        searchAdapter.setSelectIds(getSelectIds());
        searchAdapter.notifyDataSetChanged();
        // The "no result" view appears only after a non-empty keyword produced zero matches,
        // because an empty keyword never reaches the component.
        noSearchResult.setVisibility(this.searchResult.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public boolean isSearchMode() {
        return isSearchMode;
    }

    /**
     * This only switches the layout back. Unlike the cancel button, it leaves the typed text and
     * the focus as they are.
     */
    public void cancelSearchMode() {
        changeMode(false);
    }

    /**
     * The current user cannot be toggled, so that entry is excluded from the count. For example, 6
     * accounts including the current user with 5 selected gives 5 == 5, which is true. A zero-size
     * selection never counts as all selected, even for an empty list.
     */
    private boolean allSelected() {
        if (mActivity == null) return false;

        int selectedSize = getSelectedAccounts().size();
        int memberSize = accounts.size();
        if (accounts.contains(ContactCache.newCache().getMeAccount())) {
            memberSize--;
        }
        L.i(TAG, "selectedSize: %d, memberSize: %d", selectedSize, memberSize);
        return selectedSize == memberSize && selectedSize != 0;
    }

    /**
     * Returns the host activity's own id list, so the adapters see later changes to it. Any other
     * host gets a fresh empty list, which means nothing is ever selected.
     */
    private List<String> getSelectIds() {
        if (mActivity instanceof ChatGroupConferenceActivity) {
            return ((ChatGroupConferenceActivity) mActivity).selectAccountIds;
        }

        if (mActivity instanceof ChatDetailActivity) {
            return ((ChatDetailActivity) mActivity).selectAccountIds;
        }

        return new ArrayList<>();
    }

    /**
     * The same host lookup as getSelectIds, for the selected account objects that allSelected
     * counts.
     */
    private List<UCMContactAccount> getSelectedAccounts() {
        if (mActivity instanceof ChatGroupConferenceActivity) {
            return ((ChatGroupConferenceActivity) mActivity).selectAccounts;
        }

        if (mActivity instanceof ChatDetailActivity) {
            return ((ChatDetailActivity) mActivity).selectAccounts;
        }

        return new ArrayList<>();
    }

    /**
     * Under any other host the tap has no effect, because there is nowhere to store the selection.
     */
    private void updateSelectedAccounts(UCMContactAccount account) {
        if (mActivity instanceof ChatGroupConferenceActivity) {
            ((ChatGroupConferenceActivity) mActivity).updateSelectedAccounts(account);
        }

        if (mActivity instanceof ChatDetailActivity) {
            ((ChatDetailActivity) mActivity).updateSelectedAccounts(account);
        }
    }

    /**
     * getActivity() is used here rather than mActivity; the result is logged and drives the search
     * bar's visibility in findView.
     */
    private boolean showSearchBar() {
        boolean inConference = getActivity() instanceof ChatGroupConferenceActivity;
        L.i(TAG, "showSearchBar: %b", inConference);
        return inConference;
    }
}
