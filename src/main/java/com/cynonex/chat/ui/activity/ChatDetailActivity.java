/*
 * Hosts the group chat detail screen, which shows settings, the member list, picking members to
 * remove and a review of the picked members, with files and message search opened on top. start()
 * packs the chat arguments as extras, and init() reads them back, resets the shared invite and
 * member caches, builds the fragments and shows settings. switchFragment hides the shown fragment
 * and shows or adds the target by tag, and sCurrentTab drives back navigation. The selection lives
 * in selectAccounts and selectAccountIds, changed through public methods. The bottom bar's remove
 * button confirms, sends deleteGroupMember and shows a loading dialog until onKickOutMember closes
 * it.
 */
package com.cynonex.chat.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.dialog.ChatViewHistoryDialog;
import com.cynonex.chat.ui.fragment.ChatFileFragment;
import com.cynonex.chat.ui.fragment.ChatGroupMemberSelectFragment;
import com.cynonex.chat.ui.fragment.ChatGroupMemberSelectedFragment;
import com.cynonex.chat.ui.fragment.ChatGroupMembersFragment;
import com.cynonex.chat.ui.fragment.ChatGroupSettingsFragment;
import com.cynonex.chat.ui.fragment.ChatSearchMessageFragment;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.DeleteSessionMember;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.garnelio.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatDetailActivity extends ChatBaseActivity implements View.OnClickListener {
    private static final String TAG = ChatDetailActivity.class.getSimpleName();

    /**
     * Tab ids are keys into tags and the values held in sCurrentTab. switchFragment(int) has no
     * TAB_FILE case; files are shown through toFiles instead.
     */
    public static final int TAB_SETTINGS = 1;
    public static final int TAB_MEMBERS = 2;
    public static final int TAB_FILE = 3;
    public static final int TAB_MEMBER_SELECT = 4;
    public static final int TAB_MEMBER_SELECTED = 5;

    /**
     * Extra keys written by start() and read by init(); both sides must use the same keys.
     */
    private static final String EXTRA_CHAT_ID = "chatId";
    private static final String EXTRA_CONVERSATION_ID = "conversationId";
    private static final String EXTRA_CHAT_TYPE = "chatType";
    private static final String EXTRA_CONVERSATION_NAME = "conversationName";
    private static final String EXTRA_IS_SESSION_ON_TOP = "isSessionOnTop";
    private static final String EXTRA_IS_DND = "isDND";

    private long chatId;
    private long conversationId;
    private int chatType;

    /**
     * Set by the five-argument switchFragment and updateGroupOwner, and passed to each new members
     * fragment; isGroupOwner also decides whether addChatGroupMembers asks for a view-history
     * type.
     */
    private long ownerUserId;
    private boolean isGroupOwner;

    /**
     * sCurrentTab drives onBackPressed; sCurrentFragment is the fragment last shown by
     * switchFragment(Fragment, String) and stays null until the first switch, which takes the
     * plain add path.
     */
    private int sCurrentTab;
    private Fragment sCurrentFragment;
    private ChatGroupMembersFragment membersFragment;
    private ChatGroupSettingsFragment settingsFragment;
    private ChatGroupMemberSelectFragment memberSelectFragment;
    private ChatGroupMemberSelectedFragment memberSelectedFragment;
    /**
     * Maps each tab id to the fragment tag used with findFragmentByTag.
     */
    private final Map<Integer, String> tags = new HashMap<>();
    /**
     * Member list handed to the members and select fragments; the five-argument switchFragment
     * refills this same list in place rather than replacing it.
     */
    private final ArrayList<UCMContactAccount> accounts = new ArrayList<>();
    private ChatFileFragment chatFileFragment;

    /**
     * Kept in step: selectAccountIds holds ContactHelper.uniqueKey of each entry in selectAccounts
     * and is used for membership checks.
     */
    public List<UCMContactAccount> selectAccounts = new ArrayList<>();
    public List<String> selectAccountIds = new ArrayList<>();

    private TextView tvCheckedCount;
    private TextView btnInvite;
    private View selectedCountView;
    private UCMLoading ucmLoading;

    /**
     * isSessionOnTop and isDND travel as ints; the result comes back to the caller's
     * onActivityResult under requestCode.
     */
    public static void start(Activity self,
                             long chatId,
                             long conversationId,
                             int chatType,
                             String conversationName,
                             int requestCode,
                             int isSessionOnTop,
                             int isDND) {
        Intent intent = new Intent(self, ChatDetailActivity.class);
        intent.putExtra(EXTRA_CHAT_ID, chatId);
        intent.putExtra(EXTRA_CHAT_TYPE, chatType);
        intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        intent.putExtra(EXTRA_CONVERSATION_NAME, conversationName);
        intent.putExtra(EXTRA_IS_SESSION_ON_TOP, isSessionOnTop);
        intent.putExtra(EXTRA_IS_DND, isDND);
        self.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findView must run before init, because init ends in updateSelectCount, which writes to
        // the views findView looks up.
        setContentView(R.layout.activity_chat_detail);
        setImmersionMode();
        findView();
        init();

    }

    private void findView() {
        tvCheckedCount = findViewById(R.id.tv_invite_count);
        btnInvite = findViewById(R.id.btn_invite);
        selectedCountView = findViewById(R.id.layout_selected);
        // The remove button reuses the kick-out dialog's confirm text as its label.
        btnInvite.setText(getString(R.string.chat_group_kick_out_dialog_ok));
        btnInvite.setOnClickListener(this);
        tvCheckedCount.setOnClickListener(this);
        ucmLoading = new UCMLoading(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in init would still return the first intent's extras.
        setIntent(intent);
        init();
    }

    private void init() {
        // Clears the shared invite and group member caches a previous screen may have filled;
        // onDestroy clears them again.
        InviteCache.newCache().clear();
        InviteComponent.newInstance().clear();
        ChatManager.newInstance().getGroupMemberIds().clear();
        chatId = getIntent().getLongExtra(EXTRA_CHAT_ID, 0);
        conversationId = getIntent().getLongExtra(EXTRA_CONVERSATION_ID, 0);
        // chatType falls back to 1 when missing; onActivityResult finishes the screen when it is
        // 2.
        chatType = getIntent().getIntExtra(EXTRA_CHAT_TYPE, 1);
        String mConversationName = getIntent().getStringExtra(EXTRA_CONVERSATION_NAME);
        int mIsSessionOnTop = getIntent().getIntExtra(EXTRA_IS_SESSION_ON_TOP, 0);
        int mIsDND = getIntent().getIntExtra(EXTRA_IS_DND, 0);
        L.d(TAG, "chatId: %d, conversationId: %d, chatType: %d, conversationName: %s, ",
                chatId,
                conversationId,
                chatType, mConversationName);
        // Stays 1 unless ChatHelper.isFP8 is true and a cached session exists for conversationId,
        // in which case the session's value is used.
        int inviteMemberStatus = 1;
        if (ChatHelper.isFP8(this)) {
            IMSession imSession = ChatManager.newInstance().allConversations().get(conversationId);
            if (null != imSession) {
                inviteMemberStatus = imSession.getInviteMember();
            }
        }
        L.d(TAG, "inviteMemberStatus: %d", inviteMemberStatus);
        settingsFragment = ChatGroupSettingsFragment.newInstance(chatId, conversationId, chatType, mConversationName, mIsSessionOnTop, mIsDND,
                inviteMemberStatus);
        // On first launch accounts is empty and ownerUserId and isGroupOwner hold their defaults
        // (0, false); after onNewIntent they keep the values last set.
        membersFragment = ChatGroupMembersFragment.newInstance(chatId, conversationId, chatType, accounts, ownerUserId, isGroupOwner, inviteMemberStatus);
        // memberSelectFragment is not rebuilt here; switchFragment creates it once, so after
        // onNewIntent the earlier instance is reused.
        memberSelectedFragment = new ChatGroupMemberSelectedFragment();
        selectAccounts.clear();
        selectAccountIds.clear();

        tags.put(TAB_SETTINGS, "chatSettings");
        tags.put(TAB_FILE, "chatFiles");
        tags.put(TAB_MEMBERS, "chatMembers");
        tags.put(TAB_MEMBER_SELECT, "chatMembersSelect");
        tags.put(TAB_MEMBER_SELECTED, "chatMembersSelected");
        // Showing settings also hides the count bar; updateSelectCount then resets the bar to zero
        // after the selection was cleared above.
        switchFragment(TAB_SETTINGS);
        updateSelectCount();
    }

    /**
     * Picks the fragment for the tab, shows the count bar only for the two selection tabs, and
     * records sCurrentTab even for a tab no case handles.
     */
    public void switchFragment(final int tab) {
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
                // Built once with the accounts list held at that moment; later switches reuse it.
                if (memberSelectFragment == null) {
                    memberSelectFragment = ChatGroupMemberSelectFragment.newInstance(getString(R.string.chat_group_members_remove_title), conversationId, accounts, true);
                }
                switchFragment(memberSelectFragment, tag);
                setCountViewVisible(true);
                break;
            case TAB_MEMBER_SELECTED:
                switchFragment(memberSelectedFragment, tag);
                setCountViewVisible(true);
                break;
        }
        sCurrentTab = tab;
    }

    /**
     * Three paths: the first fragment ever is simply added; a fragment already added and found by
     * tag is shown while the current one is hidden; otherwise it is added, then shown, while the
     * current one is hidden.
     */
    private void switchFragment(Fragment fragment, String tag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (sCurrentFragment == null) {
            ft.add(R.id.container, fragment, tag).show(fragment);
        } else {
            Fragment f = fm.findFragmentByTag(tag);
            if (fragment.isAdded() && f != null) {
                ft.hide(sCurrentFragment).show(fragment);
            } else {
                ft.add(R.id.container, fragment, tag).hide(sCurrentFragment).show(fragment);
            }
        }
        // Set before the commit runs; commitAllowingStateLoss does not throw after state is saved,
        // but such a transaction can be lost on restore.
        sCurrentFragment = fragment;
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back walks selected → select → members → settings; in the select tab it first leaves
        // search mode. On settings, the file and search fragments may take the press before the
        // default handling runs.
        if (sCurrentTab == TAB_MEMBER_SELECTED) {
            switchFragment(TAB_MEMBER_SELECT);
        } else if (sCurrentTab == TAB_MEMBER_SELECT) {
            // Not null here, since sCurrentTab only becomes TAB_MEMBER_SELECT after switchFragment
            // has created it.
            if (memberSelectFragment.isSearchMode()) {
                memberSelectFragment.cancelSearchMode();
            } else {
                switchFragment(TAB_MEMBERS);
            }
        } else if (sCurrentTab != TAB_SETTINGS) {
            switchFragment(TAB_SETTINGS);
        } else {
            // These fields stay set after their fragments close, so each fragment's own
            // onBackPressed decides whether it handled the press.
            if (null != chatFileFragment) {
                if (chatFileFragment.onBackPressed()){
                    return;
                }
            }
            if (null != mMessageSearchFragment) {
                if (mMessageSearchFragment.onBackPressed()) {
                    return;
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        InviteCache.newCache().clear();
        InviteComponent.newInstance().clear();
        ChatManager.newInstance().getGroupMemberIds().clear();
        super.onDestroy();
    }

    /**
     * Stores owner data, refills accounts and builds a fresh members fragment; since the new
     * instance is not yet added, switchFragment takes its add path.
     */
    public void switchFragment(int tab, ArrayList<UCMContactAccount> data, boolean isGroupOwner, long ownerUserId, int inviteMemberStatus) {
        this.ownerUserId = ownerUserId;
        this.isGroupOwner = isGroupOwner;
        accounts.clear();
        accounts.addAll(data);
        membersFragment = ChatGroupMembersFragment.newInstance(chatId, conversationId, chatType, accounts, this.ownerUserId, isGroupOwner, inviteMemberStatus);
        switchFragment(tab);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.i(TAG, "requestCode %d, resultCode %d", requestCode, resultCode);
        switch (requestCode) {
            // On OK for chatType 2 the screen finishes. Otherwise the invite cache selection is
            // copied and the account cached under chatId is added. Example: one invited contact
            // and no cached account gives size 1, so the one-to-one chat opens. One invited
            // contact plus the cached account gives 2, so ChatGroupCreateActivity starts with the
            // result's tab, defaulting to 1.
            case 555:
                if (resultCode == RESULT_OK) {
                    if (chatType == 2) {
                        finish();
                    } else {
                        // Copied so adding signAccount does not change the cache's own list.
                        List<UCMContactAccount> selectedData = new ArrayList<>(InviteCache.newCache().getAccounts());
                        if (data != null) {
                            L.i(TAG, "accounts: %d", selectedData.size());
                            UCMContactAccount signAccount = ContactCache.newCache().getImAccounts().get(chatId);
                            if (null != signAccount) {
                                selectedData.add(signAccount);
                            }
                            if (selectedData.size() == 1) {
                                toChat((ArrayList<UCMContactAccount>) selectedData);
                            } else {
                                Intent intent = new Intent(this, ChatGroupCreateActivity.class);
                                intent.putExtra("accounts", (ArrayList<UCMContactAccount>) selectedData);
                                intent.putExtra("tab", data.getIntExtra("tab", 1));
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;

        }
    }

    /**
     * Builds user id strings from the invite cache and does nothing for null data or an empty
     * selection. A group owner picks a view-history type in a dialog, and the request is sent only
     * from that dialog's listener; others send type 0.
     */
    private void addChatGroupMembers(Intent data) {
        if (data != null) {
            List<UCMContactAccount> selectedData = new ArrayList<>(InviteCache.newCache().getAccounts());
            List<String> userIds = new ArrayList<>();
            for (UCMContactAccount selectedDatum : selectedData) {
                userIds.add(String.valueOf(selectedDatum.getUser_id()));
            }

            if (userIds.size() > 0) {
                L.i(TAG, "isGroupOwner: %b", isGroupOwner);
                if (isGroupOwner) {
                    ChatViewHistoryDialog dialog = ChatViewHistoryDialog.newInstance();
                    dialog.setOnChatViewHistoryListener(viewHistoryType -> doAddMembers(viewHistoryType, userIds));
                    dialog.show(getFragmentManager(), TAG);
                } else {
                    doAddMembers(0, userIds);
                }
            }
        }
    }

    private void doAddMembers(int viewHistoryType, List<String> userIds) {
        L.i(TAG, "viewHistory: %d", viewHistoryType);
        // Only the request flag is used here, and only for logging.
        IMRequestEntity entity = IMSDK.instance(this)
                .addGroupMember(
                        0,
                        conversationId,
                        userIds,
                        viewHistoryType);
        L.i(TAG, "request: %b", entity.isRequested);
    }

    /**
     * Only the fields change; the members fragment already built keeps the values it was given
     * until the five-argument switchFragment builds a new one.
     */
    public void updateGroupOwner(long ownerUserId, boolean isGroupOwner) {
        this.isGroupOwner = isGroupOwner;
        this.ownerUserId = ownerUserId;
    }

    /**
     * Closes the loading dialog kickOut opened, after the base class has handled the result.
     */
    @Override
    public void onKickOutMember(int code, boolean isSuccess, List<DeleteSessionMember.DeleteMemberList> deleteMemberList) {
        super.onKickOutMember(code, isSuccess, deleteMemberList);
        dismissLoading();
    }

    /**
     * Uses only the first account. An existing session keyed by user id is opened, with the name
     * falling back from ContactHelper.fullName to getFullname to getExtension; otherwise
     * createChat is called with an empty name.
     */
    private void toChat(ArrayList<UCMContactAccount> data) { // 单聊
        UCMContactAccount account = data.get(0);
        IMSession session = ChatManager.newInstance().getSingleConversations().get(account.getUser_id());
        L.i(TAG, "has " + (session != null));
        if (session != null) {
            String displayName = ContactHelper.fullName(this, account);
            if (TextUtils.isEmpty(displayName)) {
                displayName = account.getFullname();
            }
            if (TextUtils.isEmpty(displayName)) {
                displayName = account.getExtension();
            }
            ChatActivity.toChat(ChatDetailActivity.this, session.getSessionId(), session.getLastMsgSeq(),
                    displayName, account.getUser_id(), false);
        } else {
            ArrayList<String> userIds = new ArrayList<>();
            userIds.add(String.valueOf(account.getUser_id()));
            ChatManager.newInstance().createChat(ChatDetailActivity.this,
                    userIds, "");
        }
    }

    /**
     * Toggles by unique key: a known key removes the account from both lists, while a new one goes
     * to the front of selectAccounts. Null is ignored.
     */
    public void updateSelectedAccounts(UCMContactAccount selectAccount) {
        if (selectAccount == null) {
            return;
        }
        String uniqueKey = ContactHelper.uniqueKey(selectAccount);
        if (selectAccountIds.contains(uniqueKey)) {
            selectAccounts.remove(selectAccount);
            selectAccountIds.remove(uniqueKey);
        } else {
            selectAccounts.add(0, selectAccount);
            selectAccountIds.add(uniqueKey);
        }
        updateSelectCount();
    }

    /**
     * With a count of zero, both the count label and the remove button are disabled and shown in
     * their disabled colors; otherwise both are enabled.
     */
    private void updateSelectCount() {
        int count = selectAccounts.size();
        boolean isEnabled = count > 0;
        tvCheckedCount.setText(String.format(getString(R.string.invite_checked_count), "" + count));
        btnInvite.setBackgroundResource(isEnabled ? R.drawable.remove_button_enable_background : R.drawable.remove_button_disable_background);
        btnInvite.setTextColor(ActivityCompat.getColor(this, isEnabled ? R.color.color_FF311C : R.color.color_FFCFCA));
        btnInvite.setClickable(isEnabled);
        btnInvite.setEnabled(isEnabled);
        tvCheckedCount.setEnabled(isEnabled);
        tvCheckedCount.setClickable(isEnabled);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_invite_count) {
            doSelected();
        } else if (v.getId() == R.id.btn_invite) {
            confirmKickOut(selectAccounts);
        }
    }

    /**
     * Opening the review tab with nothing selected is skipped.
     */
    private void doSelected() {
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
     * Replaces the selection with data; duplicate entries in data stay duplicated in both lists.
     */
    public void selectAll(List<UCMContactAccount> data) {
        clearAll();
        selectAccounts.addAll(data);
        for (UCMContactAccount selectAccount : selectAccounts) {
            String uniqueKey = ContactHelper.uniqueKey(selectAccount);
            selectAccountIds.add(uniqueKey);
        }
        updateSelectCount();
    }

    /**
     * Being removed from the group ends this screen once the base class has handled it.
     */
    @Override
    public void onKickOutGroup(int code, String conversationName) {
        super.onKickOutGroup(code, conversationName);
        finish();
    }

    public void confirmKickOut(List<UCMContactAccount> list) {
        boolean isMulti = list.size() > 1;
        // With more than one account, the title and the count message are used, so 3 accounts put
        // 3 into the description. One account shows that member's full name; an empty list shows
        // an empty name.
        String name = isMulti ? getString(R.string.chat_group_kick_out_dialog_title) : list.size() > 0 ? ContactHelper.fullName(this, list.get(0)) : "";
        String message = isMulti ? String.format(getString(R.string.chat_group_kick_out_dialog_desc), list.size()) : getString(R.string.chat_group_kick_out_dialog_message);
        new DefaultDialog.Builder(this)
                .setMessage(name)
                .setSubMessage(message)
                .setPositiveButtonText(getString(R.string.chat_group_kick_out_dialog_ok), (view, which) -> {
                    // Removal runs only from the positive button.
                    kickOut(list);
                })
                .build()
                .show();
    }

    /**
     * list can be selectAccounts itself, so the ids must be built before the lists are cleared
     * below; clearing first would send an empty list.
     */
    private void kickOut(List<UCMContactAccount> list) {
        ArrayList<String> userIds = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            userIds.add(String.valueOf(list.get(i).getUser_id()));
        }
        // The selection is cleared and the members tab shown right after sending, without waiting
        // for the result; the loading dialog stays until onKickOutMember.
        IMSDK.instance(this).deleteGroupMember(0, conversationId, userIds);
        selectAccountIds.clear();
        selectAccounts.clear();
        switchFragment(TAB_MEMBERS);
        showLoading();
    }

    private void showLoading() {
        if (null != ucmLoading) {
            ucmLoading.show();
        }
    }

    private void dismissLoading() {
        if (null != ucmLoading && ucmLoading.isShowing()) {
            ucmLoading.dismiss();
        }
    }

    /**
     * Shown only for the two selection tabs, as switchFragment sets it.
     */
    public void setCountViewVisible(boolean visible) {
        selectedCountView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A new file fragment each call is added over the container and onto the back stack, outside
     * the tag-based switching, so a back press can pop it.
     */
    public void toFiles() {
        chatFileFragment = ChatFileFragment.newInstance(conversationId);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, chatFileFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private ChatSearchMessageFragment mMessageSearchFragment;

    public void toMessageSearch() {
        // Message search needs ChatHelper.isFP8; otherwise a toast shows the text ErrorCode gives
        // for server code 402.
        if (!ChatHelper.isFP8(this)) {
            Utils.showToast(this, ErrorCode.getServerErrorCode(this, 402));
            return;
        }

        mMessageSearchFragment = ChatSearchMessageFragment.newInstance(conversationId);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, mMessageSearchFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

}
