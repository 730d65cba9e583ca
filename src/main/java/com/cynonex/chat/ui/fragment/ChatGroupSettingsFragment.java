/*
 * Shows and edits the settings of one conversation: pin to top, do not disturb, invite permission,
 * group name, and a five-column grid of members with an optional "Add" cell. Arguments from
 * newInstance are read once in setup when the view is created. Each resume rebuilds the grid,
 * either from group members through onGroupMembers or from the single contact through setupChat.
 * Switch changes go straight to IMSDK, while the IM callbacks inherited from ChatBaseFragment
 * update the two shared lists (accounts for the grid, allAccounts for every member) and the views.
 * A leave or delete callback closes the screen through the host activity.
 */
package com.cynonex.chat.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.chat.listener.OnItemClickListener;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.activity.ChatDetailActivity;
import com.cynonex.chat.ui.adapter.ChatGroupMemberAdapter;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.AllGroupMember;
import com.cynonex.im.sdk.entity.AllowInviteEntity;
import com.cynonex.im.sdk.entity.ChangeSessionMember;
import com.cynonex.im.sdk.entity.DeleteSessionMember;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactComparator;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and as the item listener for the member grid, so
 * onClick and onItemClick handle every tap on this screen.
 */
public class ChatGroupSettingsFragment extends ChatBaseFragment implements View.OnClickListener, OnItemClickListener {

    private static final String TAG = "ChatGroupSettingsFragment";
    /**
     * Account type of the placeholder account that stands for the "Add member" cell; onItemClick
     * and onMessageReceived test it to tell the placeholder apart from real members.
     */
    public static final String ACCOUNT_TYPE_ADD = "Add";

    private RecyclerView recyclerView;
    private Switch setDND;
    private Switch setSessionOnTop;
    private View mChatOptionsLayout;
    private Switch mInvitePermissionSwitch;
    private TextView tvActionTitle;
    private TextView tvGroupNumbers;
    private TextView tvGroupFile;
    private TextView tvGroupName;
    private TextView btnQuitGroup;
    private View layoutGroupName;
    private View tvGroupSearch;
    private View mChatInvitePermissionLayout;
    private ChatGroupMemberAdapter<?> groupMemberAdapter;
    /**
     * Rename dialog opened by updateGroupName, kept in a field so onPause can dismiss it.
     */
    private ChatGroupModifyFragment dialog;

    /**
     * List shown by the adapter, which receives this same instance in setup, so it is only ever
     * changed in place and then followed by notifyDataSetChanged. For groups it holds at most nine
     * members, with the owner first, plus the optional Add cell at index 0.
     */
    private final ArrayList<UCMContactAccount> accounts = new ArrayList<>();
    /**
     * Every group member, with no Add cell; it feeds the member count, the full member screen and
     * ChatManager.updateGroupMembers.
     */
    private final ArrayList<UCMContactAccount> allAccounts = new ArrayList<>();

    private boolean isGroup;
    /**
     * Set in onGroupMembers from the current user's own member entry; it chooses disband or leave
     * and decides whether the Add cell and the invite option are shown.
     */
    private boolean isGroupOwner;

    private long chatId;
    private long conversationId;
    /**
     * Parsed from the owner's account string in onGroupMembers and handed to the adapter; it stays
     * 0 in one-to-one chats.
     */
    private long ownerUserId;
    private String conversationName;
    /**
     * A value of 1 lets non-owners invite, which shows the Add cell for them; it is updated by
     * onOtherInviteChanged and by invite-change messages.
     */
    private int inviteMemberStatus;
    private int chatType;
    private TextView assistantAvatar;
    private TextView assistantName;
    private View assistantView;

    /**
     * The Bundle keys here must match the ones setup reads; isSessionOnTop and isDND are ints
     * where only 1 means on.
     */
    public static ChatGroupSettingsFragment newInstance(long chatId,
                                                        long conversationId,
                                                        int chatType,
                                                        String conversationName,
                                                        int isSessionOnTop,
                                                        int isDND,
                                                        int inviteMemberStatus) {

        ChatGroupSettingsFragment fragment = new ChatGroupSettingsFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("chatId", chatId);
        bundle.putLong("conversationId", conversationId);
        bundle.putInt("chatType", chatType);
        bundle.putString("conversationName", conversationName);
        bundle.putInt("isSessionOnTop", isSessionOnTop);
        bundle.putInt("isDND", isDND);
        bundle.putInt("inviteMemberStatus", inviteMemberStatus);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_group_settings, container, false);
        immersionMode(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findView ends in setup, so the arguments are read and the adapter is attached before
        // onResume first calls setupView.
        findView(view);
    }

    private void findView(View view) {
        tvActionTitle = view.findViewById(R.id.tv_actionbar_title);
        tvGroupName = view.findViewById(R.id.tv_group_name);
        tvGroupNumbers = view.findViewById(R.id.tv_group_members);
        tvGroupFile = view.findViewById(R.id.tv_group_file);
        btnQuitGroup = view.findViewById(R.id.btn_quit_group);
        recyclerView = view.findViewById(R.id.recyclerView);
        layoutGroupName = view.findViewById(R.id.layout_group_name);
        setSessionOnTop = view.findViewById(R.id.stick_to_top_switch);
        setDND = view.findViewById(R.id.disturb_on_off);
        assistantView = view.findViewById(R.id.layout_assistant);
        assistantAvatar = view.findViewById(R.id.tv_avatar);
        assistantName = view.findViewById(R.id.tv_user_name);
        tvGroupSearch = view.findViewById(R.id.tv_group_search);
        mChatOptionsLayout = view.findViewById(R.id.layout_chat_options);
        mInvitePermissionSwitch = view.findViewById(R.id.switch_invite_permission);
        mChatInvitePermissionLayout = view.findViewById(R.id.option_item_invite_permission);

        view.findViewById(R.id.btn_back).setOnClickListener(this);
        btnQuitGroup.setOnClickListener(this);
        tvGroupNumbers.setOnClickListener(this);
        tvGroupFile.setOnClickListener(this);
        tvGroupSearch.setOnClickListener(this);
        view.findViewById(R.id.layout_group_name).setOnClickListener(this);

        setup();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from the invite or contact screens reloads the
        // member grid.
        setupView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The rename dialog is dismissed when the screen pauses, so it is not still open when the
        // user comes back.
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    private void setup() {
        Bundle arguments = getArguments();
        // Without arguments no conversation is known, so the screen backs out before any view is
        // configured.
        if (arguments == null) {
            mActivity.onBackPressed();
            return;
        }
        // Defaults when a key is missing: chatType 1, ids 0, an empty name, and invite status 1
        // (inviting allowed).
        this.chatType = arguments.getInt("chatType", 1);
        this.chatId = arguments.getLong("chatId", 0);
        this.conversationId = arguments.getLong("conversationId", 0);
        this.conversationName = arguments.getString("conversationName", "");
        this.inviteMemberStatus = arguments.getInt("inviteMemberStatus", 1);
        L.d(TAG, "inviteMemberStatus: %d", inviteMemberStatus);

        int isSessionOnTop = arguments.getInt("isSessionOnTop", 0);
        int isDND = arguments.getInt("isDND", 0);

        boolean sessionOnTop = isSessionOnTop == 1;
        boolean DND = isDND == 1;
        // Only chatType 2 counts as a group. Group-only views are hidden otherwise, and chatType 3
        // also hides files and search.
        isGroup = chatType == 2;

        tvGroupNumbers.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        btnQuitGroup.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        tvGroupName.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        layoutGroupName.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        tvGroupFile.setVisibility(chatType == 3 ? View.GONE : View.VISIBLE);
        tvGroupFile.setText(mActivity.getString(R.string.chat_files));
        tvGroupSearch.setVisibility(chatType != 3 ? View.VISIBLE : View.GONE);
        tvActionTitle.setText(isGroup ? mActivity.getString(R.string.chat_group_settings_title) : mActivity.getString(R.string.chat_settings_title));
        // The stored states are applied before the listeners are attached, so restoring them sends
        // nothing to IMSDK.
        setSessionOnTop.setChecked(sessionOnTop);
        setDND.setChecked(DND);
        // Each toggle sends the new state as 1 or 0 for this conversation.
        setSessionOnTop.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                IMSDK.instance(mActivity).setSessionOnTop(0, conversationId, 1);
            } else {
                IMSDK.instance(mActivity).setSessionOnTop(0, conversationId, 0);
            }
        });
        setDND.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                IMSDK.instance(mActivity).setSessionDND(0, conversationId, 1);
            } else {
                IMSDK.instance(mActivity).setSessionDND(0, conversationId, 0);
            }
        });
        // Checked only when the status is 1, and set before its listener for the same reason as
        // the two switches above.
        mInvitePermissionSwitch.setChecked(inviteMemberStatus == 1);
        mInvitePermissionSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                IMSDK.instance(mActivity).setAllowOtherInvite(0, conversationId, 1);
            } else {
                IMSDK.instance(mActivity).setAllowOtherInvite(0, conversationId, 0);
            }
        });

        // Five columns, so nine members plus the Add cell fill exactly two rows.
        GridLayoutManager manager = new GridLayoutManager(mActivity, 5);
        manager.setOrientation(RecyclerView.VERTICAL);

        // The adapter shares the accounts list and the conversation id for its whole life.
        groupMemberAdapter = new ChatGroupMemberAdapter<>(mActivity, accounts, conversationId);
        groupMemberAdapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setAdapter(groupMemberAdapter);
    }

    private void setupView() {
        if (isGroup) {
            setupChatGroup();
        } else {
            setupChat();
        }
    }

    private void setupChatGroup() {
        L.i(TAG, "entity sessionId: %d", conversationId);
        // With no name passed in, the cached group session supplies one. If that is missing too,
        // the name stays empty and update leaves the name view untouched.
        if (TextUtils.isEmpty(conversationName)) {
            IMSession session = ChatManager.newInstance().getGroupConversations().get(conversationId);
            conversationName = session != null ? session.getGroupName() : "";
        }
        update(conversationName);
        // The count reads 0 until a member list reaches onGroupMembers.
        tvGroupNumbers.setText(String.format(mActivity.getString(R.string.chat_group_members), 0));

        ArrayList<AllGroupMember.GroupMember> groupMemberDbList = ChatManager.newInstance().getGroupMembers(conversationId);
        // Cached members are shown at once; only an empty cache triggers a request to the server.
        if (groupMemberDbList.isEmpty()) {
            ChatManager.newInstance().getGroupSessionMembers(0, conversationId);
        } else {
            onGroupMembers(0, groupMemberDbList);
        }
    }

    /**
     * Builds the Add placeholder. Groups put it at index 0, ahead of the owner, and one-to-one
     * chats append it; for example, group [owner, A] becomes [Add, owner, A], and chat [contact]
     * becomes [contact, Add].
     */
    private void addFirstItem() {
        UCMContactAccount ucmContactAccount = new UCMContactAccount();
        ucmContactAccount.setAccount_type(ACCOUNT_TYPE_ADD);
        ucmContactAccount.setFullname(mActivity.getString(R.string.chat_group_member_add));

        if (isGroup) {
            accounts.add(0, ucmContactAccount);
        } else {
            accounts.add(ucmContactAccount);
        }
    }

    private void setupChat() {
        // Cleared first so that repeated resumes do not duplicate the contact.
        accounts.clear();

        UCMContactAccount icaAccount = new UCMContactAccount();
        // For chatId -200 a bare account labelled with the assistant_meeting string is used
        // instead of a cache lookup.
        if (chatId == -200L) {
            icaAccount.setFullname(mActivity.getResources().getString(R.string.assistant_meeting));
        } else {
            // The lookup may return null when the contact is not cached, and then neither list
            // receives it.
            icaAccount = ContactCache.newCache().getImAccounts().get(chatId);
        }

        // Kept apart from the grid: it holds the contact plus, for chatType 1, the user's own
        // account, and is only handed to ChatManager.updateGroupMembers.
        ArrayList<UCMContactAccount> groupMembers = new ArrayList<>();
        if (icaAccount != null) {
            accounts.add(icaAccount);
            groupMembers.add(icaAccount);
        }

        if (chatType == 1) {
            groupMembers.add(ContactCache.newCache().getMeAccount());
        }

        IMSession imSession = ChatManager.newInstance().allConversations().get(conversationId);
        // The sort runs before the Add cell is appended, so the placeholder stays last.
        Collections.sort(accounts, new ContactComparator());
        // The Add cell appears only when the session is known and is not of type 3.
        if (imSession != null && imSession.getSessionType() != 3) {
            addFirstItem();
        }
        setupAssistant(imSession);
        groupMemberAdapter.setOwnerId(ownerUserId);
        groupMemberAdapter.notifyDataSetChanged();

        ChatManager.newInstance().updateGroupMembers(groupMembers);
        // deactivateAccount runs last so it can hide the grid even after setupAssistant has shown
        // it.
        deactivateAccount();
    }

    private void setupAssistant(IMSession imSession) {
        // A type 3 session shows the fixed assistant row instead of the grid. The row's text and
        // avatar are set whether or not it is visible.
        boolean isAssistant = imSession != null && imSession.getSessionType() == 3;
        assistantView.setVisibility(isAssistant ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isAssistant ? View.GONE : View.VISIBLE);
        assistantName.setText(mActivity.getString(R.string.assistant_meeting));
        assistantAvatar.setText("");
        assistantAvatar.setBackgroundResource(com.cynonex.ucm.R.mipmap.assistant_avatar_icon);
    }

    private void deactivateAccount() {
        // In a chatType 1 chat whose contact is missing from the cache, the chat options and the
        // grid are hidden.
        if (chatType == 1) {
            UCMContactAccount account = ContactCache.newCache().getImAccounts().get(chatId);
            boolean deactivate = account == null;
            mChatOptionsLayout.setVisibility(deactivate ? View.GONE : View.VISIBLE);
            recyclerView.setVisibility(deactivate ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            goBack();
        } else if (id == R.id.btn_quit_group) {
            // Owners disband the group and other members leave it. Both dialogs end in quitGroup,
            // which checks isGroupOwner again.
            if (isGroupOwner) {
                confirmDisbandGroup();
            } else {
                confirmExitGroup();
            }
        } else if (id == R.id.tv_group_members) {
            lookAllGroupNumbers();
        } else if (id == R.id.tv_group_file) {
            lookGroupFiles();
        } else if (id == R.id.tv_group_search) {
            gotoMessageSearch();
        } else if (id == R.id.tv_group_name || id == R.id.layout_group_name) {
            updateGroupName();
        }
    }

    private void confirmDisbandGroup() {
        new DefaultDialog.Builder(mActivity)
                .setMessage(getString(R.string.chat_disband_group_title))
                .setSubMessage(getString(R.string.chat_disband_group_message))
                .setPositiveButtonText(getString(R.string.chat_disband_group),
                        (dialog, which) -> quitGroup())
                .build().show();
    }

    /**
     * The show is committed at once so the dialog exists when the dismiss listener is attached.
     * The listener hides the soft keyboard and passes the dismiss on to the fragment, which removes
     * itself.
     */
    private void updateGroupName() {
        dialog = ChatGroupModifyFragment.newInstance(conversationId, conversationName);
        dialog.show(getChildFragmentManager(), "modify");
        getChildFragmentManager().executePendingTransactions();
        Dialog d = dialog.getDialog();
        if (d != null) {
            d.setOnDismissListener(dialog1 -> {
                Common.hiddenInputSoft(mActivity, mActivity.findViewById(android.R.id.content));
                dialog.onDismiss(dialog1);
            });
        }
    }

    private void lookGroupFiles() {
        // Only a ChatDetailActivity host can open files; with any other host the tap does nothing.
        Activity activity = getActivity();
        if (activity instanceof ChatDetailActivity) {
            ((ChatDetailActivity) activity).toFiles();
        }
    }

    private void gotoMessageSearch() {
        Activity activity = getActivity();
        if (activity instanceof ChatDetailActivity) {
            ((ChatDetailActivity) activity).toMessageSearch();
        }
    }

    private void lookAllGroupNumbers() {
        // Passes the full allAccounts list rather than the nine-member grid, together with the
        // owner data and invite status, so the member screen can show everyone.
        if (mActivity instanceof ChatDetailActivity) {
            ((ChatDetailActivity) mActivity).switchFragment(2,
                    allAccounts, isGroupOwner, ownerUserId, inviteMemberStatus);
        }
    }

    private void confirmExitGroup() {
        new DefaultDialog.Builder(mActivity)
                .setMessage(mActivity.getString(R.string.chat_group_left_dialog_message))
                .setPositiveClickListener((dialog, which) -> quitGroup())
                .build().show();
    }

    /**
     * Only sends the request. The screen closes later, in onLeaveGroup or onDeleteGroup, when the
     * broadcast callback arrives.
     */
    private void quitGroup() {
        if (isGroupOwner) {
            IMSDK.instance(mActivity).deleteGroup(0, conversationId);
        } else {
            IMSDK.instance(mActivity).leaveGroup(0, conversationId);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes accounts, the list the adapter draws. Taps are ignored in type 3
        // sessions.
        final UCMContactAccount account = accounts.get(position);
        IMSession imSession = ChatManager.newInstance().allConversations().get(conversationId);
        if (imSession != null && imSession.getSessionType() == 3) {
            return;
        }

        if (ACCOUNT_TYPE_ADD.equals(account.getAccount_type())) {
            inviteGroupMembers();
        } else if ("account_unknown".equals(account.getAccount_type())) {
            ContactDetailActivity.startContactDetail(mActivity, null);
        } else {
            ContactDetailActivity.startContactDetail(mActivity, account);
        }
    }

    private void inviteGroupMembers() {
        // Current member ids are mapped to cached accounts, and ids with no cached account are
        // dropped before the invite screen opens.
        List<Long> groupMemberIds = ChatManager.newInstance().getGroupMemberIds();

        ArrayList<UCMContactAccount> invites = new ArrayList<>();
        for (Long groupMemberId : groupMemberIds) {
            UCMContactAccount account = ContactCache.newCache().getImAccounts().get(groupMemberId);
            if (account != null) {
                invites.add(account);
            }
        }
        InviteContactActivity.startChatAdd(mActivity, true, invites, isGroupOwner);
    }

    @Override
    public void onGroupMembers(int errorCode, List<AllGroupMember.GroupMember> groupMembers) {
        super.onGroupMembers(errorCode, groupMembers);

        // Both lists are cleared so that each delivery replaces the previous members.
        accounts.clear();
        allAccounts.clear();
        // The grid keeps the first nine members in delivery order, before any sorting. For
        // example, 14 members give accounts nine entries and allAccounts fourteen, and the count
        // shows 14.
        int retainCount = 9;
        int sourceCount = groupMembers.size();
        int innerCount = Math.min(sourceCount, retainCount);

        for (int i = 0; i < groupMembers.size(); i++) {
            AllGroupMember.GroupMember groupMember = groupMembers.get(i);
            // Account strings must be decimal numbers, because Long.parseLong throws on anything
            // else.
            if (groupMember.isGroupOwner()) {
                ownerUserId = Long.parseLong(groupMember.getAccount());
            }
            // If the user's own entry is absent, isGroupOwner keeps its previous value.
            if (ChatManager.newInstance().isMe(Long.parseLong(groupMember.getAccount()))) {
                isGroupOwner = groupMember.isGroupOwner();
            }
            UCMContactAccount account = ContactCache.newCache().getImAccounts().get(Long.parseLong(groupMember.getAccount()));
            if (account == null) {
                account = new UCMContactAccount();
                account.setExtension(groupMember.getExtension());
                account.setFirstName(groupMember.getExtension());
                account.setAccount_type("account_unknown");
            }
            account.setGroupMember(true);
            if (i < innerCount) {
                accounts.add(account);
            }
            allAccounts.add(account);
        }
        L.i(TAG, "is group owner " + isGroupOwner);
        L.i(TAG, "is group owner id %d", ownerUserId);

        // Sorting runs before the Add cell is added, so the placeholder ends up at index 0, ahead
        // of the owner.
        sort();
        // Owners always get the Add cell; other members get it only while inviteMemberStatus is 1.
        if (isGroupOwner) {
            addFirstItem();
        } else {
            if (inviteMemberStatus == 1) {
                addFirstItem();
            }
        }
        groupMemberAdapter.setOwnerId(ownerUserId);
        groupMemberAdapter.notifyDataSetChanged();

        // The count uses allAccounts, so it shows every member even when the grid holds only nine.
        tvGroupNumbers.setText(String.format(mActivity.getString(R.string.chat_group_members), allAccounts.size()));
        btnQuitGroup.setVisibility(View.VISIBLE);
        btnQuitGroup.setText(isGroupOwner ? mActivity.getString(R.string.chat_disband_group) : mActivity.getString(R.string.chat_quit_group));
        mChatInvitePermissionLayout.setVisibility(isGroupOwner ? View.VISIBLE : View.GONE);

        ChatManager.newInstance().updateGroupMembers(allAccounts);

        Activity activity = getActivity();
        if (activity instanceof ChatDetailActivity) {
            ((ChatDetailActivity) activity).updateGroupOwner(ownerUserId, isGroupOwner);
        }
    }

    /**
     * Finds the owner in the grid list by user id, removes it from both lists, sorts both with
     * ContactComparator, and puts it back at index 0 of each. For example, [C, Owner, A] becomes
     * [Owner, A, C]. If the owner is not among the first nine, neither list moves it to the front.
     */
    private void sort() {
        UCMContactAccount account = null;
        for (int i = 0; i < accounts.size(); i++) {
            if (ownerUserId == accounts.get(i).getUserId()) {
                account = accounts.remove(i);
                allAccounts.remove(account);
                break;
            }
        }
        Collections.sort(accounts, new ContactComparator());
        Collections.sort(allAccounts, new ContactComparator());
        if (account != null) {
            accounts.add(0, account);
            allAccounts.add(0, account);
        }
    }

    @Override
    public void onLeaveGroup(int errorCode, boolean needBroadcast, long sessionId) {
        super.onLeaveGroup(errorCode, needBroadcast, sessionId);

        // Broadcast events for this conversation are the only ones that close the screen, which
        // returns RESULT_OK to the caller.
        if (!needBroadcast) {
            return;
        }

        if (sessionId == conversationId) {
            if (mActivity != null) {
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.onBackPressed();
            }
        }
    }

    @Override
    public void onDeleteGroup(int errorCode, boolean needBroadcast) {
        super.onDeleteGroup(errorCode, needBroadcast);
        // There is no session id to compare here, so any broadcast delete closes this screen.
        if (!needBroadcast) {
            return;
        }

        if (mActivity != null) {
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onKickOutMember(int errorCode, boolean needBroadcast, List<DeleteSessionMember.DeleteMemberList> deleted) {
        super.onKickOutMember(errorCode, needBroadcast, deleted);
        if (!needBroadcast) {
            return;
        }

        // Each entry is checked against the whole deleted list, so the order of deleted entries
        // does not matter. A match removes the entry and steps i back, so the item that slides
        // into this slot is checked too.
        for (int i = 0; i < accounts.size(); i++) {
            // The user id is compared as a string with each deleted account, so id 42 matches the
            // account "42".
            String accountId = String.valueOf(accounts.get(i).getUser_id());
            if (isDeleted(deleted, accountId)) {
                accounts.remove(i--);
            }
        }

        // Same check over the full member list. It is kept apart from the first loop
        // because the visible list holds at most nine members plus the "Add" item, so the two
        // lists reach matches at different indexes.
        for (int i = 0; i < allAccounts.size(); i++) {
            String accountId = String.valueOf(allAccounts.get(i).getUser_id());
            if (isDeleted(deleted, accountId)) {
                allAccounts.remove(i--);
            }
        }
        // The count is taken from allAccounts after the removals.
        groupMemberAdapter.notifyDataSetChanged();
        tvGroupNumbers.setText(String.format(mActivity.getString(R.string.chat_group_members), allAccounts.size()));
    }

    /**
     * Linear scan that returns true on the first exact string match.
     */
    private boolean isDeleted(List<DeleteSessionMember.DeleteMemberList> deleted, String accountId) {
        for (DeleteSessionMember.DeleteMemberList member : deleted) {
            if (accountId.equals(member.getAccount())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onChangedGroupName(int errorCode, long conversationId, String conversationName) {
        super.onChangedGroupName(errorCode, conversationId, conversationName);
        // Renames of other conversations are ignored.
        if (conversationId != this.conversationId) {
            return;
        }
        update(conversationName);
    }

    /**
     * Null or empty names are ignored, so neither the stored name nor the view is blanked.
     */
    private void update(String conversationName) {
        if (TextUtils.isEmpty(conversationName)) {
            return;
        }
        this.conversationName = conversationName;
        tvGroupName.setText(conversationName);
    }

    @Override
    public void onAddGroupMember(int errorCode, boolean needBroadcast, List<ChangeSessionMember.MemberResult> results) {
        super.onAddGroupMember(errorCode, needBroadcast, results);
        if (!needBroadcast) {
            return;
        }

        for (ChangeSessionMember.MemberResult result : results) {
            // A null account string becomes id 0, which is added only if the cache holds an entry
            // under 0.
            long contactId = Long.parseLong(result.getAccount() == null ? "0" : result.getAccount());
            UCMContactAccount host = ContactCache.newCache().getImAccounts().get(contactId);
            if (host != null) {
                accounts.add(host);
                allAccounts.add(host);
            }
        }

        // Only the grid list is re-sorted after the additions.
        Collections.sort(accounts, new ContactComparator());
        groupMemberAdapter.notifyDataSetChanged();
        tvGroupNumbers.setText(String.format(mActivity.getString(R.string.chat_group_members), allAccounts.size()));
        ChatManager.newInstance().updateGroupMembers(allAccounts);
        // The host activity is finished 500 ms after the member count has been updated.
        finishActivity();
    }

    @Override
    public void onChangedGroupMembers(int errorCode) {
        super.onChangedGroupMembers(errorCode);
    }

    @Override
    public void onOtherInviteChanged(int errorCode, AllowInviteEntity entity) {
        super.onOtherInviteChanged(errorCode, entity);
        // Failures and other sessions are ignored. When the entity carries an error, the switch is
        // reset to the stored status, which undoes the user's toggle.
        if (errorCode != 0) return;
        if (conversationId != entity.getSessionId()) {
            return;
        }
        if (entity.getErrorCode() == 0) {
            inviteMemberStatus = entity.getStatus();
        }
        mInvitePermissionSwitch.setChecked(inviteMemberStatus == 1);
    }

    @Override
    public void onMessageReceived(int errorCode, HistoryMsg.MessageItem messageItem) {
        super.onMessageReceived(errorCode, messageItem);
        // Invite permission of this group changed; show or hide the "Add" item accordingly
        if (messageItem.getMsgType() == 4 &&
                messageItem.getMsgSubType() == 11
                && messageItem.getSessionId() == conversationId && !isGroupOwner) {
            // optInt returns 0 when "status" is missing, which removes the Add cell. For example,
            // {"status":1} removes the cell and adds it back at index 0, while {"status":0} only
            // removes it.
            try {
                JSONObject jsonObject = new JSONObject(messageItem.getMsgBody());
                int status = jsonObject.optInt("status");
                boolean needUpdate = status == 1;
                for (int i = 0; i < accounts.size(); i++) {
                    if (ACCOUNT_TYPE_ADD.equals(accounts.get(i).getAccount_type())) {
                        accounts.remove(i--);
                    }
                }
                if (needUpdate) {
                    addFirstItem();
                }
                inviteMemberStatus = status;
                groupMemberAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // A malformed body is only logged, and the lists stay unchanged.
                e.printStackTrace();
            }
        }
    }

    private void finishActivity() {
        // The no-argument Handler posts to the calling thread's Looper. The null check covers a
        // fragment that is detached within the 500 ms.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }, 500);
    }
}
