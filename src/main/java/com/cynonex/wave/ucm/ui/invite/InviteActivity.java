/*
 * Runs the contact picker used to invite people to a call, to pick invitees for a scheduled
 * meeting, or to start or extend a chat group, depending on the launch extras. onCreate copies
 * those extras into the shared InviteManager and ScheduleManager singletons. switchFragment then
 * shows one of several pre-built fragments in a single container, and updateCheckedCount keeps the
 * bottom count bar and invite button in step with the singletons' lists. The invite button leads
 * to toChat, to toScheduleMeeting, or to an InviteContact request built with this activity;
 * onPrepare, onInviteSuccess and onFailed show and close the loading dialog. A static isResume
 * flag blocks a second launch until onStop clears it, and onDestroy resets InviteManager and
 * unregisters the chat listener.
 */
package com.cynonex.wave.ucm.ui.invite;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.chat.external.ExternalChatMessageInviteImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.chat.ui.fragment.ChatGroupListFragment;
import com.cynonex.chat.ui.fragment.ChatGroupListMembersFragment;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.InviteContact;
import com.cynonex.wave.ucm.model.view.IInviteView;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.base.BaseDelayActivity;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.meeting.entity.MembersEntity;
import com.cynonex.wave.ucm.ui.schedule.ScheduleInviteesFragment;
import com.cynonex.wave.ucm.ui.schedule.entity.EmailEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.RemoteMeeting;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;

import java.util.ArrayList;
import java.util.List;

/**
 * When the loading dialog is cancelled, onCancel cancels it and calls HttpManager's cancel, so an
 * invite request in flight is dropped rather than left running.
 */
public class InviteActivity extends BaseDelayActivity implements View.OnClickListener, DialogInterface.OnCancelListener, IInviteView {

    private static final String TAG = "InviteActivity";

    /**
     * REQUEST_CODE is used by the two Activity-based startInvite overloads; startChat uses
     * REQUEST_IM_CODE for a new chat and REQUEST_IM_ADD_CODE when isEditChat is true.
     */
    public static final int REQUEST_CODE = 500;
    public static final int REQUEST_IM_CODE = 501;
    public static final int REQUEST_IM_ADD_CODE = 502;

    private TextView tvCheckedCount;
    private TextView btnInvite;

    /**
     * Every fragment is created once in findView and reused; showFragment adds each one the first
     * time and afterwards only hides and shows it.
     */
    private InviteFragment<Object> inviteFragment;
    private InviteSelectedFragment<Object> inviteSelectedFragment;
    private InviteParticipantFragment<Object> inviteParticipantFragment;
    private ScheduleInviteesFragment inviteesFragment;

    private InviteRemoteMeetingFragment meetingFragment;
    private InviteEmailFragment emailFragment;

    /**
     * current fragment
     */
    private Fragment sFragment;

    /**
     * sCurrentTab is whatever switchFragment last received. sListTab is only set by the list tabs
     * (TAB_INVITE, TAB_INVITE_ENTERPRISE, TAB_INVITE_PHONE) and stays -1 until one of them is
     * shown; goBack uses it to return from a detail tab to the list the user came from.
     */
    private int sCurrentTab;
    private int sListTab = -1;

    /**
     * Tab ids run from 1 to 9 and are only used as switchFragment cases and goBack comparisons, so
     * any new tab needs a case in both.
     */
    public static final int TAB_INVITE = 1;
    public static final int TAB_INVITE_ENTERPRISE = TAB_INVITE + 1;
    public static final int TAB_INVITE_PHONE = TAB_INVITE + 2;
    public static final int TAB_INVITE_SELECTED = TAB_INVITE + 3;
    public static final int TAB_INVITE_REMOTE = TAB_INVITE + 4;
    public static final int TAB_INVITE_EMAIL = TAB_INVITE + 5;
    public static final int TAB_INVITE_PARTICIPANT = TAB_INVITE + 6;

    public static final int TAB_INVITE_CHAT_GROUP = TAB_INVITE + 7;
    public static final int TAB_INVITE_CHAT_GROUP_MEMBER = TAB_INVITE + 8;


    /**
     * These tags go into the fragment transactions so showFragment can call findFragmentByTag to
     * see whether a fragment is already in the container.
     */
    public static final String TAG_INVITE = "TAG_INVITE";
    public static final String TAG_SELECTED = "TAG_SELECTED";
    public static final String TAG_PARTICIPANT = "TAG_PARTICIPANT";
    public static final String TAG_MEETING = "TAG_MEETING";
    public static final String TAG_EMAIL = "TAG_EMAIL";
    public static final String TAG_INVITEES = "TAG_INVITEES";
    public static final String TAG_CHAT_GROUP = "TAG_CHAT_GROUP";
    public static final String TAG_CHAT_GROUP_MEMBER = "TAG_CHAT_GROUP_MEMBER";


    private View decorView;
    /**
     * Kept as a field and refilled on every global-layout pass, so no Rect is allocated per
     * layout.
     */
    private final Rect outRect = new Rect();
    private LinearLayout inviteLayout;
    private UCMLoading mUCMLoading;
    private ExternalChatMessageInviteImpl chatMessageInvite;
    /**
     * True when members are being added to an existing chat. It changes the count text to a
     * "picked/remaining" form and leaves existing members out of the running count.
     */
    private boolean isEditChat = false;
    private ChatGroupListFragment chatGroupListFragment;
    private ChatGroupListMembersFragment chatGroupListMembersFragment;

    /**
     * Static and volatile, so it is shared by every launch site. Each start method sets it after
     * launching and returns early while it is set; onStop clears it, so the flag also drops when
     * another screen covers this one.
     */
    private static volatile boolean isResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite);

        findView();
    }

    /**
     * Besides binding views, this builds the fragments, resets and fills InviteManager from the
     * intent, chooses the first tab and registers the chat listener. The order matters: setup runs
     * before any extra is stored, and isChat is stored before isFirstParticipant and
     * switchFragment read it.
     */
    private void findView() {
        inviteLayout = findViewById(R.id.layout_invite_checked);
        tvCheckedCount = findViewById(R.id.tv_invite_count);
        btnInvite = findViewById(R.id.btn_invite);
        btnInvite.setOnClickListener(this);
        tvCheckedCount.setOnClickListener(this);


        inviteFragment = new InviteFragment<>();
        inviteSelectedFragment = new InviteSelectedFragment<>();
        inviteParticipantFragment = new InviteParticipantFragment<>();
        meetingFragment = new InviteRemoteMeetingFragment();
        emailFragment = new InviteEmailFragment();
        inviteesFragment = new ScheduleInviteesFragment();

        chatGroupListFragment = new ChatGroupListFragment();
        chatGroupListMembersFragment = new ChatGroupListMembersFragment();

        // The loading dialog gets this activity twice; onCancel and the IInviteView callbacks are
        // what close it.
        mUCMLoading = new UCMLoading(this, this);

        InviteManager.newInstance().setup();


        // Defaults to 0 when absent, as for startChat launches; the list-based startInvite passes
        // -1.
        int lineId = getIntent().getIntExtra("lineId", 0);
        InviteManager.newInstance().updateCurrentLineId(lineId);

        boolean isChat = getIntent().getBooleanExtra("isChat", false);
        boolean newChat = getIntent().getBooleanExtra("newChat", false);
        InviteManager.newInstance().setNewChat(newChat);
        isEditChat = getIntent().getBooleanExtra("isEditChat", false);

        // Any non-null list, even an empty one, replaces the checked accounts here. A non-empty
        // "accounts" extra read further down replaces them again, so that extra wins when both are
        // sent.
        ArrayList<UCMContactAccount> groupMembers = getIntent().getParcelableArrayListExtra("groupMembers");

        InviteManager.newInstance().isChat(isChat);

        if (null != groupMembers) {
            InviteManager.newInstance().getCheckedAccounts().clear();
            InviteManager.newInstance().getCheckedAccounts().addAll(groupMembers);
        }

        // A schedule invite always opens on TAB_INVITE. Otherwise the enterprise list opens first
        // when isFirstParticipant holds, for example in a chat with no favourite accounts.
        if (InviteManager.newInstance().isScheduleInvite()) {
            switchFragment(TAB_INVITE);
        } else {
            if (isFirstParticipant()) {
                switchFragment(TAB_INVITE_ENTERPRISE);
            } else {
                switchFragment(TAB_INVITE);
            }
        }

        if (InviteManager.newInstance().isChat()) {
            btnInvite.setText(getString(R.string.chat_done));
        }

        // Empty or missing lists leave the current selections untouched; only non-empty ones
        // replace them.
        ArrayList<UCMContactAccount> accounts = getIntent().getParcelableArrayListExtra("accounts");
        ArrayList<UCMContactInfo> contacts = getIntent().getParcelableArrayListExtra("contacts");
        ArrayList<EmailEntity> emails = getIntent().getParcelableArrayListExtra("emails");
        if (null != accounts && accounts.size() > 0) {
            InviteManager.newInstance().getCheckedAccounts().clear();
            InviteManager.newInstance().getCheckedAccounts().addAll(accounts);
        }

        if (null != contacts && contacts.size() > 0) {
            InviteManager.newInstance().getCheckedContacts().clear();
            InviteManager.newInstance().getCheckedContacts().addAll(contacts);
        }

        if (null != emails && emails.size() > 0) {
            ScheduleManager.newInstance().getEmailEntities().clear();
            ScheduleManager.newInstance().getEmailEntities().addAll(emails);
        }

        // Only the list-based startInvite sets this. onBackPressed then calls toScheduleMeeting,
        // so leaving with Back still hands the edited selection back.
        boolean nowInvite = getIntent().getBooleanExtra("nowInvite", false);
        InviteManager.newInstance().setNowInvite(nowInvite);

        // Runs after every list above is filled, so the first count shown already includes
        // preselected entries.
        updateCheckedCount();

        registerSoftInputReviseLayout();

        setLineId(lineId);

        // Registered for the whole life of the activity and unregistered in onDestroy; toChat
        // calls its checkChatGroup when a one-to-one chat becomes a group.
        chatMessageInvite = new ExternalChatMessageInviteImpl(this);
        ChatManager.newInstance().registerChatMessageListener(chatMessageInvite);
    }


    /**
     * On the first call there is no current fragment, so it is only added. Later calls hide the
     * current one and either add the new one (when it is neither added nor found by tag) or just
     * show it. sFragment is updated before the commit. commitAllowingStateLoss lets a switch
     * happen after state is saved without throwing, at the risk of losing that transaction.
     */
    private synchronized void showFragment(Fragment fragment, String tag) {
        FragmentManager supportFragmentManager = getFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        if (sFragment == null) {
            beginTransaction.add(R.id.container_layout, fragment, tag).show(fragment);
        } else {
            Fragment findFragmentByTag = supportFragmentManager.findFragmentByTag(tag);
            if (!fragment.isAdded() && findFragmentByTag == null) {
                beginTransaction.hide(sFragment).add(R.id.container_layout, fragment, tag).show(fragment);
            } else {
                beginTransaction.hide(sFragment).show(fragment);
            }
        }
        sFragment = fragment;
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Adds up every selection the current mode can send and enables the count label and invite
     * button only when that total is above zero. For example, a schedule invite that is public and
     * audio, with 2 accounts, 1 contact, 3 schedule remote meetings and 4 schedule members, gives
     * 2 + 1 + 3 + 4 = 10, plus InviteManager's remote meetings if InviteManager.isAudio is also
     * true.
     */
    public void updateCheckedCount() {
        List<UCMContactAccount> accounts = InviteManager.newInstance().getCheckedAccounts();
        List<UCMContactInfo> contacts = InviteManager.newInstance().getCheckedContacts();
        List<RemoteMeeting> remoteMeetings = InviteManager.newInstance().getRemoteMeetings();

        int size = accounts.size() + contacts.size();
        // InviteManager's remote rooms count only in its audio mode; the schedule branch below
        // counts ScheduleManager's separate lists.
        if (InviteManager.newInstance().isAudio()) {
            size += remoteMeetings.size();
        }

        boolean isAudio = ScheduleParameter.newInstance().isAudio() && ScheduleParameter.newInstance().isPublic();
        if (InviteManager.newInstance().isScheduleInvite()) {
            if (isAudio) {
                size += ScheduleManager.newInstance().getRemoteMeetings().size();
            } else {
                size += ScheduleManager.newInstance().getEmailEntities().size();
            }

            size += ScheduleManager.newInstance().getScheduleMembers().size();
        }
        // Only reached in a chat that is not being edited; the subtraction in the else branch
        // further down cancels it out again.
        if (InviteManager.newInstance().isChat() && !isEditChat) {
            size += ChatManager.newInstance().getGroupMemberIds().size();
        }

        String text;
        // Edit-chat text shows the picked count over the free places left. With 120 existing
        // members and 3 picks, it reads "3/380".
        if (InviteManager.newInstance().isChat() && isEditChat) {
            // a chat group holds at most 500 members
            int maxGroupMemberCount = 500 - ChatManager.newInstance().getGroupMemberIds().size();
            text = String.format(getString(R.string.invite_checked_count), size + "/" + maxGroupMemberCount);

        } else {
            // For a chat outside edit mode the existing group members were added to size above and
            // are subtracted again here, so the displayed count and the button state reflect only
            // newly picked entries.
            if (InviteManager.newInstance().isChat()) {
                size -= ChatManager.newInstance().getGroupMemberIds().size();
            }
            text = String.format(getString(R.string.invite_checked_count), size + "");
        }

        // Both controls are turned off as well as greyed, so a zero selection can be neither
        // opened nor sent.
        boolean enable = size > 0;
        tvCheckedCount.setText(text);

        btnInvite.setBackgroundResource(enable ? R.drawable.shape_invite_button_enable_background : R.drawable.shape_invite_button_disable_background);
        btnInvite.setClickable(enable);
        btnInvite.setEnabled(enable);

        tvCheckedCount.setEnabled(enable);
        tvCheckedCount.setClickable(enable);
    }

    public void setInviteLayoutVisible(boolean visible) {
        inviteLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The count label opens the review of what has been picked, and the button sends the
        // selection.
        if (v.getId() == R.id.tv_invite_count) {
            doSelected();

        } else if (v.getId() == R.id.btn_invite) {
            doInvite();

        }
    }

    /**
     * Counts accounts and contacts, plus ScheduleManager's remote meetings in audio mode or its
     * emails otherwise, and opens the review tab only when that total is positive. Outside
     * schedule invites, audio mode comes from InviteManager. For example, with no accounts or
     * contacts, audio off and 2 emails, the size is 2 and TAB_INVITE_SELECTED opens. Schedule
     * members are not counted here, unlike in updateCheckedCount.
     */
    private void doSelected() {
        boolean isScheduleInvite = InviteManager.newInstance().isScheduleInvite();
        boolean isAudio = ScheduleParameter.newInstance().isAudio() && ScheduleParameter.newInstance().isPublic();
        int size = InviteManager.newInstance().getCheckedAccounts().size() + InviteManager.newInstance().getCheckedContacts().size();
        if (!isScheduleInvite) {
            isAudio = InviteManager.newInstance().isAudio();
        }
        L.i(TAG, "isAudio: %b, scheduleInvite: %b", isAudio, isScheduleInvite);
        size += isAudio ? ScheduleManager.newInstance().getRemoteMeetings().size() : ScheduleManager.newInstance().getEmailEntities().size();
        L.i(TAG, "size: %d", size);

        if (size <= 0) {
            return;
        }

        int tab = isScheduleInvite ? TAB_INVITE_PARTICIPANT : TAB_INVITE_SELECTED;
        switchFragment(tab);
    }


    /**
     * The keyboard is hidden first. Chat mode is checked before schedule mode, so a chat launch
     * never goes down the scheduling path.
     */
    private void doInvite() {
        Common.hideSoft(this);

        if (InviteManager.newInstance().isChat()) {
            toChat();

        } else if (InviteManager.newInstance().isScheduleInvite()) {
            toScheduleMeeting();

        } else {
            // Sends the contact invitations and the remote-room invitations; the outcome comes
            // back through onPrepare, onInviteSuccess or onFailed.
            InviteContact contact = new InviteContact(this, this);
            contact.invite();
            contact.inviteRemoteRoom();
        }
    }

    /**
     * A non-zero member count means an existing conversation. The current user is dropped from the
     * picks only when more than one account is picked or a conversation exists, so picking just
     * yourself still reaches toSingleChat. The loop breaks right after remove, so iteration never
     * continues over the changed list.
     */
    private void toChat() {
        int memberSize = ChatManager.newInstance().getGroupMemberIds().size();
        IMSession importantIMSession = ChatManager.newInstance().getGroupConversation(ChatManager.newInstance().getsCurrentConversation());
        boolean isExistentGroup = memberSize > 0;

        UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
        ArrayList<UCMContactAccount> accounts = InviteManager.newInstance().getCheckedAccounts();
        if (accounts.size() > 1 || isExistentGroup) {
            for (UCMContactAccount account : accounts) {
                if (account.getExtension().equals(meAccount.getExtension())) {
                    accounts.remove(account);
                    break;
                }
            }
        }
        int size = accounts.size();
        L.i(TAG, "size: %d, memberSize: %d", size, memberSize);
        // The 500 cap covers existing members plus picks. For example, 498 members plus 3 picks
        // makes 501, so a toast is shown and the screen stays open.
        if (size + memberSize > 500) {
            Toast.makeText(this, R.string.invite_meeting_full, 0).show();
            return;
        }

        boolean chatGroup = ChatHelper.isChatGroup(importantIMSession);
        // isGroup means several picks or a session that is a chat group. groupSession means an
        // existing group with more than two members or a chat-group session. singleToGroup means a
        // two-person conversation that must become a new group.
        boolean isGroup = size > 1 || chatGroup;
        boolean groupSession = memberSize > 2 || chatGroup;
        boolean singleToGroup = memberSize == 2;
        L.i(TAG, "isGroup: %b, existGroup: %b, singleToGroup: %b, groupSession: %b", isGroup, groupSession, singleToGroup, chatGroup);
        if (isGroup || isExistentGroup) {
            // For an existing group the picks go back to the caller as the "accounts" result, and
            // the caller adds them.
            if (groupSession) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("accounts", accounts);
                setResult(RESULT_OK, intent);

                finish();
                return;
            }

            // Builds user ids for the new group. When growing a two-person chat, the other
            // participant is appended, and the current user is skipped. For example, a chat with A
            // where B and C are picked gives [B, C, A].
            if (null != chatMessageInvite) {
                ArrayList<Long> list = new ArrayList<>();
                for (int i = 0; i < accounts.size(); i++) {
                    list.add(accounts.get(i).getUser_id());
                }

                if (singleToGroup) {
                    for (Long member : ChatManager.newInstance().getGroupMemberIds()) {
                        if (!ChatManager.newInstance().isMe(member)) {
                            list.add(member);
                        }
                    }
                }

                chatMessageInvite.checkChatGroup(list);
            }

        } else {
            // One pick with no existing conversation opens a single chat, and the picker closes
            // only if toSingleChat reports success.
            if (ChatManager.newInstance().toSingleChat(this, accounts)) {
                finish();
            }
        }


    }

    /**
     * When editing invitees, the picks are written straight into ScheduleManager's lists.
     * Otherwise they go back as result extras, with emails and remote meetings copied into new
     * ArrayLists for the extra. Both paths finish the activity.
     */
    private void toScheduleMeeting() {
        boolean editInvitee = ScheduleManager.newInstance().isEditInvitee();
        L.i(TAG, "editInvitee: %b", editInvitee);
        if (editInvitee) {
            ScheduleManager.newInstance().getAccounts().clear();
            ScheduleManager.newInstance().getContacts().clear();
            ScheduleManager.newInstance().getRemoteMeetings().clear();

            ScheduleManager.newInstance().getAccounts().addAll(InviteManager.newInstance().getCheckedAccounts());
            ScheduleManager.newInstance().getContacts().addAll(InviteManager.newInstance().getCheckedContacts());
            ScheduleManager.newInstance().getRemoteMeetings().addAll(InviteManager.newInstance().getRemoteMeetings());
        } else {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("accounts", InviteManager.newInstance().getCheckedAccounts());
            intent.putParcelableArrayListExtra("contacts", InviteManager.newInstance().getCheckedContacts());
            intent.putParcelableArrayListExtra("emails", new ArrayList<>(ScheduleManager.newInstance().getEmailEntities()));
            intent.putParcelableArrayListExtra("remoteMeetings", new ArrayList<>(InviteManager.newInstance().getRemoteMeetings()));
            setResult(RESULT_OK, intent);
        }

        finish();

    }

    /**
     * Counts picked accounts, contacts and schedule members that have no email, and takes a
     * display name from the first such entry, checking accounts, then contacts, then members. For
     * example, accounts A (with email) and B (without) plus contact C (without) give size 2 and
     * B's name. The prompt is shown and true returned only when the count is positive.
     */
    private boolean noConfigEmail() {
        List<UCMContactAccount> accounts = InviteManager.newInstance().getCheckedAccounts();
        List<UCMContactInfo> contacts = InviteManager.newInstance().getCheckedContacts();
        boolean toScheduleMeeting = false;
        int size = 0;
        String name = "";

        for (UCMContactAccount account : accounts) {
            if (TextUtils.isEmpty(account.getEmail())) {
                size += 1;
                if (size == 1) {
                    name = ContactHelper.fullName(this, account);
                    if (TextUtils.isEmpty(name)) {
                        name = account.getFullname();
                    }
                    if (TextUtils.isEmpty(name)) {
                        name = account.getExtension();
                    }
                }

            }
        }

        for (UCMContactInfo contact : contacts) {
            if (TextUtils.isEmpty(contact.getEmail())) {
                size += 1;
                if (size == 1) {
                    name = contact.getDisplayName();
                    if (TextUtils.isEmpty(name)) {
                        name = contact.getPhoneNumber();
                    }
                }
            }
        }

        List<MembersEntity> members = ScheduleManager.newInstance().getScheduleMembers();
        for (MembersEntity mem : members) {
            if (TextUtils.isEmpty(mem.getEmail())) {
                size += 1;
                if (size == 1) {
                    name = ContactHelper.fullName(this, mem.getFirst_name(), mem.getLast_name());
                    if (TextUtils.isEmpty(name)) {
                        name = mem.getMember_name();
                    }
                    if (TextUtils.isEmpty(name)) {
                        name = mem.getMember_extension();
                    }
                }
            }
        }

        if (size > 0) {
            toScheduleMeeting = true;
        }

        if (toScheduleMeeting) {
            showConfigEmailPopupWindow(name, size);
        }

        return toScheduleMeeting;
    }

    /**
     * goBack handles moves between tabs inside the screen. The activity itself closes only when
     * goBack returns false, which happens on TAB_INVITE or when the enterprise tab is the first
     * screen.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ");
        boolean onBackPress = goBack();
        if (onBackPress) {
            return;
        }

        if (InviteManager.newInstance().isNowInvite()) {
            toScheduleMeeting();
        }
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clearing the flag here means start calls work again once this screen is no longer
        // visible.
        isResume = false;
    }

    @Override
    protected void onDestroy() {
        // Resets the shared InviteManager so the next launch does not see this session's
        // selections, and unregisters the chat listener before destroying it.
        InviteManager.newInstance().setup();
        if (null != mUCMLoading) {
            mUCMLoading.cancel();
        }
        ChatManager.newInstance().unregisterChatMessageListener(chatMessageInvite);
        if (chatMessageInvite != null) {
            chatMessageInvite.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog also cancels the HTTP work, so no late callback acts on a
        // dismissed request.
        dialog.cancel();

        HttpManager.instance(this).cancel();
    }

    @Override
    public void onInviteSuccess() {
        if (mUCMLoading != null) {
            mUCMLoading.dismiss();
        }
        // The screen closes only after the success toast; onFailed keeps it open so the user can
        // retry.
        Toast.makeText(this, getString(R.string.invite_sent_toast), 1, true).show();
        finish();

    }

    /**
     * Synchronized with showFragment so a tab switch and its transaction are not interleaved.
     * TAB_INVITE_ENTERPRISE and TAB_INVITE_PHONE share one fragment and differ only in the setTab
     * value. List and chat tabs keep the count bar visible; review, remote and email tabs hide it.
     */
    public synchronized void switchFragment(int tab) {
        sCurrentTab = tab;
        switch (tab) {
            case TAB_INVITE:
                sListTab = tab;
                showFragment(inviteFragment, TAG_INVITE);
                setInviteLayoutVisible(true);
                break;

            case TAB_INVITE_ENTERPRISE:
                sListTab = tab;
                inviteParticipantFragment.setTab(11);
                showFragment(inviteParticipantFragment, TAG_PARTICIPANT);
                setInviteLayoutVisible(true);
                break;

            case TAB_INVITE_PHONE:
                sListTab = tab;
                inviteParticipantFragment.setTab(12);
                showFragment(inviteParticipantFragment, TAG_PARTICIPANT);
                setInviteLayoutVisible(true);
                break;

            case TAB_INVITE_SELECTED:
                showFragment(inviteSelectedFragment, TAG_SELECTED);
                setInviteLayoutVisible(false);

                break;

            case TAB_INVITE_PARTICIPANT:
                showFragment(inviteesFragment, TAG_INVITEES);
                setInviteLayoutVisible(false);
                break;


            case TAB_INVITE_REMOTE:
                showFragment(meetingFragment, TAG_MEETING);
                setInviteLayoutVisible(false);

                break;

            case TAB_INVITE_EMAIL:
                showFragment(emailFragment, TAG_EMAIL);
                setInviteLayoutVisible(false);
                break;

            case TAB_INVITE_CHAT_GROUP:
                showFragment(chatGroupListFragment, TAG_CHAT_GROUP);
                setInviteLayoutVisible(true);
                break;

            case TAB_INVITE_CHAT_GROUP_MEMBER:
                showFragment(chatGroupListMembersFragment, TAG_CHAT_GROUP_MEMBER);
                setInviteLayoutVisible(true);
                break;
        }
    }


    /**
     * The conversation is set before the switch, so the members fragment has it by the time it is
     * shown.
     */
    public void switchGroupMembers(long conversationId, String conversationName) {
        chatGroupListMembersFragment.setConversationId(conversationId, conversationName);
        switchFragment(TAB_INVITE_CHAT_GROUP_MEMBER);
    }

    /**
     * Returns true when Back was used for a move inside the screen. A members tab first lets its
     * fragment handle Back, then goes to the group list; the group list does the same, then goes
     * to TAB_INVITE. A detail tab opened from the enterprise or phone list goes back to that list.
     * For example, TAB_INVITE_PHONE, then the review tab, then Back returns to the phone list.
     */
    public boolean goBack() {
        if (sCurrentTab == TAB_INVITE) {
            return false;
        } else if (sCurrentTab == TAB_INVITE_CHAT_GROUP_MEMBER) {
            if (chatGroupListMembersFragment != null && chatGroupListMembersFragment.onBackPress()) {
                return true;
            }

            switchFragment(TAB_INVITE_CHAT_GROUP);
            return true;

        } else if (sCurrentTab == TAB_INVITE_CHAT_GROUP) {
            if (chatGroupListFragment != null && chatGroupListFragment.onBackPress()) {
                return true;
            }

            switchFragment(TAB_INVITE);
            return true;
        }

        // When the enterprise list is the opening screen, Back from it closes the activity instead
        // of going to TAB_INVITE.
        if (sCurrentTab == TAB_INVITE_ENTERPRISE) {
            if (isFirstParticipant()) {
                return false;
            }
        }

        if (sCurrentTab != sListTab && (sListTab == TAB_INVITE_ENTERPRISE || sListTab == TAB_INVITE_PHONE)) {
            switchFragment(sListTab);
            return true;
        }

        switchFragment(TAB_INVITE);
        return true;
    }

    /**
     * Uses plain startActivity, so no result comes back; this is the only overload that accepts
     * any Context.
     */
    public static void startInvite(Context context, int lineId) {
        if (isResume) {
            Log.i(TAG, "you'r in invite activity");
            return;
        }

        Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra("lineId", lineId);
        context.startActivity(intent);

        isResume = true;
    }

    /**
     * Preloads earlier selections and sets nowInvite, so Back returns the edited lists through
     * toScheduleMeeting.
     */
    public static void startInvite(Activity context, ArrayList<UCMContactAccount> accounts, ArrayList<UCMContactInfo> contacts, ArrayList<EmailEntity> emails) {
        if (isResume) {
            Log.i(TAG, "you'r in invite activity");
            return;
        }

        Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra("lineId", -1);
        intent.putExtra("accounts", accounts);
        intent.putExtra("contacts", contacts);
        intent.putExtra("emails", emails);
        intent.putExtra("nowInvite", true);

        context.startActivityForResult(intent, REQUEST_CODE);

        isResume = true;
    }

    public static void startInvite(Activity context, int lineId) {
        if (isResume) {
            Log.i(TAG, "you'r in invite activity");
            return;
        }

        Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra("lineId", lineId);
        context.startActivityForResult(intent, REQUEST_CODE);

        isResume = true;
    }

    /**
     * Starts a chat picker with no preset members.
     */
    public static void startChat(Activity context, boolean isEditChat) {
        startChat(context, isEditChat, false, new ArrayList<>());
    }

    public static void startChat(Activity context, boolean isEditChat, boolean newChat) {
        startChat(context, isEditChat, newChat, new ArrayList<>());
    }

    /**
     * Every chat launch sets isChat. The request code tells the caller whether members were added
     * to an existing chat or a new chat was chosen.
     */
    public static void startChat(Activity context, boolean isEditChat, boolean newChat, ArrayList<UCMContactAccount> groupMembers) {
        if (isResume) {
            Log.i(TAG, "you'r in invite activity");
            return;
        }

        Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra("newChat", newChat);
        intent.putExtra("isChat", true);
        intent.putExtra("isEditChat", isEditChat);
        intent.putExtra("groupMembers", groupMembers);
        context.startActivityForResult(intent, isEditChat ? REQUEST_IM_ADD_CODE : REQUEST_IM_CODE);

        isResume = true;
    }

    /**
     * The listener runs on every global layout of the window, including when the keyboard opens or
     * closes.
     */
    private void registerSoftInputReviseLayout() {
        decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            InviteActivity.this.resizeSoftInputLayoutV2();

        });
    }

    /**
     * Returns true only when both contact permissions are granted; the first denied one stops the
     * loop with false.
     */
    private boolean checkPermission() {
        boolean checkHaveReadPermission = false;
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_CONTACTS);
        permissions.add(Manifest.permission.WRITE_CONTACTS);
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this,permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                checkHaveReadPermission = false;
                break;
            }
            checkHaveReadPermission = true;
        }

        return checkHaveReadPermission;
    }

    /**
     * For chat, true only when there are no favourite accounts. Otherwise it needs missing contact
     * permission, no favourites and no audio mode, and it is always false for schedule invites. It
     * decides both the opening tab and whether Back from the enterprise tab leaves the screen.
     */
    private boolean isFirstParticipant() {
        int size = ContactCache.newCache().getFavoriteAccounts().size();
        boolean favoritesAccounts = size > 0;
        boolean result;
        if (InviteManager.newInstance().isChat()) {
            result = !favoritesAccounts;

        } else {
            boolean readPermission = checkPermission();
            boolean scheduleInvite = InviteManager.newInstance().isScheduleInvite();
            boolean isAudio = InviteManager.newInstance().isAudio();

            result = !readPermission;
            result = result && !favoritesAccounts;
            result = result && !isAudio;

            if (scheduleInvite) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public void onPrepare(boolean isInviteMeeting) {
        // Shows the loading dialog only when it exists and is not already showing, so repeated
        // prepare calls do not show it twice.
        if (!(mUCMLoading == null || mUCMLoading.isShowing())) {
            mUCMLoading.show();
        }
    }

    @Override
    public void onFailed(int code, String describe) {
        if (mUCMLoading != null) {
            mUCMLoading.dismiss();
        }

        // The code is turned into a message by ErrorCode, and the screen stays open.
        Toast.makeText(this, ErrorCode.getError(this, code), 0).show();
    }

    private PopupWindow mPopupWindow;

    /**
     * The prompt shows the name and count of people without an email. Cancel continues to
     * toScheduleMeeting as is; OK opens the review tab so the picks can be changed. Each call
     * builds a new window over the content with a translucent dark background.
     */
    private void showConfigEmailPopupWindow(String name, int size) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_host_email, null, false);
        TextView edt_email = view.findViewById(R.id.edt_email);
        String patten = getString(R.string.schedule_not_configure_email);
        edt_email.setText(String.format(patten, name, size));
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            if (mPopupWindow != null)
                mPopupWindow.dismiss();
            toScheduleMeeting();
        });
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            if (mPopupWindow != null)
                mPopupWindow.dismiss();

            int tab = InviteManager.newInstance().isScheduleInvite() ? TAB_INVITE_PARTICIPANT : TAB_INVITE_SELECTED;
            switchFragment(tab);
        });
        mPopupWindow = new PopupWindow(this);
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        Common.fitPopupWindowOverStatusBar(mPopupWindow, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0x33, 0x00, 0x00, 0x00)));
        Log.i(TAG, "showPopupWindow: ");

        if (!mPopupWindow.isShowing()) {
            // Bring up the pop-up window.
            mPopupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Pads the content view by the keyboard's height. For example, a content height of 2000 and a
     * visible frame bottom of 1200 give 800 of bottom padding. Padding is set only when it
     * changes, because setPadding causes another layout pass that calls this method again.
     */
    private void resizeSoftInputLayoutV2() {
        InviteManager.newInstance().iaAllScreenDevice(this);
        decorView.getWindowVisibleDisplayFrame(outRect);
        View view = findViewById(android.R.id.content);
        int mHeight = view.getHeight();
        int keyboardHeight = mHeight - outRect.bottom;
        Common.getStatusHeight(this);

        if (keyboardHeight != 0) {
            if (view.getPaddingBottom() != keyboardHeight) {
                view.setPadding(0, 0, 0, keyboardHeight);
            }

        } else {
            if (view.getPaddingBottom() != 0) {
                view.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closing here also ends the picker when that screen reports success.
        L.i(TAG, "requestCode: %d, resultCode: %d", requestCode, resultCode);
        // 9001: group info screen
        if (requestCode == 9001 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
