/*
 * Shows a group chat's member list with the group owner pinned to the top, plus a search overlay
 * that filters the same members. The member list starts from the fragment arguments. IM callbacks
 * later replace it (full member list), grow it (added members) or shrink it (kicked-out members),
 * then refresh the adapters and the count in the title. Two adapters share the same listener
 * wiring: memberAdapter reads accounts and searchAdapter reads searchResult. isSearchMode decides
 * which of the two lists a clicked position indexes. Inviting members is handed to
 * InviteContactActivity, and removing a member is confirmed through ChatDetailActivity.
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

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.listener.OnChatUserKickOutListener;
import com.cynonex.chat.listener.OnItemClickListener;
import com.cynonex.chat.listener.OnItemLongClickListener;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.search.SearchGroupMemberComponent;
import com.cynonex.chat.search.SearchGroupMemberView;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.activity.ChatDetailActivity;
import com.cynonex.chat.ui.adapter.ChatGroupAllMemberAdapter;
import com.cynonex.chat.ui.widget.ClearEditText;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.AllGroupMember;
import com.cynonex.im.sdk.entity.ChangeSessionMember;
import com.cynonex.im.sdk.entity.DeleteSessionMember;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactComparator;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupMembersFragment extends ChatBaseFragment implements
        View.OnClickListener, OnChatUserKickOutListener, OnItemClickListener, OnItemLongClickListener, SearchGroupMemberView {

    private RecyclerView recyclerView;
    /**
     * Backing list of memberAdapter. It is always changed in place (clear, addAll, remove, add),
     * so the adapter keeps the same reference and only needs notifyDataSetChanged. After sort()
     * the owner, if present, sits at index 0.
     */
    private final ArrayList<UCMContactAccount> accounts = new ArrayList<>();
    private ChatGroupAllMemberAdapter memberAdapter;
    private TextView tvActionTitle;
    private ImageButton btnCall, btnBack;
    private TextView tvCancel;
    private View actionBar;
    /**
     * Set only by changeMode, which follows the search field's focus. It decides whether adapter
     * positions index searchResult or accounts.
     */
    private boolean isSearchMode;
    private View searchBar;
    private ClearEditText searchEdit;
    private View searchView;
    private RecyclerView searchRecyclerView;
    private TextView btnCancelSearch;
    /**
     * Backing list of searchAdapter. It is filled only by onSearchMembers and emptied by search()
     * when the keyword is empty.
     */
    private final ArrayList<UCMContactAccount> searchResult = new ArrayList<>();
    private ChatGroupAllMemberAdapter searchAdapter;
    private String searchKeyword;
    private SearchGroupMemberComponent searchComponent;
    private ImageButton btnMenu;
    /**
     * Starts from the "ownerId" argument and is overwritten by onGroupMembers. sort() and both
     * adapters use it to single out the owner.
     */
    private long ownerUserId;
    /**
     * For a non-owner, only the value 1 shows the invite button. The value comes from the
     * arguments and from invite-permission system messages.
     */
    private int inviteMemberStatus;
    private long conversationId;
    private boolean isGroupOwner;
    private TextView noSearchResult;

    /**
     * Stores every parameter in the argument bundle under the keys that setupArgs reads back; the
     * member list goes in as a parcelable list.
     */
    public static ChatGroupMembersFragment newInstance(long chatId, long conversationId,
                                                       int chatType, ArrayList<UCMContactAccount> accounts,
                                                       long ownerUserId, boolean isGroupOwner, int inviteMemberStatus) {

        ChatGroupMembersFragment fragment = new ChatGroupMembersFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("chatId", chatId);
        bundle.putLong("ownerId", ownerUserId);
        bundle.putLong("conversationId", conversationId);
        bundle.putInt("chatType", chatType);
        bundle.putInt("inviteMemberStatus", inviteMemberStatus);
        bundle.putBoolean("isGroupOwner", isGroupOwner);
        bundle.putParcelableArrayList("accounts", accounts);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_group_members, container, false);
        immersionMode(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Whenever the fragment pauses, hides the keyboard, empties the query and drops focus from
        // the search field.
        Common.hiddenInputSoft(mActivity, searchEdit);
        searchEdit.setText("");
        searchEdit.clearFocus();
    }

    private void findView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        tvActionTitle = (TextView) view.findViewById(R.id.tv_actionbar_title);
        btnCall = (ImageButton) view.findViewById(R.id.btn_call);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        // btnCall is reused as the edit button and stays hidden until setupArgs shows it for an
        // owner. btnMenu is reused as the add-member button.
        btnCall.setImageResource(R.mipmap.ic_chat_group_members_edit);
        btnMenu = (ImageButton) view.findViewById(R.id.btn_menu);
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setImageResource(R.mipmap.ic_chat_group_members_add);
        btnCall.setVisibility(View.GONE);

        btnCall.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);

        actionBar = view.findViewById(R.id.action_bar);
        searchBar = view.findViewById(R.id.layout_search_bar);
        searchEdit = (ClearEditText) view.findViewById(R.id.edit_search);
        searchView = view.findViewById(R.id.layout_search);
        searchRecyclerView = (RecyclerView) view.findViewById(R.id.searchRecyclerView);
        btnCancelSearch = view.findViewById(R.id.tv_cancel_search);
        noSearchResult = view.findViewById(R.id.no_search_result);

        btnCancelSearch.setOnClickListener(this);
        view.findViewById(R.id.search_mask).setOnClickListener(this);

        view.findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
        // Order matters here. setupArgs fills ownerUserId and creates searchComponent before the
        // adapters are built with that owner id. It also runs before the search listener can call
        // search().
        setupArgs();
        setupRecyclerView();
        setupSearchLayout();
    }

    private void setupArgs() {
        Bundle bundle = getArguments();

        // With no arguments there is nothing to show, so the screen backs out at once.
        if (bundle == null) {
            mActivity.onBackPressed();
            return;
        }

        ownerUserId = bundle.getLong("ownerId", 0L);
        inviteMemberStatus = bundle.getInt("inviteMemberStatus", 0);
        conversationId = bundle.getLong("conversationId", 0L);
        isGroupOwner = bundle.getBoolean("isGroupOwner", false);
        ArrayList<UCMContactAccount> tempAccounts = bundle.getParcelableArrayList("accounts");
        accounts.clear();
        // A missing "accounts" entry becomes an empty list, so the title then shows a count of 0.
        accounts.addAll(tempAccounts == null ? new ArrayList<>() : tempAccounts);
        sort();
        // The title string is a format that takes the member count; with 5 members, 5 is
        // substituted.
        tvActionTitle.setText(String.format(mActivity.getString(R.string.chat_group_members), accounts.size()));

        searchComponent = new SearchGroupMemberComponent(this);
        // The edit button appears only for the owner. updateInvitePermission then decides whether
        // a non-owner sees the add button.
        btnCall.setVisibility(isGroupOwner ? View.VISIBLE : View.GONE);
        updateInvitePermission();

    }

    /**
     * Builds a vertical list and uses the custom divider only when the drawable resolves. The
     * adapter is given the accounts list itself, and this fragment handles its kick-out, click and
     * long-click events.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration divider = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider_members);

        if (drawable != null) {
            divider.setDrawable(drawable);
        }

        memberAdapter = new ChatGroupAllMemberAdapter(mActivity, accounts);
        memberAdapter.setEditable(false);
        memberAdapter.setGroupOwnerId(ownerUserId);
        memberAdapter.setAccountUser(true);
        memberAdapter.setOnChatUserKickOutListener(this);
        memberAdapter.setOnItemClickListener(this);
        memberAdapter.setOnItemLongClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(memberAdapter);
    }

    /**
     * Configures the search list the same way but over searchResult. It then wires the search
     * field: gaining focus enters search mode and losing it leaves. Every text change stores the
     * keyword, shows the result list only for non-empty text, and runs search().
     */
    private void setupSearchLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration divider = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider_members);

        if (drawable != null) {
            divider.setDrawable(drawable);
        }

        searchAdapter = new ChatGroupAllMemberAdapter(mActivity, searchResult);
        searchAdapter.setEditable(false);
        searchAdapter.setGroupOwnerId(ownerUserId);
        searchAdapter.setOnItemClickListener(this);
        searchAdapter.setOnChatUserKickOutListener(this);
        searchAdapter.setOnItemLongClickListener(this);
        searchAdapter.setAccountUser(true);
        searchRecyclerView.setLayoutManager(layoutManager);
        searchRecyclerView.addItemDecoration(divider);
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
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onAfterTextChanged(Editable s) {
                searchKeyword = s.toString();

                if (s.length() <= 0) {
                    searchRecyclerView.setVisibility(View.GONE);
                } else {
                    searchRecyclerView.setVisibility(View.VISIBLE);
                }

                search();
            }
        });

        // Enter is consumed by returning true, so it has no effect in the field; every other key
        // falls through to the default handling.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else
                    return false;
            }
        });
    }

    /**
     * Swaps the action bar for the search overlay, or back. On API 19 and above, search mode pads
     * the search bar down by the status bar height; otherwise the padding is 0.
     */
    private void changeMode(boolean search) {
        isSearchMode = search;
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

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_back) {
            if (mActivity != null) {
                Common.hiddenInputSoft(mActivity, searchEdit);
                mActivity.onBackPressed();
            }
        } else if (id == R.id.btn_menu) {
            // After launching the invite screen, cancelEdit(true) returns both adapters to
            // read-only mode.
            inviteGroupMembers();
            cancelEdit(true);
        } else if (id == R.id.btn_call) {
            selectMembers();
        } else if (id == R.id.tv_cancel) {
            cancelEdit(true);
        } else if (id == R.id.tv_cancel_search || id == R.id.search_mask) {
            Common.hiddenInputSoft(mActivity, searchEdit);
            searchEdit.setText("");
            searchEdit.clearFocus();
        }
    }

    /**
     * Collects the current members from ChatManager's member ids, keeping only ids found in
     * ContactCache's IM account map; unknown ids are left out. The invite cache and component are
     * cleared before InviteContactActivity starts.
     */
    private void inviteGroupMembers() {
        List<Long> accountIds = ChatManager.newInstance().getGroupMemberIds();
        final ArrayList<UCMContactAccount> data = new ArrayList<>();

        for (Long accountId : accountIds) {
            UCMContactAccount account = ContactCache.newCache().getImAccounts().get(accountId);

            if (account != null) {
                data.add(account);
            }
        }

        InviteCache.newCache().clear();
        InviteComponent.newInstance().clear();
        InviteContactActivity.startChatAdd(mActivity, true, data, isGroupOwner);
    }

    /**
     * Switches the host activity to its fragment index 4; the cast requires the host to be a
     * ChatDetailActivity.
     */
    private void selectMembers() {
        if (mActivity != null) {
            ((ChatDetailActivity) mActivity).switchFragment(4);
        }
    }

    /**
     * With cancel true, both adapters become read-only, the back button shows and the cancel label
     * hides; false does the reverse.
     */
    private void cancelEdit(boolean cancel) {
        searchAdapter.setEditable(!cancel);
        memberAdapter.setEditable(!cancel);
        memberAdapter.notifyDataSetChanged();
        btnBack.setVisibility(cancel ? View.VISIBLE : View.GONE);
        tvCancel.setVisibility(cancel ? View.GONE : View.VISIBLE);
    }

    /**
     * The position refers to whichever list is on screen, as chosen by isSearchMode.
     */
    @Override
    public void onChatUserKickOut(View view, int position) {
        UCMContactAccount account = isSearchMode ? searchResult.get(position) : accounts.get(position);
        removeMember(account);
    }

    /**
     * On failure nothing changes. On success, each kicked member is removed from both lists by
     * comparing the returned account string with the user id as decimal text; for example, "1024"
     * matches user id 1024. The i-- after remove keeps the loop on the element that shifted into
     * the freed slot, and break moves on to the next list entry. ChatManager then receives the
     * shortened list.
     */
    @Override
    public void onKickOutMember(int reqId, boolean success, List<DeleteSessionMember.DeleteMemberList> memberList) {
        if (!success) {
            return;
        }

        for (int i = 0; i < accounts.size(); i++) {
            for (DeleteSessionMember.DeleteMemberList item : memberList) {
                if (item.getAccount().equals(accounts.get(i).getUser_id() + "")) {
                    accounts.remove(i--);
                    break;
                }
            }
        }

        for (int i = 0; i < searchResult.size(); i++) {
            for (DeleteSessionMember.DeleteMemberList item : memberList) {
                if (item.getAccount().equals(searchResult.get(i).getUser_id() + "")) {
                    searchResult.remove(i--);
                    break;
                }
            }

        }

        searchAdapter.notifyDataSetChanged();
        memberAdapter.notifyDataSetChanged();
        tvActionTitle.setText(String.format(mActivity.getString(R.string.chat_group_members), accounts.size()));
        ChatManager.newInstance().updateGroupMembers(accounts);
    }

    /**
     * Each returned account string is parsed as a long id, with null treated as "0". Ids missing
     * from ContactCache are skipped, so the count grows only by known contacts. Re-sorting keeps
     * the owner first; the search results are not re-run here.
     */
    @Override
    public void onAddGroupMember(int reqId, boolean success, List<ChangeSessionMember.MemberResult> data) {
        super.onAddGroupMember(reqId, success, data);

        if (!success) {
            return;
        }

        for (ChangeSessionMember.MemberResult res : data) {
            long account = Long.parseLong(res.getAccount() == null ? "0" : res.getAccount());
            UCMContactAccount ucmContactAccount = ContactCache.newCache().getImAccounts().get(account);

            if (ucmContactAccount != null) {
                accounts.add(ucmContactAccount);
            }
        }

        sort();
        memberAdapter.notifyDataSetChanged();
        tvActionTitle.setText(String.format(mActivity.getString(R.string.chat_group_members), accounts.size()));
        ChatManager.newInstance().updateGroupMembers(accounts);
    }

    /**
     * Rebuilds accounts from the server's full member list. The member flagged as owner supplies
     * ownerUserId. The entry that ChatManager reports as the current user decides isGroupOwner.
     * Every entry is marked as a group member.
     */
    @Override
    public void onGroupMembers(int reqId, List<AllGroupMember.GroupMember> data) {
        super.onGroupMembers(reqId, data);
        accounts.clear();

        for (int i = 0; i < data.size(); i++) {
            AllGroupMember.GroupMember m = data.get(i);

            if (m.isGroupOwner()) {
                ownerUserId = Long.parseLong(m.getAccount());
            }

            if (ChatManager.newInstance().isMe(Long.parseLong(m.getAccount()))) {
                isGroupOwner = m.isGroupOwner();
            }

            UCMContactAccount accountItem =
                    ContactCache.newCache().getImAccounts().get(Long.parseLong(m.getAccount()));

            // A member unknown to ContactCache gets a placeholder account that uses its extension
            // as both extension and first name, with account type "account_unknown".
            if (accountItem == null) {
                accountItem = new UCMContactAccount();
                accountItem.setExtension(m.getExtension());
                accountItem.setFirstName(m.getExtension());
                accountItem.setAccount_type("account_unknown");
            }

            accountItem.setGroupMember(true);
            accounts.add(accountItem);
        }

        L.i("CHAT", "accounts: %d", accounts.size());
        // The add button is shown first; for a non-owner, updateInvitePermission may hide it
        // again.
        btnCall.setVisibility(isGroupOwner ? View.VISIBLE : View.GONE);
        btnMenu.setVisibility(View.VISIBLE);
        updateInvitePermission();
        // This sort uses the ownerUserId found in the loop above. The adapters are given the
        // same owner id.
        sort();
        memberAdapter.setGroupOwnerId(ownerUserId);
        searchAdapter.setGroupOwnerId(ownerUserId);
        searchAdapter.notifyDataSetChanged();
        memberAdapter.notifyDataSetChanged();
        tvActionTitle.setText(String.format(mActivity.getString(R.string.chat_group_members), accounts.size()));
    }

    /**
     * An owner's add button is never changed here. For a non-owner, status 1 shows it and any
     * other value hides it.
     */
    private void updateInvitePermission() {
        if (!isGroupOwner) {
            btnMenu.setVisibility(inviteMemberStatus == 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the contact detail screen for the tapped member from the list on screen.
     */
    @Override
    public void onItemClick(View view, int position) {
        UCMContactAccount account = isSearchMode ? searchResult.get(position) : accounts.get(position);
        ContactDetailActivity.startContactDetail(mActivity, account);
    }

    /**
     * An empty or null keyword clears the results locally without calling the component and hides
     * the no-result label. Otherwise the full accounts list is searched, and the results come back
     * through onSearchMembers.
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
     * Long-press removal is allowed only for the group owner; non-owners are ignored before any
     * lookup.
     */
    @Override
    public void onItemLongClick(int position) {
        if (!isGroupOwner) {
            return;
        }

        UCMContactAccount account = isSearchMode ? searchResult.get(position) : accounts.get(position);
        removeMember(account);
    }

    /**
     * The current user is never offered for removal. The account is wrapped in a one-item list for
     * confirmKickOut, and a null account yields an empty list and stops. The lists change only
     * later, in onKickOutMember.
     */
    private void removeMember(UCMContactAccount account) {
        if (ContactHelper.isMe(account)) {
            return;
        }

        if (mActivity != null) {
            final ArrayList<UCMContactAccount> data = new ArrayList<>();

            if (account != null) {
                data.add(account);
            }

            if (data.size() <= 0) {
                return;
            }

            ((ChatDetailActivity) mActivity).confirmKickOut(data);
        }
    }

    @Override
    public void onChangedGroupMembers(int reqId) {
        super.onChangedGroupMembers(reqId);
    }

    /**
     * Copies the results into the list that searchAdapter already holds. It passes the index map
     * and current keyword to the adapter, and shows the no-result label only when nothing matched.
     */
    @Override
    public void onSearchMembers(ArrayList<UCMContactAccount> searchResult, Map<String, int[]> indexMap) {
        this.searchResult.clear();
        this.searchResult.addAll(searchResult);
        searchAdapter.setIndexMap(indexMap);
        searchAdapter.setSearchKeyword(searchKeyword);
        searchAdapter.notifyDataSetChanged();
        noSearchResult.setVisibility(this.searchResult.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onMessageReceived(int reqId, HistoryMsg.MessageItem msg) {
        super.onMessageReceived(reqId, msg);

        // system message announcing a change of the group's invite permission
        if (msg.getMsgType() == 4 &&
                msg.getMsgSubType() == 11
                && msg.getSessionId() == conversationId) {

            // An owner's permissions do not depend on this setting, so the message is ignored.
            if (isGroupOwner) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(msg.getMsgBody());
                // optInt returns 0 when "status" is missing, which hides the add button for a
                // non-owner. Malformed JSON is printed and leaves the permission unchanged.
                inviteMemberStatus = jsonObject.optInt("status");
                updateInvitePermission();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Takes out the first account whose id equals ownerUserId, sorts the rest with
     * ContactComparator, and puts the owner back at index 0. For example, with ownerUserId 7 and
     * members [3, 7, 5], 7 is removed, [3, 5] is sorted, and 7 is placed first. Without a match
     * the list is only sorted.
     */
    private void sort() {
        UCMContactAccount ownerAccount = null;

        for (int i = 0; i < accounts.size(); i++) {
            if (ownerUserId == accounts.get(i).getUserId()) {
                ownerAccount = accounts.remove(i);
                break;
            }
        }

        Collections.sort(accounts, new ContactComparator());

        if (ownerAccount != null) {
            accounts.add(0, ownerAccount);
        }

    }
}
