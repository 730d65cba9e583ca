/*
 * Hosts a chat's detail screens as fragments swapped inside one container: group settings, member
 * list, member picker, picked-member list and group avatar editor, with file browsing and message
 * search pushed on the back stack. init reads the launch extras, builds the fragments and opens
 * settings. switchFragment(int) maps a tab constant to a fragment and tag, hides the current
 * fragment, shows the target and records sCurrentTab so onBackPressed can walk back from picked to
 * picker to members to settings. Selection lives in selectAccounts and selectAccountIds, which
 * drive the count bar and remove button. Kick-out, member add and owner transfer go through IMSDK
 * with a loading dialog, and session events either finish the screen or queue a prompt.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.DeleteSessionMember;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.WavePrivilegeChangedData;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.ui.chat.bean.PromptMessage;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.PromptManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatViewHistoryDialog;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatFileFragment;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatGroupMemberSelectFragment;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatGroupMemberSelectedFragment;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatGroupMembersFragment;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatGroupModifyAvatarFragment;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatGroupSettingsFragment;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatSearchMessageFragment;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends ChatBaseActivity, whose IM callbacks are overridden below, and listens for clicks on the
 * selected-count text and the remove button.
 */
public class ChatDetailActivity extends ChatBaseActivity implements View.OnClickListener {
    private static final String TAG = "ChatDetailActivity";
    private ChatSearchMessageFragment mMessageSearchFragment;
    private ChatGroupModifyAvatarFragment mChatGroupModifyAvatarFragment;

    /**
     * Tab keys passed to switchFragment(int) and used to look up fragment tags in the tags map.
     */
    public static final int TAB_SETTINGS = 1;
    public static final int TAB_MEMBERS = 2;
    public static final int TAB_FILE = 3;
    public static final int TAB_MEMBER_SELECT = 4;
    public static final int TAB_MEMBER_SELECTED = 5;
    public static final int TAB_MODIFY_GROUP_AVATAR = 6;

    private long chatId;
    private int chatType;
    private String groupName;
    private long conversationId;

    /**
     * Transaction id of the last deleteGroupMember request, so onTimeout dismisses the loading
     * dialog only when that request timed out.
     */
    private long tid;

    /**
     * Both start as 0 and false, and are set by the switchFragment overload that takes accounts or
     * by updateGroupOwner.
     */
    private long ownerUserId;
    private boolean isGroupOwner;

    private TextView tvCheckedCount;
    private TextView btnInvite;

    private ChatGroupSettingsFragment settingsFragment;
    private ChatGroupMembersFragment membersFragment;
    private ChatFileFragment chatFileFragment;
    private ChatGroupMemberSelectFragment memberSelectFragment;
    private ChatGroupMemberSelectedFragment memberSelectedFragment;
    /**
     * Maps each tab constant to its fragment tag; switchFragment(Fragment, String) looks the tag
     * up to decide whether the fragment still has to be added.
     */
    private final Map<Integer, String> tags = new HashMap<>();
    /**
     * Fragment currently shown in R.id.container; while it is null the next switch adds the target
     * without hiding anything.
     */
    private Fragment sCurrentFragment;
    /**
     * Last tab passed to switchFragment(int); onBackPressed branches on it.
     */
    private int sCurrentTab;
    private View selectedCountView;
    /**
     * Member list handed to the member and member-picker fragments; the switchFragment overload
     * refills it in place, so the same list object is passed each time.
     */
    private final ArrayList<UCMContactAccount> accounts = new ArrayList<>();
    /**
     * Kept in step with selectAccountIds: accounts are stored newest first, ids are
     * ContactHelper.uniqueKey strings used for membership checks.
     */
    public List<UCMContactAccount> selectAccounts = new ArrayList<>();
    public List<String> selectAccountIds = new ArrayList<>();
    private UCMLoading ucmLoading;

    /**
     * Starts the screen for a result; isOnTop and isDND travel under the keys isSessionOnTop and
     * isDND, and groupName under conversationName, which init reads back.
     */
    public static void start(Activity activity, long chatId, long conversationId, int chatType, String groupName, int reqCode, int isOnTop, int isDND) {
        Intent starter = new Intent(activity, ChatDetailActivity.class);
        starter.putExtra("chatId", chatId);
        starter.putExtra("chatType", chatType);
        starter.putExtra("conversationId", conversationId);
        starter.putExtra("conversationName", groupName);
        starter.putExtra("isSessionOnTop", isOnTop);
        starter.putExtra("isDND", isDND);
        activity.startActivityForResult(starter, reqCode);
        L.d(TAG, "start chat detail");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);
        setImmersionMode();
        // findView must run before init, because init ends with updateSelectCount, which writes to
        // tvCheckedCount and btnInvite.
        findView();
        init();
    }

    private void findView() {
        tvCheckedCount = findViewById(R.id.tv_invite_count);
        btnInvite = findViewById(R.id.btn_invite);
        selectedCountView = findViewById(R.id.layout_selected);
        // The button is labelled with the kick-out confirm text and its click leads to
        // confirmKickOut.
        btnInvite.setText(getString(R.string.chat_group_kick_out_dialog_ok));
        btnInvite.setOnClickListener(this);
        tvCheckedCount.setOnClickListener(this);
        ucmLoading = new UCMLoading(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes init read the new extras; init then rebuilds every fragment for the new
        // chat.
        setIntent(intent);
        init();
    }

    private void init() {
        // Clears the shared invite caches and group member ids so state left from another chat
        // does not carry over; onDestroy clears the same three.
        InviteCache.newCache().clear();
        InviteComponent.newInstance().clear();
        ChatManager.newInstance().getGroupMemberIds().clear();
        chatId = getIntent().getLongExtra("chatId", 0);
        conversationId = getIntent().getLongExtra("conversationId", 0);
        // chatType defaults to 1 when missing; onActivityResult treats type 2 on its own.
        chatType = getIntent().getIntExtra("chatType", 1);
        groupName = getIntent().getStringExtra("conversationName");

        final int isSessionTop = getIntent().getIntExtra("isSessionOnTop", 0);
        final int isDND = getIntent().getIntExtra("isDND", 0);

        L.d(TAG, "chatId: %d, conversationId: %d, chatType: %d, conversationName: %s, ", chatId, conversationId, chatType, groupName);

        // Defaults to 1 and is read from the cached IMSession only when ChatHelper.isFP8 holds and
        // the session is found.
        int inviteMemberStatus = 1;
        if (ChatHelper.isFP8(this)) {
            IMSession imSession = SessionCache.newCache().getSession(conversationId);
            if (null != imSession) {
                inviteMemberStatus = imSession.getInviteMember();
            }
        }

        L.d(TAG, "inviteMemberStatus: %d", inviteMemberStatus);
        settingsFragment = ChatGroupSettingsFragment.newInstance(chatId, conversationId, chatType, groupName, isSessionTop, isDND, inviteMemberStatus);
        // On the first init ownerUserId and isGroupOwner are still 0 and false; the switchFragment
        // overload that takes accounts rebuilds this fragment with current values.
        membersFragment = ChatGroupMembersFragment.newInstance(chatId, conversationId, chatType, accounts, ownerUserId, isGroupOwner, inviteMemberStatus, false);
        memberSelectedFragment = new ChatGroupMemberSelectedFragment();
        // Resets the selection so the count bar starts at zero and updateSelectCount disables the
        // remove button.
        selectAccounts.clear();
        selectAccountIds.clear();

        tags.put(TAB_SETTINGS, "chatSettings");
        tags.put(TAB_FILE, "chatFiles");
        tags.put(TAB_MEMBERS, "chatMembers");
        tags.put(TAB_MEMBER_SELECT, "chatMembersSelect");
        tags.put(TAB_MEMBER_SELECTED, "chatMembersSelected");
        tags.put(TAB_MODIFY_GROUP_AVATAR, "modifyAvatarFragment");

        // Each init, including one from onNewIntent, opens on the settings tab.
        switchFragment(TAB_SETTINGS);
        updateSelectCount();
    }

    /**
     * Chooses the fragment and count-bar visibility for a tab; a tab with no case performs no
     * transaction but is still stored in sCurrentTab.
     */
    public void switchFragment(int tab) {
        String tag = tags.get(tab);
        switch (tab) {
            case TAB_SETTINGS:
                switchFragment(settingsFragment, tag);
                setCountViewVisible(false);
                break;
            case TAB_MEMBERS:
                switchFragment(membersFragment, tag);
                setCountViewVisible(false);
                break;
            case TAB_MEMBER_SELECT:
                // The picker is created on first use and reused afterwards, so it keeps the
                // accounts reference and title from that first creation.
                if (memberSelectFragment == null) {
                    memberSelectFragment = ChatGroupMemberSelectFragment.newInstance(getString(R.string.chat_group_members_remove_title), conversationId, accounts, true);
                }
                switchFragment(memberSelectFragment, tag);
                // The count bar shows only on the picker and picked-member tabs, where removals
                // are chosen.
                setCountViewVisible(true);
                break;
            case TAB_MEMBER_SELECTED:
                switchFragment(memberSelectedFragment, tag);
                setCountViewVisible(true);
                break;
            case TAB_MODIFY_GROUP_AVATAR:
                switchFragment(getModifyAvatarFragment(), tag);
                setCountViewVisible(false);
                break;
        }

        sCurrentTab = tab;
    }

    /**
     * Creates the avatar fragment once for the current conversationId and returns the same
     * instance on later calls.
     */
    private ChatGroupModifyAvatarFragment getModifyAvatarFragment() {
        if (mChatGroupModifyAvatarFragment == null) {
            mChatGroupModifyAvatarFragment = ChatGroupModifyAvatarFragment.newInstance(conversationId);
        }

        return mChatGroupModifyAvatarFragment;
    }

    /**
     * The first call adds and shows. Later calls add the fragment when it is not yet added or
     * nothing is found under its tag, then hide the current one and show it; otherwise they only
     * toggle visibility. Example: settings to members the first time adds members, and going back
     * finds chatSettings already there, so it only hides and shows. A membersFragment rebuilt by
     * the overload is not yet added, so it is added under the same tag.
     */
    private void switchFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (sCurrentFragment == null) {
            ft.add(R.id.container, fragment, tag).show(fragment);
        } else {
            Fragment cur = fragmentManager.findFragmentByTag(tag);
            if (!fragment.isAdded() || cur == null) {
                ft.add(R.id.container, fragment, tag).hide(sCurrentFragment).show(fragment);
            } else {
                ft.hide(sCurrentFragment).show(fragment);
            }
        }
        // Set before the commit so the next switch hides this fragment even though the transaction
        // runs later.
        sCurrentFragment = fragment;
        // commitAllowingStateLoss lets the switch run after state has been saved, at the cost that
        // the change may not be restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back moves one level at a time: picked list to picker, picker to members, any other tab
        // to settings, and only on settings does it reach the pushed fragments and the default
        // handling.
        if (sCurrentTab == TAB_MEMBER_SELECTED) {
            switchFragment(TAB_MEMBER_SELECT);
            return;
        }

        if (sCurrentTab == TAB_MEMBER_SELECT) {
            // While the picker is searching, back only leaves search mode and stays on the tab.
            if (memberSelectFragment.isSearchMode()) {
                memberSelectFragment.cancelSearchMode();
            } else {
                switchFragment(TAB_MEMBERS);
            }
            return;
        }

        if (sCurrentTab != TAB_SETTINGS) {
            switchFragment(TAB_SETTINGS);
            return;
        }

        // On the settings tab the file and search fragments may consume back; otherwise
        // super.onBackPressed pops the back stack they were pushed onto, or closes the activity.
        if (chatFileFragment != null && chatFileFragment.onBackPressed()) {
            return;
        }

        if (mMessageSearchFragment != null && mMessageSearchFragment.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared caches on the way out so another screen does not see this chat's
        // invite or member state.
        InviteCache.newCache().clear();
        InviteComponent.newInstance().clear();
        ChatManager.newInstance().getGroupMemberIds().clear();
        super.onDestroy();
    }

    /**
     * Same as the full overload with isAudioMeeting set to false.
     */
    public void switchFragment(int tab, ArrayList<UCMContactAccount> accounts, boolean isGroupOwner, long owner, int inviteMemberStatus) {
        switchFragment(tab, accounts, isGroupOwner, owner, inviteMemberStatus, false);
    }

    /**
     * Stores the owner data, replaces the shared account list contents, rebuilds membersFragment
     * so it carries the current owner and invite status, then switches to the tab.
     */
    public void switchFragment(int tab, ArrayList<UCMContactAccount> accounts, boolean isGroupOwner, long owner, int inviteMemberStatus, boolean isAudioMeeting) {
        ownerUserId = owner;
        this.isGroupOwner = isGroupOwner;
        this.accounts.clear();
        this.accounts.addAll(accounts);

        membersFragment = ChatGroupMembersFragment.newInstance(
                chatId,
                conversationId,
                chatType,
                this.accounts,
                ownerUserId,
                isGroupOwner,
                inviteMemberStatus,
                isAudioMeeting
        );

        switchFragment(tab);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.i(TAG, "requestCode %d, resultCode %d", requestCode, resultCode);

        // For request 555 with RESULT_OK, chatType 2 closes the screen. Otherwise the invited
        // accounts are combined with the chat partner found in ContactCache under chatId. Example:
        // one invited contact plus the partner makes two, so ChatGroupCreateActivity opens with
        // the result's tab, defaulting to 1; a single account opens a direct chat with it. Nothing
        // happens when data is null.
        if (requestCode == 555 && resultCode == Activity.RESULT_OK) {
            if (chatType == 2) {
                finish();
            } else {
                List<UCMContactAccount> accounts = new ArrayList<>(InviteCache.newCache().getAccounts());
                if (data != null) {
                    L.i(TAG, "accounts: %d", accounts.size());
                    final UCMContactAccount account = ContactCache.newCache().getImAccounts().get(chatId);
                    if (account != null) {
                        accounts.add(account);
                    }

                    if (accounts.size() == 1) {
                        toChat((ArrayList<UCMContactAccount>) accounts);
                    } else {
                        Intent creator = new Intent(this, ChatGroupCreateActivity.class);
                        creator.putExtra("accounts", (ArrayList<UCMContactAccount>) accounts);
                        creator.putExtra("tab", data.getIntExtra("tab", 1));
                        startActivity(creator);
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 10015) {
            // A successful result for request 10015 only shows the forward-sent toast.
            Toast.makeText(this, getString(R.string.chat_forward_sent_success), Toast.LENGTH_SHORT).show();
        } else {
            // Any other result is passed to every fragment in the manager, whatever the request
            // code.
            for (Fragment fragment : getFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Reads user ids from InviteCache and does nothing when data is null or the list is empty. A
     * group owner first picks from ChatViewHistoryDialog, and that index goes to doAddMembers;
     * other members always send index 0.
     */
    private void addChatGroupMembers(Intent data) {
        if (null != data) {
            final List<UCMContactAccount> accounts = new ArrayList<>(InviteCache.newCache().getAccounts());
            final List<String> memberIds = new ArrayList<>();

            for (UCMContactAccount account : accounts) {
                memberIds.add(String.valueOf(account.getUser_id()));
            }

            if (memberIds.size() > 0) {
                L.i(TAG, "isGroupOwner: %b", isGroupOwner);
                if (isGroupOwner) {
                    ChatViewHistoryDialog dialog = ChatViewHistoryDialog.newInstance();
                    dialog.setOnChatViewHistoryListener(index -> doAddMembers(index, memberIds));
                    dialog.show(getFragmentManager(), TAG);
                } else {
                    doAddMembers(0, memberIds);
                }
            }
        }
    }

    /**
     * Sends the member ids with the chosen history index; no loading dialog is shown, and only
     * whether the request was sent is logged.
     */
    private void doAddMembers(int index, List<String> memberIds) {
        L.i(TAG, "viewHistory: %d", index);

        IMSDK instance = IMSDK.instance(this);

        L.i(TAG, "request: %b", instance.addGroupMember(0, conversationId, memberIds, index).isRequested);

    }

    /**
     * Updates the owner state without rebuilding membersFragment.
     */
    public void updateGroupOwner(long owner, boolean isOwner) {
        isGroupOwner = isOwner;
        ownerUserId = owner;
    }

    /**
     * Ends the loading dialog that kickOut showed for this request.
     */
    @Override
    public void onKickOutMember(int errorCode, boolean result, List<DeleteSessionMember.DeleteMemberList> memberInfoList) {
        super.onKickOutMember(errorCode, result, memberInfoList);
        dismissLoading();
    }

    /**
     * Opens a direct chat with the first account only; callers pass a list of size 1.
     */
    private void toChat(ArrayList<UCMContactAccount> accounts) {
        UCMContactAccount account = accounts.get(0);
        if (account != null) {
            ChatComponent.newInstance().toChat(this, account, false);
        }
    }

    /**
     * Toggles one account: when its unique key is already selected both entries are removed,
     * otherwise the account is inserted at the front and its key appended. Example: tapping A then
     * B gives accounts [B, A] and ids [A, B]; tapping A again leaves [B] and [B]. A null account
     * is ignored.
     */
    public void updateSelectedAccounts(UCMContactAccount account) {
        if (null == account) {
            return;
        }

        String imId = ContactHelper.uniqueKey(account);
        if (selectAccountIds.contains(imId)) {
            // List.remove(Object) matches by equals, so the account must compare equal to the
            // stored instance for both lists to stay in step.
            selectAccounts.remove(account);
            selectAccountIds.remove(imId);
        } else {
            selectAccounts.add(0, account);
            selectAccountIds.add(imId);
        }

        updateSelectCount();
    }

    /**
     * Enables the remove button and count text only for a count above zero. Example: a count of 0
     * shows the disabled background, the lighter text colour and a button that cannot be clicked.
     */
    private void updateSelectCount() {
        final int count = selectAccounts.size();
        final boolean enable = count > 0;
        // The count is turned into a string before it is placed into the invite_checked_count
        // format.
        tvCheckedCount.setText(String.format(getString(R.string.invite_checked_count), count + ""));
        btnInvite.setBackgroundResource(enable ? R.drawable.remove_button_enable_background : R.drawable.remove_button_disable_background);
        btnInvite.setTextColor(ActivityCompat.getColor(this, enable ? R.color.color_FF311C : R.color.color_FFCFCA));
        btnInvite.setClickable(enable);
        btnInvite.setEnabled(enable);

        tvCheckedCount.setEnabled(enable);
        tvCheckedCount.setClickable(enable);
    }

    @Override
    public void onClick(View v) {
        // The count text opens the picked-member list and the button asks to remove the current
        // selection.
        if (v.getId() == R.id.tv_invite_count) {
            doSelected();
        } else if (v.getId() == R.id.btn_invite) {
            confirmKickOut(selectAccounts);
        }
    }

    private void doSelected() {
        // Guards against an empty selection even though the count text is already disabled at
        // zero.
        if (selectAccounts.size() == 0) {
            return;
        }

        switchFragment(TAB_MEMBER_SELECTED);
    }

    public void clearAll() {
        selectAccounts.clear();
        selectAccountIds.clear();

        updateSelectCount();
    }

    /**
     * Clears first so selecting all twice does not duplicate entries, then rebuilds the keys from
     * the added accounts.
     */
    public void selectAll(List<UCMContactAccount> accounts) {
        clearAll();

        selectAccounts.addAll(accounts);
        for (UCMContactAccount account : selectAccounts) {
            selectAccountIds.add(ContactHelper.uniqueKey(account));
        }

        updateSelectCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.d(TAG, "onResume: ");
        // Shows any prompt stored for this conversation, such as one that handleLeaveSession
        // pushed while the screen was not resumed.
        SessionCache.newCache().showPrompt(this, conversationId);
    }

    @Override
    protected boolean finishWhenDisbandGroup(HistoryMsg.MessageItem msgItem) {
        // Returns false when isFP14 holds and sChatAccount is 0; otherwise finishes only if the
        // disband message belongs to this conversation.
        if (ChatHelper.isFP14(this) && 0 == sChatAccount) {
            return false;
        }

        return conversationId == msgItem.getSessionId();
    }

    @Override
    public void onKickOutGroup(int errorCode, long sessionId, String content) {
        super.onKickOutGroup(errorCode, sessionId, content);
        // A kick-out prompt uses subtype 2, fromId -1 and the content sent with the event.
        handleLeaveSession(sessionId, -1L, 2, content);
    }

    @Override
    public void onLeaveGroup(int errorCode, boolean result, long sessionId) {
        super.onLeaveGroup(errorCode, result, sessionId);
        // Leaving the group always closes the screen, whatever the error code or result.
        finish();
    }

    @Override
    public void onMessageReceived(int errorCode, HistoryMsg.MessageItem messageItem) {
        super.onMessageReceived(errorCode, messageItem);
        checkPrompt(messageItem);
    }

    /**
     * Acts only on type 4 messages for this conversation. Subtype 1 dismisses the stored prompt
     * when isFP14 holds and the join was the user's own; subtype 3 goes to handleLeaveSession with
     * the sender, prompt subtype 1 and the group name as content.
     */
    private void checkPrompt(HistoryMsg.MessageItem messageItem) {
        int msgType = messageItem.getMsgType();
        int msgSubType = messageItem.getMsgSubType();
        long sessionId = messageItem.getSessionId();
        if (sessionId == conversationId && 4 == msgType) {
            if (1 == msgSubType) {
                if (ChatHelper.isFP14(this, sChatAccount) && ChatHelper.isJoinSessionMyself(messageItem)) {
                    SessionCache.newCache().dismissPrompt(this, sChatAccount, sessionId);
                }
            } else if (3 == msgSubType) {
                handleLeaveSession(messageItem.getSessionId(), messageItem.getFromToLong(), 1, groupName);
            }
        }
    }

    /**
     * When isFP14 holds and the event did not come from the user, a prompt that cannot be
     * cancelled is built. It is queued and shown at once while resumed, or stored in SessionCache
     * for onResume otherwise. In every other case the screen closes.
     */
    private void handleLeaveSession(long sessionId, long fromId, int subType, String content) {
        final boolean isMine = ChatManager.newInstance().isMe(fromId);
        L.d(TAG, "handleLeaveSession isResumed: %b, isFromMe: %b, promptType: %d", isResumed, isMine, subType);
        if (ChatHelper.isFP14(this, sChatAccount) && !isMine) {
            PromptMessage promptMessage = new PromptMessage(sessionId, content, subType);
            promptMessage.setCancel(false);
            if (isResumed) {
                PromptManager.newInstance().addQueue(promptMessage);
                PromptManager.newInstance().showPrompt(this);
            } else {
                SessionCache.newCache().pushPromptMessage(promptMessage);
            }
        } else {
            finish();
        }
    }

    /**
     * Only a deletion of this conversation removes its stored prompt and finishes; other sessions
     * and a null message are ignored.
     */
    @Subscribe(action = "session_deleted")
    public void onSessionDeleted(PromptMessage promptMessage) {
        L.d(TAG, "onSessionDeleted: ");
        if (promptMessage != null && conversationId == promptMessage.getSessionId()) {
            SessionCache.newCache().popPromptMessage(conversationId);
            finish();
        }
    }

    @Subscribe(action = "update_wave_privilege")
    public void onUpdateWavePrivilege(WavePrivilegeChangedData data) {
        // Closes the screen as soon as the privilege check reports that chat is disabled.
        boolean enableChat = WavePrivilegeHelper.enableChat(0);
        L.d(TAG, "onUpdateWavePrivilege: enableChat = %b", enableChat);
        if (!enableChat) {
            finish();
        }
    }

    /**
     * Example: three accounts show the kick-out title and the description formatted with 3; one
     * account shows that person's full name and the single-member message; an empty list gets an
     * empty name. The removal runs only from the positive button.
     */
    public void confirmKickOut(List<UCMContactAccount> accounts) {
        boolean isBatch = accounts.size() > 1;
        String name = isBatch ? getString(R.string.chat_group_kick_out_dialog_title) :
                accounts.size() > 0 ? ContactHelper.fullName(this, accounts.get(0)) : "";
        String message = isBatch ? String.format(getString(R.string.chat_group_kick_out_dialog_desc), accounts.size())
                : getString(R.string.chat_group_kick_out_dialog_message);
        new DefaultDialog.Builder(this)
                .setMessage(name)
                .setSubMessage(message)
                .setPositiveButtonText(getString(R.string.chat_group_kick_out_dialog_ok), (dialog, which) -> kickOut(accounts))
                .build().show();
    }

    @Override
    public void onOwnerTransfer(int errorCode, BaseResponse baseResponse) {
        super.onOwnerTransfer(errorCode, baseResponse);
        dismissLoading();
    }

    @Override
    public void onTimeout(int tid, Map<Long, IMTimeoutEntity> timeoutEntities) {
        super.onTimeout(tid, timeoutEntities);
        // The timeout map is keyed by Long, so the stored tid is boxed for the lookup; the tid
        // parameter is not used here.
        if (timeoutEntities.containsKey(this.tid)) {
            dismissLoading();
        }
    }

    /**
     * Sends the selected user ids as strings, keeps the request tid for onTimeout, empties the
     * selection, returns to the member list, and shows loading only if the request was actually
     * sent.
     */
    private void kickOut(List<UCMContactAccount> accounts) {
        ArrayList<String> usedIds = new ArrayList<>();
        for (int i = 0; i < accounts.size(); i++) {
            usedIds.add(String.valueOf(accounts.get(i).getUser_id()));
        }

        IMRequestEntity entity = IMSDK.instance(this).deleteGroupMember(0, conversationId, usedIds);
        tid = entity.tid;
        selectAccountIds.clear();
        selectAccounts.clear();
        switchFragment(TAB_MEMBERS);
        // clearAll is the step that refreshes the count bar and disables the button after the
        // lists are emptied.
        clearAll();

        if (entity.isRequested) {
            showLoading();
        }
    }

    private void showLoading() {
        if (null != ucmLoading) {
            ucmLoading.show();
        }
    }

    private void dismissLoading() {
        // Checks isShowing so several callbacks for the same request can safely call this.
        if (null != ucmLoading && ucmLoading.isShowing()) {
            ucmLoading.dismiss();
        }
    }

    public void setCountViewVisible(boolean countViewVisible) {
        // selectedCountView is found in findView, so this must not run before onCreate.
        selectedCountView.setVisibility(countViewVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds a new file fragment over the container on the back stack, outside the tag system, so
     * sCurrentTab and sCurrentFragment stay unchanged and back pops it.
     */
    public void toFiles() {
        chatFileFragment = ChatFileFragment.newInstance(conversationId);
        FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, chatFileFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void toMessageSearch() {
        // Without isFP8 search is refused with the server error text for code 402.
        if (!ChatHelper.isFP8(this)) {
            Utils.showToast(this, ErrorCode.getServerErrorCode(this, 402));
            return;
        }

        // A new search fragment is pushed each time, and the field keeps the latest one for
        // onBackPressed.
        mMessageSearchFragment = ChatSearchMessageFragment.newInstance(conversationId);
        FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, mMessageSearchFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The transfer runs only from the dialog's positive button.
     */
    public void confirmTransferOwner(UCMContactAccount account) {
        new DefaultDialog.Builder(this)
                .setMessage(ContactHelper.fullName(this, account))
                .setSubMessage(getString(R.string.chat_owner_transfer_hint))
                .setPositiveButtonText(getString(R.string.chat_ok), (dialog, which) -> transferOwner(account))
                .build().show();
    }

    private void transferOwner(UCMContactAccount account) {
        // Loading is shown first and dismissed at once if the request was not sent; otherwise
        // onOwnerTransfer dismisses it.
        showLoading();
        if (!IMSDK.instance(this).ownerTransfer(0, conversationId, account.getUser_id()).isRequested) {
            dismissLoading();
        }
    }
}
