/*
 * Shows the members of one group conversation and lets the user search them, invite people, remove
 * members and pick a new owner. The member list starts from the fragment arguments, or is fetched
 * through SessionMembersTask when that list is empty. It is kept owner-first in the accounts list,
 * which backs the main adapter; searchResult backs a second adapter that is filled by
 * SearchGroupMemberComponent through onSearchMembers. Server events arrive through the overridden
 * ChatBaseFragment callbacks and a MessageBus subscription, which is held only while the fragment
 * is resumed and not hidden. Confirmation of removals and transfers is left to the hosting
 * ChatDetailActivity.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.MessageExtra;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.AllGroupMember;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.ChangeSessionMember;
import com.cynonex.im.sdk.entity.DeleteSessionMember;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactComparator;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatUserKickOutListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemLongClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.search.SearchGroupMemberComponent;
import com.cynonex.wave.ucm.ui.chat.search.SearchGroupMemberView;
import com.cynonex.wave.ucm.ui.chat.task.SessionMembersTask;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatDetailActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatGroupAllMemberAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;
import com.cynonex.wave.ucm.ui.invite.bean.InviteData;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both adapters send kick-out, click and long-click events to this fragment, so each handler uses
 * isSearchMode to choose which list the position belongs to.
 */
public class ChatGroupMembersFragment extends ChatBaseFragment implements View.OnClickListener, OnChatUserKickOutListener, OnItemClickListener, OnItemLongClickListener, SearchGroupMemberView {
    private PopupWindow mOptionsPopupMenu;
    private RecyclerView recyclerView;
    private ImageButton btnCall;
    /**
     * Backed by the accounts field itself, so every in-place change to accounts must be followed
     * by a notify call on this adapter.
     */
    private ChatGroupAllMemberAdapter memberAdapter;
    /**
     * Backed by searchResult, so it shows whatever the last search, clear or kick-out left in that
     * list.
     */
    private ChatGroupAllMemberAdapter searchAdapter;
    /**
     * Member chosen by the last click, long click or kick-out; removeMember and
     * confirmTransferOwner act on it.
     */
    private UCMContactAccount mTargetAccount;
    public static final String TAG = "ChatGroupMembersFragment";
    /**
     * Decides whether removals and transfers go ahead; updated from the member list, from
     * owner-change messages and after a successful transfer.
     */
    private boolean isGroupOwner;
    /**
     * When true, the screen only picks a new owner: the owner is filtered out of the list, invite
     * and edit buttons stay hidden, and a click starts the transfer.
     */
    private boolean isTransferOwner;
    /**
     * Final so both adapter and search component keep working on the same list object; it is
     * always cleared and refilled, never replaced.
     */
    private final ArrayList<UCMContactAccount> accounts = new ArrayList<>();
    private final ArrayList<UCMContactAccount> searchResult = new ArrayList<>();
    private long conversationId;
    /**
     * Stays 0 when no owner is known; sort and both adapters use it to place and mark the owner
     * row.
     */
    private long ownerUserId;
    private TextView tvActionTitle;
    private View actionBar;
    private View searchBar;
    private View searchView;
    private TextView searchCountTv;
    private View searchCountLine;
    /**
     * Set only by changeMode, so it follows the search field's focus.
     */
    private boolean isSearchMode;
    private TextView btnCancelSearch;
    private ClearEditText searchEdit;
    private String searchKeyword;
    private RecyclerView searchRecyclerView;
    private SearchGroupMemberComponent searchComponent;
    /**
     * A value of 1 lets non-owners invite; other values hide the invite button for them.
     */
    private int inviteMemberStatus;
    private ImageButton btnBack;
    private TextView btnCancel;
    private ImageButton btnMenu;
    private TextView noSearchResult;

    /**
     * Packs the values under string keys that setupArgs reads back, so a key renamed in one place
     * must be renamed in the other; chatId and chatType are stored but setupArgs does not read
     * them.
     */
    public static ChatGroupMembersFragment newInstance(long chatId, long conversationId, int chatType,
                                                   ArrayList<UCMContactAccount> accounts, long ownerId,
                                                   boolean isGroupOwner, int inviteMemberStatus,
                                                   boolean isTransferOwner) {
        ChatGroupMembersFragment fragment = new ChatGroupMembersFragment();
        Bundle args = new Bundle();
        args.putLong("chatId", chatId);
        args.putLong("ownerId", ownerId);
        args.putLong("conversationId", conversationId);
        args.putInt("chatType", chatType);
        args.putInt("inviteMemberStatus", inviteMemberStatus);
        args.putBoolean("isGroupOwner", isGroupOwner);
        args.putBoolean("isTransferOwner", isTransferOwner);
        args.putParcelableArrayList("accounts", accounts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_group_members,container, false);
        immersionMode(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause so bus events such as groupMemberChanged are only
        // handled while the screen is in front.
        MessageBus.getDefault().register(this);
        L.d(TAG, "onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Common.hiddenInputSoft(mActivity,searchEdit);
        // Clearing the text fires onAfterTextChanged, which empties the search results; clearing
        // focus then leaves search mode through onFocusChange.
        searchEdit.setText("");
        searchEdit.clearFocus();
        MessageBus.getDefault().unregister(this);
        L.d(TAG, "onPause: ");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            MessageBus.getDefault().unregister(this);
            L.d(TAG, "onHiddenChanged: ");
        } else {
            MessageBus.getDefault().register(this);
        }
    }
    /**
     * Views must be found before setupArgs runs, because setupArgs writes the title and sets
     * button visibility; both adapters are created afterwards.
     */
    private void findView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        tvActionTitle = view.findViewById(R.id.tv_actionbar_title);
        btnCall = view.findViewById(R.id.btn_call);
        btnBack = view.findViewById(R.id.btn_back);
        btnCancel = view.findViewById(R.id.tv_cancel);

        btnCall.setImageResource(R.mipmap.ic_chat_group_members_edit);
        btnMenu = view.findViewById(R.id.btn_menu);
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setImageResource(R.mipmap.ic_chat_group_members_add);
        // The edit button starts hidden; setupArgs shows it again only for the group owner.
        btnCall.setVisibility(View.GONE);
        btnCall.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);

        actionBar = view.findViewById(R.id.action_bar);
        searchBar = view.findViewById(R.id.layout_search_bar);
        searchEdit = view.findViewById(R.id.edit_search);
        searchView = view.findViewById(R.id.layout_search);
        searchCountTv = view.findViewById(R.id.tv_search_count);
        searchCountLine = view.findViewById(R.id.search_line);
        searchRecyclerView = view.findViewById(R.id.searchRecyclerView);
        btnCancelSearch = view.findViewById(R.id.tv_cancel_search);
        noSearchResult = view.findViewById(R.id.no_search_result);
        btnCancelSearch.setOnClickListener(this);
        view.findViewById(R.id.search_mask).setOnClickListener(this);
        view.findViewById(R.id.tv_sub_title).setVisibility(View.GONE);

        // setupArgs may start getGroupMembers, whose callback updates both adapters, so those
        // adapters are expected to exist by the time the reply arrives.
        setupArgs();
        setupRecyclerView();
        setupSearchLayout();
    }

    private void setupArgs() {
        Bundle args = getArguments();
        // Without arguments there is nothing to show, so the fragment backs out at once.
        if (args == null) {
            mActivity.onBackPressed();
            return;
        }
        ownerUserId = args.getLong("ownerId", 0);
        inviteMemberStatus = args.getInt("inviteMemberStatus", 0);
        conversationId = args.getLong("conversationId", 0);
        isGroupOwner = args.getBoolean("isGroupOwner", false);
        isTransferOwner = args.getBoolean("isTransferOwner", false);
        L.d_debug(TAG, "isTransferOwner: %b", isTransferOwner);
        ArrayList<UCMContactAccount> list = args.getParcelableArrayList("accounts");
        accounts.clear();
        // A missing list is treated as empty, which then causes a fetch from the server below.
        accounts.addAll(list == null ? new ArrayList<>() : list);
        // Sorting puts the owner first and, in transfer mode, removes the owner before either
        // adapter binds to the list.
        sort();
        updateActionTitle();
        searchComponent = new SearchGroupMemberComponent(this);
        btnCall.setVisibility(isGroupOwner ? View.VISIBLE : View.GONE);
        updateInvitePermission();
        // Members are fetched only when the caller passed none; otherwise the list from the
        // arguments is used as given.
        if (accounts.isEmpty()) {
            getGroupMembers();
        }
    }

    private void getGroupMembers() {
        SessionMembersTask.newTask().getSessionMembers(mActivity, 1, conversationId, (status, sessionMember) -> {
            L.d(TAG, "getGroupMembers %d: " + status);
            if (sessionMember != null) {
                // A null reply is ignored and the current list is kept; the status value is only
                // logged.
                updateGroupMembers(sessionMember.getMemberList());
            }
        });
    }

    /**
     * Rebuilds accounts from the server member list and, along the way, learns who the owner is
     * and whether the current user owns the group.
     */
    private void updateGroupMembers(List<AllGroupMember.GroupMember> members) {
        accounts.clear();
        for (int i = 0; i < members.size(); i++) {
            AllGroupMember.GroupMember member = members.get(i);
            if (member.isGroupOwner()) {
                // Account strings go through safeLong before use as ids; if no member is flagged
                // as owner, the previous ownerUserId is kept.
                ownerUserId = ContactHelper.safeLong(member.getAccount());
            }
            if (ChatManager.newInstance().isMe(ContactHelper.safeLong(member.getAccount()))) {
                isGroupOwner = member.isGroupOwner();
            }
            // Members missing from the contact cache get a placeholder account that shows their
            // extension as its name and is typed as unknown.
            UCMContactAccount account = ContactCache.newCache().getImAccounts().get(ContactHelper.safeLong(member.getAccount()));
            if (account == null) {
                account = new UCMContactAccount();
                account.setExtension(member.getExtension());
                account.setFirstName(member.getExtension());
                account.setAccount_type("account_unknown");
            }
            // For cached contacts this flags the cached account object itself, not a copy.
            account.setGroupMember(true);
            accounts.add(account);
        }
        L.i(TAG, "accounts: %d", accounts.size());
        // Sorting before the notify calls means both lists redraw owner-first, with the owner
        // filtered out in transfer mode.
        sort();
        searchAdapter.setGroupOwnerId(ownerUserId);
        searchAdapter.notifyDataSetChanged();
        memberAdapter.setGroupOwnerId(ownerUserId);
        memberAdapter.notifyDataSetChanged();
        updateActionTitle();
    }

    private void updateActionTitle() {
        // Transfer mode shows a fixed prompt instead of the member count, since the count would
        // leave out the filtered owner.
        if (isTransferOwner) {
            tvActionTitle.setText(mActivity.getString(R.string.chat_owner_transfer_select));
        } else {
            // The format string takes the current size of accounts, so it must be called again
            // after each add or removal.
            tvActionTitle.setText(String.format(mActivity.getString(R.string.chat_group_members), accounts.size()));
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        DividerItemDecoration divider = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider_members);
        if (drawable != null) {
            divider.setDrawable(drawable);
        }
        // Edit mode starts off; cancelEdit turns it off again on both adapters.
        memberAdapter = new ChatGroupAllMemberAdapter<>(mActivity, accounts);
        memberAdapter.setEditable(false);
        memberAdapter.setGroupOwnerId(ownerUserId);
        memberAdapter.setAccountUser(true);
        // The adapter gets transfer mode once here; later changes to isTransferOwner do not reach
        // it.
        memberAdapter.setOwnerTransfer(isTransferOwner);
        memberAdapter.setOnChatUserKickOutListener(this);
        memberAdapter.setOnItemClickListener(this);
        memberAdapter.setOnItemLongClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(memberAdapter);
    }

    private void setupSearchLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        DividerItemDecoration divider = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider_members);
        if (drawable != null) {
            divider.setDrawable(drawable);
        }

        searchAdapter = new ChatGroupAllMemberAdapter<>(mActivity, searchResult);
        searchAdapter.setEditable(false);
        searchAdapter.setGroupOwnerId(ownerUserId);
        searchAdapter.setOnItemClickListener(this);
        searchAdapter.setOnChatUserKickOutListener(this);
        searchAdapter.setOnItemLongClickListener(this);
        searchAdapter.setAccountUser(true);
        searchAdapter.setOwnerTransfer(isTransferOwner);
        searchRecyclerView.setLayoutManager(layoutManager);
        searchRecyclerView.addItemDecoration(divider);
        searchRecyclerView.setAdapter(searchAdapter);

        searchEdit.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus is what enters search mode; there is no separate search button.
                if (hasFocus) {
                    changeMode(true);
                } else {
                    // Keeps focus state and mode in step when focus is lost some other way than
                    // the cancel button.
                    searchEdit.clearFocus();
                    changeMode(false);
                }
            }

            @Override
            public void onAfterTextChanged(Editable s) {
                // Searches again on each text change, so results follow what is typed.
                searchKeyword = s.toString();
                // An empty field hides the result list and the count row; search then clears the
                // results without calling the search component.
                if (s.length() <= 0) {
                    searchRecyclerView.setVisibility(View.GONE);
                    changeSearchCount(0);
                } else {
                    searchRecyclerView.setVisibility(View.VISIBLE);
                }
                search();
            }
        });

        searchEdit.setOnKeyListener((v, keyCode, event) -> {
            switch (keyCode) {
                // Enter is consumed and does nothing, because searching already runs on each text
                // change.
                case KeyEvent.KEYCODE_ENTER:
                    return true;
                default:
                    return false;
            }
        });
    }

    private void changeMode(boolean isSearchMode) {
        this.isSearchMode = isSearchMode;
        // The search bar is made focusable so focus can move onto it, away from the edit field.
        searchBar.setFocusable(true);
        searchBar.setFocusableInTouchMode(true);

        // Search mode swaps the action bar for the search panel, and the cancel button appears
        // with it.
        actionBar.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);
        searchView.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        btnCancelSearch.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Adds the status bar height as top padding while searching, since the search bar then
            // takes the action bar's place at the top.
            searchBar.setPadding(0, isSearchMode ? StatusBarUtil.statusBarHeight(mActivity) : 0, 0, 0);
        }
        Common.setStatusBar(mActivity, false);
    }

    private void changeSearchCount(int count) {
        // A count of zero hides both the count text and its divider; the text is still updated.
        searchCountTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        searchCountLine.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        searchCountTv.setText(String.format(getString(R.string.contact_search_count), "" + count));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            if (mActivity != null) {
                Common.hiddenInputSoft(mActivity,searchEdit);
                mActivity.onBackPressed();
            }
        } else if (id == R.id.btn_menu) {
            inviteGroupMembers();
            cancelEdit();
        } else if (id == R.id.btn_call) {
            selectMembers();
        } else if (id == R.id.tv_cancel) {
            cancelEdit();
        } else if (id == R.id.tv_cancel_search || id == R.id.search_mask) {
            Common.hiddenInputSoft(mActivity,searchEdit);
            searchEdit.setText("");
            searchEdit.clearFocus();
        }
    }

    /**
     * Current members found in the contact cache are passed as disabled accounts so the invite
     * screen does not offer them again; members not in the cache are left out of that list.
     */
    private void inviteGroupMembers() {
        List<Long> groupMembers = ChatManager.newInstance().getGroupMemberIds();
        ArrayList<UCMContactAccount> disableAccounts = new ArrayList<>();
        for (Long memberId : groupMembers) {
            UCMContactAccount account = ContactCache.newCache().getImAccounts().get(memberId);
            if (account != null) {
                disableAccounts.add(account);
            }
        }
        // Both invite stores are cleared before the screen opens so an earlier selection does not
        // carry over.
        InviteCache.newCache().clear();
        InviteComponent.newInstance().clear();
        InviteContactActivity.start(mActivity, new InviteData.Builder()
                .mode(1)
                .isFinishSelf(false)
                .isGroupChat(true)
                .isGroupOwner(isGroupOwner)
                .disAccounts(disableAccounts)
                .build());
    }

    private void selectMembers() {
        // The cast requires this fragment to be hosted by ChatDetailActivity; the fragment switch
        // happens there.
        if (mActivity != null) {
            ((ChatDetailActivity) mActivity).switchFragment(4);
        }
    }

    private void cancelEdit() {
        searchAdapter.setEditable(false);
        memberAdapter.setEditable(false);
        // Only the main adapter is redrawn; the search adapter picks up its edit flag the next
        // time it is notified.
        memberAdapter.notifyDataSetChanged();
        btnBack.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.GONE);
    }

    @Override
    public void onChatUserKickOut(View view, int position) {
        // The position comes from whichever list is on screen, so in search mode it indexes
        // searchResult, not accounts.
        if (isSearchMode) {
            mTargetAccount = searchResult.get(position);
        } else  {
            mTargetAccount = accounts.get(position);
        }
        removeMember();
    }

    @Override
    public void onKickOutMember(int errorCode, boolean isGroup, List<DeleteSessionMember.DeleteMemberList> list) {
        // The removal runs only when isGroup is true; errorCode is not checked.
        if (isGroup) {
            // Matches by comparing the removed account string with the user id as text. After a
            // removal, i is stepped back so the next element, which has shifted into slot i, is
            // still checked; for ids 5, 7, 9 with 7 removed, the list becomes 5, 9 and the next
            // pass checks 9 at index 1.
            for (int i = 0; i < accounts.size(); i++) {
                for (DeleteSessionMember.DeleteMemberList kickOutMember : list) {
                    // 踢出群成员
                    if (kickOutMember.getAccount().equals(accounts.get(i).getUser_id() + "")) {
                        accounts.remove(i);
                        i--;
                        break;
                    }
                }
            }
            // searchResult is a separate list, so removed members must be taken out of it as well
            // or the search view would still show them.
            for (int i = 0; i < searchResult.size(); i++) {
                for (DeleteSessionMember.DeleteMemberList kickOutMember : list) {
                    // 踢出群成员
                    if (kickOutMember.getAccount().equals(searchResult.get(i).getUser_id() + "")) {
                        searchResult.remove(i);
                        i--;
                        break;
                    }
                }
            }
            searchAdapter.notifyDataSetChanged();
            memberAdapter.notifyDataSetChanged();
            updateActionTitle();
            // Passes the shortened list to ChatManager so its own member data matches what is
            // shown here.
            ChatManager.newInstance().updateGroupMembers(accounts);
        }
    }

    @Override
    public void onAddGroupMember(int errorCode, ChangeSessionMember groupMember) {
        super.onAddGroupMember(errorCode, groupMember);
        // Success is read from the response's own error code, not from the errorCode argument.
        boolean isSuccess = groupMember.getErrorCode() == 0;
        if (isSuccess) {
            List<ChangeSessionMember.MemberResult> memberList = groupMember.getMemberList();
            for (ChangeSessionMember.MemberResult result : memberList == null ? new ArrayList<ChangeSessionMember.MemberResult>() : memberList) {
                // A null account string becomes 0; only accounts found in the contact cache are
                // added, so new members not in the cache do not appear until the list is rebuilt.
                long acc = ContactHelper.safeLong(result.getAccount() == null ? "0" : result.getAccount());
                UCMContactAccount account = ContactCache.newCache().getImAccounts().get(acc);
                if (account != null) {
                    accounts.add(account);
                }
            }
            sort();
            // Only the main adapter is notified; searchResult is left unchanged.
            memberAdapter.notifyDataSetChanged();
            updateActionTitle();
            ChatManager.newInstance().updateGroupMembers(accounts);
        }
    }

    /**
     * In transfer mode the current owner is taken out of the list so they cannot be picked as the
     * new owner; at most one matching account is removed.
     */
    private void filterOwner() {
        if (isTransferOwner) {
            Iterator<UCMContactAccount> iterator = accounts.iterator();
            while (iterator.hasNext()) {
                UCMContactAccount account = iterator.next();
                if (ownerUserId == account.getUserId()) {
                    // Removing through the list while iterating is only done right before break,
                    // so the iterator is never advanced after the change.
                    accounts.remove(account);
                    break;
                }
            }
        }
    }

    @Override
    public void onOwnerTransfer(int errorCode, BaseResponse response) {
        super.onOwnerTransfer(errorCode, response);
        // Replies for other conversations are ignored.
        if (response.getSessionId() == conversationId) {
            boolean isSuccess = response.getErrorCode() == 0;
            if (isSuccess) {
                // After a successful transfer this user no longer owns the group, so the edit and
                // invite buttons go and owner-only actions stop.
                btnMenu.setVisibility(View.GONE);
                btnCall.setVisibility(View.GONE);
                isGroupOwner = false;
                if (isTransferOwner) {
                    mActivity.onBackPressed();
                } else {
                    // Outside transfer mode the list is fetched again so the new owner is marked
                    // and moved to the top.
                    getGroupMembers();
                }
            } else {
                Toast.makeText(mActivity, mActivity.getString(R.string.chat_owner_transfer_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void updateInvitePermission() {
        // The owner keeps the invite button shown in findView; only for non-owners does
        // inviteMemberStatus decide.
        if (!isGroupOwner) {
            if (inviteMemberStatus == 1) {
                btnMenu.setVisibility(View.VISIBLE);
            } else {
                btnMenu.setVisibility(View.GONE);
            }
        }
        // Transfer mode overrides the above and hides both buttons whoever the user is.
        if (isTransferOwner) {
            btnCall.setVisibility(View.GONE);
            btnMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOptionsPopupMenu != null && mOptionsPopupMenu.isShowing()) {
            mOptionsPopupMenu.dismiss();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        L.d_debug(TAG, "isTransferOwner: %b", isTransferOwner);
        if (isSearchMode) {
            // In search mode the position belongs to searchResult because the search adapter is
            // bound to it.
            mTargetAccount = searchResult.get(position);
        } else  {
            mTargetAccount = accounts.get(position);
        }
        // In transfer mode a click asks to make this member the owner instead of opening their
        // contact details.
        if (isTransferOwner) {
            confirmTransferOwner();
        } else {
            ContactDetailActivity.startContactDetail(mActivity, mTargetAccount);
        }
    }

    private void confirmTransferOwner() {
        // Only the owner can hand over ownership; for anyone else the click does nothing.
        if (!isGroupOwner) {
            return;
        }
        // A deactivated account cannot receive ownership, so the failure message is shown without
        // contacting the host activity.
        if (ContactHelper.isDeactivation(mTargetAccount)) {
            Toast.makeText(mActivity, mActivity.getString(R.string.chat_owner_transfer_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        ((ChatDetailActivity)getActivity()).confirmTransferOwner(mTargetAccount);
    }

    private void search() {
        // An empty keyword clears results here, because the search component is only called with
        // text to match.
        if (TextUtils.isEmpty(searchKeyword)) {
            searchResult.clear();
            searchAdapter.setSearchKeyword(searchKeyword);
            searchAdapter.notifyDataSetChanged();
            noSearchResult.setVisibility(View.GONE);
            return;
        }
        // The search component matches against the full member list and reports back through
        // onSearchMembers.
        searchComponent.search(accounts, searchKeyword);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Long clicks do nothing in transfer mode; otherwise they start removing the pressed
        // member, the same as the kick-out control.
        if (isTransferOwner) {
            L.d_debug(TAG, "don't need response long click");
            return;
        }
        mTargetAccount = isSearchMode ? searchResult.get(position) : accounts.get(position);
        removeMember();
    }

    private void showOptionsMenu(View anchor, UCMContactAccount account) {
        mTargetAccount = account;
        if (mOptionsPopupMenu == null) {
            View popupLayout = LayoutInflater.from(mActivity).inflate(
                    R.layout.fragment_chat_group_member_options,
                    new FrameLayout(mActivity), false
            );

            popupLayout.setOnClickListener(v -> mOptionsPopupMenu.dismiss());
            popupLayout.findViewById(R.id.chat_member_options_transfer).setOnClickListener(v -> {
                mOptionsPopupMenu.dismiss();
                confirmTransferOwner();
            });
            popupLayout.findViewById(R.id.chat_member_options_remove).setOnClickListener(v -> {
                mOptionsPopupMenu.dismiss();
                removeMember();
            });

            mOptionsPopupMenu = new PopupWindow(mActivity);
            mOptionsPopupMenu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mOptionsPopupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mOptionsPopupMenu.setOutsideTouchable(true);
            mOptionsPopupMenu.setContentView(popupLayout);
            mOptionsPopupMenu.setBackgroundDrawable(new ColorDrawable());
        }
        mOptionsPopupMenu.showAsDropDown(anchor);
    }

    /**
     * Removes mTargetAccount only if it is not the current user and the current user owns the
     * group; the kick itself waits for the activity's confirmation, and the lists are updated
     * later in onKickOutMember.
     */
    private void removeMember() {
        UCMContactAccount account = mTargetAccount;
        if (ContactHelper.isMe(account)) {
            return;
        }
        if (isGroupOwner && mActivity != null) {
            ArrayList<UCMContactAccount> list = new ArrayList<>();
            if (account != null) {
                list.add(account);
            }
            // A null target leaves the list empty, so nothing is sent to the activity.
            if (list.size() <= 0) {
                return;
            }
            ((ChatDetailActivity)mActivity).confirmKickOut(list);
        }
    }

    @Override
    public void onSearchMembers(ArrayList<UCMContactAccount> accounts, Map<String, Result.MatchRange> matchRangeMap) {
        searchResult.clear();
        searchResult.addAll(accounts);

        // The match ranges let the search adapter mark which part of each name matched the
        // keyword.
        searchAdapter.setMatchRangeMap(matchRangeMap);
        searchAdapter.setSearchKeyword(searchKeyword);
        searchAdapter.notifyDataSetChanged();
        // The empty-result label shows only for a non-empty keyword with no matches, since an
        // empty keyword never reaches this callback.
        noSearchResult.setVisibility(searchResult.size() > 0 ? View.GONE : View.VISIBLE);
        changeSearchCount(accounts.size());
    }

    @Override
    public void onMessageReceived(int errorCode, HistoryMsg.MessageItem messageItem) {
        super.onMessageReceived(errorCode, messageItem);
        // Only messages of type 4 for this conversation are handled here; others are passed to the
        // base class alone.
        if (messageItem.getMsgType() == 4 && messageItem.getSessionId() == conversationId) {
            // Subtype 11 carries a JSON body whose status field replaces inviteMemberStatus;
            // owners skip it because their invite button does not depend on it.
            if (messageItem.getMsgSubType() == 11) {
                if (!isGroupOwner) {
                    try {
                        JSONObject json = new JSONObject(messageItem.getMsgBody());
                        // A missing status field reads as 0, which hides the invite button for
                        // non-owners.
                        inviteMemberStatus = json.optInt("status");
                        updateInvitePermission();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (messageItem.getMsgSubType() == 6) {
                JSONObject json = GsonUtil.json(messageItem.getMsgBody());
                long ownerId = json.optLong("owner", 0);
                boolean isMe = ChatManager.newInstance().isMe(ownerId);
                btnCall.setVisibility(isMe ? View.VISIBLE : View.GONE);
                ownerUserId = ownerId;
                // The edit button and owner flag follow whether the new owner is the current user;
                // the list order itself is not re-sorted here.
                isGroupOwner = isMe;
                searchAdapter.setGroupOwnerId(ownerUserId);
                searchAdapter.notifyDataSetChanged();
                memberAdapter.setGroupOwnerId(ownerUserId);
                memberAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps the owner first: the owner is pulled out, the rest are sorted with ContactComparator,
     * and the owner goes back in at index 0. For members B, owner, A this gives owner followed by
     * A and B in the comparator's order; filterOwner then drops the owner again in transfer mode.
     */
    private void sort() {
        UCMContactAccount ownerAccount = null;
        for (int i = 0; i < accounts.size(); i++) {
            if (ownerUserId == accounts.get(i).getUserId()) {
                ownerAccount = accounts.remove(i);
                break;
            }
        }
        accounts.sort(new ContactComparator<>());
        if (ownerAccount != null) {
            accounts.add(0, ownerAccount);
        }
        filterOwner();
    }

    @Override
    public void onAccountStatusChanged() {
        super.onAccountStatusChanged();
        // Account callbacks can come after the fragment is detached, when its views and activity
        // are not usable.
        if (!isAdded()) {
            return;
        }
        // Only the rows on screen are redrawn, with a payload so the adapter can update just the
        // status part instead of binding the whole row.
        int[] notifyRange = ViewUtil.calculateNotifyRange(recyclerView);
        L.d(TAG, "firstPosition: %d, count: %d", notifyRange[0], notifyRange[1]);
        memberAdapter.notifyItemRangeChanged(notifyRange[0], notifyRange[1], "notify_status_changed");

        // The search list is only visible in search mode, so its rows are redrawn only then.
        if (isSearchMode) {
            notifyRange = ViewUtil.calculateNotifyRange(searchRecyclerView);
            L.d(TAG, "firstPosition: %d, count: %d", notifyRange[0], notifyRange[1]);
            searchAdapter.notifyItemRangeChanged(notifyRange[0], notifyRange[1], "notify_status_changed");
        }
    }

    @Override
    public void onAccountsChanged() {
        super.onAccountsChanged();
        if (!isAdded()) {
            return;
        }
        // Uses the same visible-range refresh and payload as onAccountStatusChanged.
        int[] notifyRange = ViewUtil.calculateNotifyRange(recyclerView);
        L.d(TAG, "firstPosition: %d, count: %d", notifyRange[0], notifyRange[1]);
        memberAdapter.notifyItemRangeChanged(notifyRange[0], notifyRange[1], "notify_status_changed");
        if (isSearchMode) {
            notifyRange = ViewUtil.calculateNotifyRange(searchRecyclerView);
            L.d(TAG, "firstPosition: %d, count: %d", notifyRange[0], notifyRange[1]);
            searchAdapter.notifyItemRangeChanged(notifyRange[0], notifyRange[1], "notify_status_changed");
        }
    }

    @Subscribe(action = "groupMemberChanged")
    public void onGroupMemberChanged(MessageExtra extra) {
        ArrayList<AllGroupMember.GroupMember> members = extra.get("members", new ArrayList<>());
        L.d(TAG, "onGroupMemberChanged members: %d", members.size());
        // Goes through the same rebuild as a server fetch, so owner detection, sorting and the
        // title update all apply.
        updateGroupMembers(members);
    }
}
