/*
 * Keeps the selection state of an invite picker: accounts, contact infos, call lines, departments,
 * group sessions, emails and remote meetings chosen for a chat, schedule or meeting invite. init
 * reads an InviteData extra and the InviteCache, sets the mode flags and seeds the selections, and
 * the change methods toggle entries and mirror each one as an InviteBean in mInviteBeans. After
 * most changes filterDeduplicateAccount rebuilds the selected id, account, session, department,
 * email and contact lists from mInviteBeans, expanding sessions and departments into member
 * accounts and dropping disabled, excluded or in-meeting ones. Listeners hear of changes through a
 * Handler message. init must run before any change method, because they post to the handler it
 * creates, and destroy undoes the chat listener registration made in init.
 */
package com.cynonex.wave.ucm.ui.invite.component;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.bean.xml.ConferenceDescription;
import com.cynonex.wave.ucm.bean.xml.ConferenceInfo;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.bean.InMeetingItem;
import com.cynonex.wave.ucm.ui.invite.bean.InviteData;
import com.cynonex.wave.ucm.ui.invite.bean.InviteItem;
import com.cynonex.wave.ucm.ui.invite.bean.InviteMode;
import com.cynonex.wave.ucm.ui.invite.component.bean.InviteBean;
import com.cynonex.wave.ucm.ui.invite.component.bean.LineInviteInfo;
import com.cynonex.wave.ucm.ui.schedule.entity.EmailEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.RemoteMeeting;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.garnelio.common.ThreadManager;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractInviteComponent {
    public static final String TAG = "AbstractInviteComponent";

    /**
     * Selected accounts as last rebuilt by filterDeduplicateAccount, including members pulled in
     * from selected sessions and departments.
     */
    ArrayList<UCMContactAccount> mSelectedAccounts = new ArrayList<>();

    /**
     * Selected call lines. filterDeduplicateAccount does not rebuild this list; only the
     * changeSelectedContact branches add to it or remove from it.
     */
    final ArrayList<LineInviteInfo> mSelectedLines = new ArrayList<>();

    /**
     * Accounts that cannot be selected. In chat modes isGroupMembers compares accounts against
     * this list by equals.
     */
    ArrayList<UCMContactAccount> mDisableSelectAccounts = new ArrayList<>();

    ArrayList<UCMContactInfo> mSelectedContacts = new ArrayList<>();

    ArrayList<EmailEntity> mSelectedEmails = new ArrayList<>();

    ArrayList<RemoteMeeting> mSelectedMeetings = new ArrayList<>();

    ArrayList<Long> mSelectedDepartments = new ArrayList<>();

    ArrayList<Long> mSelectedSessions = new ArrayList<>();

    /**
     * One shared key space for accounts (uniqueKey), contact infos (uniqueContactId) and lines
     * (getUniqueId). isChecked and hasSelected read it.
     */
    ArrayList<String> mSelectedIds = new ArrayList<>();

    /**
     * Keys from ContactHelper.uniqueKey of disabled accounts; addAccount and isDisableSelect skip
     * any key found here.
     */
    ArrayList<String> mDisableSelectIds = new ArrayList<>();

    /**
     * Compared against department ids in their string form by isDisableSelect. Nothing in this
     * class adds to it.
     */
    ArrayList<String> mDisableSelectDepartment = new ArrayList<>();

    /**
     * Ordered source of truth for the selection, newest first, because new beans are inserted at
     * index 0. filterDeduplicateAccount derives the mSelected* lists from it.
     */
    ArrayList<InviteBean> mInviteBeans = new ArrayList<>();

    /**
     * Filled from InviteCache in init and handed out live by getEditEmailMap, so callers share
     * this instance.
     */
    Map<String, String> mEditEmailMap = new ConcurrentHashMap<>();

    ArrayList<OnInviteContactChangedListener> mListeners = new ArrayList<>();

    /**
     * One of the int mode values read from InviteData. Modes 0, 1, 6 and 7 count as chat, 2 as
     * chat conference, 3 as schedule, 4 as invite-now, 8 as host choice, 9 as call-line invite,
     * and 10 or 11 make isVpk true.
     */
    protected int mode;

    protected boolean isAudio;

    protected boolean fromChatSchedule;

    protected boolean isSchedule;

    protected boolean isNowInvite;
    protected boolean isChat;

    protected boolean isChatConf;
    protected boolean isCreateConfSession;

    protected boolean isChatGroup;

    protected boolean isGroupOwner;

    protected boolean isFinishSelf;
    protected boolean isMultiChoice;
    private boolean isChoiceHost;

    /**
     * Call line index of the current meeting. -1 means no line, and inMeeting() then returns
     * false.
     */
    protected int sCurrentLineId = -1;
    protected boolean isShowCallLine;

    protected long sessionId;
    protected boolean isForward;
    /**
     * Local device id from IMContactCache. It is passed to getDialExtension when matching accounts
     * against in-meeting numbers.
     */
    protected long deviceId;
    /**
     * Created in init. Every message it receives leads to notifyDataChanged on the thread whose
     * Looper it was bound to.
     */
    private MemberHandler mHandler;
    protected boolean isNotBeginMeeting;
    /**
     * Upper limit from InviteData that maxSelectCount returns only when isVpk is true.
     */
    protected int maxCount;

    /**
     * Parties already on the current line, filled by initInMeeting. inMeeting(Object) and the
     * containsInMeeting overloads search it.
     */
    private final ArrayList<InMeetingItem> mInMeetingAccounts = new ArrayList<>();
    /**
     * Registered with ChatManager in init. When members of a selected group session change, the
     * new members are merged into the selection.
     */
    protected AbstractChatMessageListenerImpl mListenerImpl = new AbstractChatMessageListenerImpl() {
        @Override
        public void onGroupMembersChanged(int groupMsgChangeType, long sessionId) {
            super.onGroupMembersChanged(groupMsgChangeType, sessionId);
            L.i(TAG, "sessionId: %d", sessionId);
            // Sessions the user has not selected are ignored, so membership changes elsewhere do
            // not touch the selection.
            if (mSelectedSessions.contains(sessionId)) {
                filterDeduplicateForSession(sessionId);
            }
        }
    };

    public interface OnInviteContactChangedListener {
        void onInviteContactChanged();
    }

    /**
     * Sets every mode flag from the InviteData extra and seeds the selection from InviteCache.
     * Schedule and invite-now modes replay the cached InviteBeans; every other mode replays cached
     * accounts, contacts and emails through the toggle methods. Disabled accounts are then
     * registered. A null intent leaves all flags false and the selection empty, but still creates
     * the handler and registers the chat listener.
     */
    public void init(Intent intent) {
        deviceId = IMContactCache.instance().getLocalDeviceId();
        // Must come before any update call below, since updateInviteBean and
        // updateSelectedInviteBean post to mHandler.
        mHandler = new MemberHandler(this);
        ArrayList<UCMContactAccount> disAccounts;
        if (intent != null) {
            InviteData data = intent.getParcelableExtra("data");
            sCurrentLineId = data.meetingLineIndex;
            sessionId = data.sessionId;
            mode = data.mode;
            // Example: mode 6 makes both isChat and isCreateConfSession true, and isMultiChoice
            // stays true because only mode 8 turns it off.
            isChat = 1 == mode || 0 == mode
                    || 6 == mode || 7 == mode;
            isMultiChoice = 8 != mode;
            isChoiceHost = 8 == mode;
            isChatGroup = data.isGroupChat;
            isGroupOwner = data.isGroupOwner;
            isFinishSelf = data.isFinishSelf;
            isNotBeginMeeting = data.isNotBeginMeeting;
            fromChatSchedule = data.isFromChatSchedule();
            isSchedule = 3 == data.mode;
            isNowInvite = 4 == data.mode;
            isChatConf = 2 == data.mode;
            isCreateConfSession = 6 == data.mode;
            isShowCallLine = 9 == data.mode;
            maxCount = data.maxCount;
            disAccounts = data.disAccounts;
            mEditEmailMap.clear();
            // Copies the cached map instead of keeping the cache's instance, so later edits here
            // do not write back into InviteCache.
            mEditEmailMap.putAll(InviteCache.newCache().getEditEmailMap());
            // Copy of the cached list, so replaying the beans cannot change the cache while it is
            // being iterated.
            ArrayList<InviteBean> inviteBeans = new ArrayList<>(InviteCache.newCache().getInviteBeans());
            L.d(TAG, "init EditEmailMap: %d", mEditEmailMap.size());

            L.d(TAG,
                    "isChat: %b, isSchedule: %b,isNowInvite: %b, sCurrentLineId: %d, isChatConf: %b",
                    isChat, isSchedule, isNowInvite, sCurrentLineId, isChatConf);
            L.d(TAG, "inviteBeans size: %d", inviteBeans.size());

            // Invite-now (mode 4): only when no disabled accounts are passed is the local account
            // disabled. Mode 4 is not a chat mode, so disabled accounts passed in are not
            // registered by the chat branch below.
            if (isNowInvite) {
                if (disAccounts == null) {
                    disAccounts = new ArrayList<>();
                    disAccounts.add(ContactCache.newCache().getMeAccount());
                    updateDisableAccounts(disAccounts);
                }
                updateSelectedInviteBean(inviteBeans);
            } else {
                if (isSchedule) {
                    updateSelectedInviteBean(inviteBeans);
                } else {
                    updateSelected();
                }
            }
            if (isChat && disAccounts != null) {
                updateDisableAccounts(disAccounts);
            }
            // Chat conference (mode 2): the local account is always added to the passed list,
            // which may be the list from InviteData, and the whole list is then disabled.
            if (isChatConf) {
                if (disAccounts == null) {
                    disAccounts = new ArrayList<>();
                }
                disAccounts.add(ContactCache.newCache().getMeAccount());
                updateDisableAccounts(disAccounts);
            }
            L.d(TAG, "disable accounts size: %d", disAccounts == null ? 0 : disAccounts.size());
        }
        // Runs after the selection was seeded, so mInMeetingAccounts is still empty while the
        // seeding code above runs.
        if (sCurrentLineId > -1) initInMeeting(sCurrentLineId);
        if (fromChatSchedule) {
            // Chat-originated schedules use the local account as host; addAccount and isDisable
            // later exclude it through ScheduleManager.isHostAccount.
            ScheduleParameter.newInstance().setHostAccount(ContactCache.newCache().getMeAccount());
        }
        ChatManager.newInstance().registerChatMessageListener(mListenerImpl);
    }

    /**
     * Each cached bean goes through updateInviteBean, which toggles it. A bean already in
     * mInviteBeans would therefore be removed, not kept. The extra empty message notifies
     * listeners once more after the loop.
     */
    protected void updateSelectedInviteBean(List<InviteBean> inviteBeans) {
        for (InviteBean bean : inviteBeans) {
            updateInviteBean(bean);
        }
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Returns the raw mode set in init, or 0 if init found no intent.
     */
    @InviteMode
    public int getMode() {
        return mode;
    }

    /**
     * Each cached account and contact is toggled with isOnlyChange true, so a duplicate in the
     * cache lists selects and then deselects the same item. addEmails replaces all email beans
     * with the cached emails.
     */
    protected void updateSelected() {
        ArrayList<UCMContactAccount> accountList = new ArrayList<>(InviteCache.newCache().getAccounts());
        for (UCMContactAccount account : accountList) {
            changeSelectedContact(account);
        }
        ArrayList<UCMContactInfo> contacts = new ArrayList<>(InviteCache.newCache().getContacts());
        for (UCMContactInfo contact : contacts) {
            changeSelectedContact(contact);
        }
        ArrayList<EmailEntity> emails = new ArrayList<>(InviteCache.newCache().getEmails());
        addEmails(emails);
        L.d(TAG, "update completely ");
    }

    /**
     * Disabled entries only accumulate; a duplicate account adds a second key to
     * mDisableSelectIds.
     */
    protected void updateDisableAccounts(ArrayList<UCMContactAccount> disAccounts) {
        L.d(TAG, "update disable accounts");
        for (UCMContactAccount disAccount : disAccounts) {
            changeDisableSelectContact(disAccount);
        }
    }

    /**
     * Duplicate registrations are ignored, so a listener is called once per change.
     */
    public void registerInviteContactChangedListener(OnInviteContactChangedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterInviteContactChangedListener(OnInviteContactChangedListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Toggle form: a selected department is deselected and an unselected one is selected, and its
     * bean is toggled too.
     */
    public void changeSelectedDepartment(long department) {
        changeSelectedDepartment(department, true, false);
    }

    /**
     * With isOnlyChange false, the department list is set explicitly and no InviteBean changes, so
     * the next filterDeduplicateAccount rebuilds mSelectedDepartments from the beans and drops
     * this change. remove(department) boxes the long to a Long and removes by value, not by index.
     */
    public void changeSelectedDepartment(long department, boolean isOnlyChange, boolean isSelect) {
        if (isOnlyChange) {
            if (mSelectedDepartments.contains(department)) {
                mSelectedDepartments.remove(department);
            } else {
                mSelectedDepartments.add(department);
            }
        } else {
            if (isSelect) {
                if (!mSelectedDepartments.contains(department)) {
                    mSelectedDepartments.add(department);
                }
            } else {
                mSelectedDepartments.remove(department);
            }
        }

        if (isOnlyChange) {
            // The department object is looked up so that the InviteBean wraps it.
            // filterDeduplicateAccount later calls getId on it to expand its child accounts.
            UCMContactDepartment ucmDepartment = ContactCache.newCache().getDepartment(department);
            updateInviteBean(new InviteBean(5, ucmDepartment));
        }
    }

    /**
     * Toggle form of changeSelectedSession; see the three-argument overload.
     */
    public void changeSelectedSession(long sessionId) {
        changeSelectedSession(sessionId, true, false);
    }

    /**
     * Static, so filterDeduplicateForSession calls from every instance are serialized against each
     * other.
     */
    private final static Object mSessionLock = new Object();

    /**
     * Same shape as changeSelectedDepartment: only the toggle form updates mInviteBeans, and
     * remove(sessionId) removes a boxed Long by value.
     */
    public void changeSelectedSession(long sessionId, boolean isOnlyChange, boolean isSelect) {
        if (isOnlyChange) {
            if (mSelectedSessions.contains(sessionId)) {
                mSelectedSessions.remove(sessionId);
            } else {
                mSelectedSessions.add(sessionId);
            }
        } else {
            if (isSelect) {
                if (!mSelectedSessions.contains(sessionId)) {
                    mSelectedSessions.add(sessionId);
                }
            } else {
                mSelectedSessions.remove(sessionId);
            }
        }

        if (isOnlyChange) {
            IMSession session = SessionCache.newCache().getSession(sessionId);
            updateInviteBean(new InviteBean(4, session));
        }
    }

    /**
     * Adds the session's current group members to the selection directly, without touching
     * mInviteBeans. Keys already in mSelectedIds are skipped, so an account picked earlier is not
     * added twice. Listeners are called directly here, not through mHandler.
     */
    private void filterDeduplicateForSession(long sessionId) {
        synchronized (mSessionLock) {
            ArrayList<UCMContactAccount> accountList = SessionCache.newCache().getGroupMembersAccountList(sessionId);
            if (accountList != null) {
                for (UCMContactAccount account : accountList) {
                    String id = ContactHelper.uniqueKey(account);
                    if (!mSelectedIds.contains(id)) {
                        mSelectedIds.add(id);
                        mSelectedAccounts.add(account);
                    }
                }
            }
            for (OnInviteContactChangedListener listener : mListeners) {
                listener.onInviteContactChanged();
            }
        }
    }

    /**
     * Only accounts can be disabled through this method; any other type is ignored. The key and
     * the account are appended even if already present.
     */
    public void changeDisableSelectContact(Object obj) {
        if (obj instanceof UCMContactAccount) {
            mDisableSelectIds.add(ContactHelper.uniqueKey((UCMContactAccount) obj));
            mDisableSelectAccounts.add((UCMContactAccount) obj);
        }

    }

    /**
     * Toggle form of changeSelectedContact; see the three-argument overload.
     */
    public void changeSelectedContact(Object obj) {
        changeSelectedContact(obj, true, false);
    }

    /**
     * Handles three kinds of object. For an account, or a contact in mode 9, a selected line with
     * the same identity is deselected instead, and the account or contact itself is left alone.
     * For a line, a selected account or contact behind it is deselected instead of the line.
     * Otherwise the item is toggled (isOnlyChange) or set to isSelect, and a disabled item is
     * never added by an explicit select. Only the toggle form updates the InviteBean, which then
     * triggers deduplication.
     */
    public void changeSelectedContact(Object obj, boolean isOnlyChange, boolean isSelect) {

        if (obj instanceof UCMContactAccount) {
            UCMContactAccount account = (UCMContactAccount) obj;
            String key = ContactHelper.uniqueKey(account);
            L.d_debug(TAG, "mSelectedAccounts size: %d", mSelectedAccounts.size());
            boolean isSelectLine = false;
            for (LineInviteInfo info : mSelectedLines) {
                // Removing from mSelectedLines inside the for-each is followed by break, so the
                // iterator is never advanced again after the change.
                if (info.getAccount() != null && TextUtils.equals(ContactHelper.uniqueKey(info.getAccount()), key)) {
                    mSelectedLines.remove(info);
                    mSelectedIds.remove(info.getUniqueId());
                    isSelectLine = true;

                    updateInviteBean(new InviteBean(info));
                    break;
                }
            }

            if (!isSelectLine) {
                if (isOnlyChange) {
                    if (mSelectedIds.contains(key)) {
                        mSelectedIds.remove(key);
                        mSelectedAccounts.remove(account);
                    } else {
                        // The key is recorded even for an external account in chat mode, which
                        // keeps it checked in isChecked while leaving it out of mSelectedAccounts.
                        mSelectedIds.add(key);
                        if (isChat) {
                            if (!ContactHelper.isExternal(account)) {
                                mSelectedAccounts.add(account);
                            }
                        } else {
                            // Outside chat, new accounts go to the front, so the list shows the
                            // most recent selection first.
                            mSelectedAccounts.add(0, account);
                        }
                    }
                } else {
                    if (isSelect) {
                        if (!mSelectedIds.contains(key) && !isDisable(account)) {
                            mSelectedIds.add(key);
                            if (isChat) {
                                if (!ContactHelper.isExternal(account)) {
                                    mSelectedAccounts.add(account);
                                }
                            } else {
                                mSelectedAccounts.add(0, account);
                            }
                        }
                    } else {
                        mSelectedIds.remove(key);
                        mSelectedAccounts.remove(account);
                    }
                }
            }

            // The bean is toggled only when the account itself changed. If a line was deselected,
            // its own bean was already toggled in the loop above.
            if (isOnlyChange && !isSelectLine) {
                updateInviteBean(new InviteBean(0, account));
            }
            L.d_debug(TAG, "mSelectedAccounts size: %d", mSelectedAccounts.size());
        } else if (obj instanceof UCMContactInfo) {
            UCMContactInfo contact = (UCMContactInfo) obj;
            String key = ContactHelper.uniqueContactId(contact);
            boolean isSelectLine = false;

            // Contacts are matched against selected lines only in mode 9, the call-line invite
            // mode.
            if (mode == 9) {
                for (LineInviteInfo info : mSelectedLines) {
                    UCMContactInfo contactInfo = info.getContact();
                    if (contactInfo != null
                            && TextUtils.equals(ContactHelper.uniqueContactId(contactInfo), key)) {
                        mSelectedLines.remove(info);
                        mSelectedIds.remove(info.getUniqueId());
                        isSelectLine = true;

                        updateInviteBean(new InviteBean(info));
                        break;
                    }
                }
            }

            if (!isSelectLine) {
                if (isOnlyChange) {
                    if (mSelectedIds.contains(key)) {
                        mSelectedIds.remove(key);
                        mSelectedContacts.remove(contact);
                    } else {
                        mSelectedIds.add(key);
                        mSelectedContacts.add(contact);
                    }
                } else {
                    if (isSelect) {
                        if (!mSelectedIds.contains(key) && !isDisable(contact)) {
                            mSelectedIds.add(key);
                            mSelectedContacts.add(contact);
                        }
                    } else {
                        mSelectedIds.remove(key);
                        mSelectedContacts.remove(contact);
                    }
                }
            }

            if (isOnlyChange && !isSelectLine) {
                updateInviteBean(new InviteBean(1, contact));
            }
        } else if (obj instanceof LineInviteInfo) {
            LineInviteInfo info = (LineInviteInfo) obj;
            String uniqueId = info.getUniqueId();
            boolean isSelectLine = false;
            UCMContactAccount account = info.getAccount();
            if (account != null) {
                String key = ContactHelper.uniqueKey(account);
                // remove returns true only when the key was selected, which marks the line action
                // as used up.
                isSelectLine = mSelectedIds.remove(key);
                mSelectedAccounts.remove(account);
                if (isSelectLine) updateInviteBean(new InviteBean(0, account));
            }
            // When a line has both an account and a contact, this result replaces the one from the
            // account check above.
            UCMContactInfo contact = info.getContact();
            if (contact != null) {
                String key = ContactHelper.uniqueContactId(contact);
                isSelectLine = mSelectedIds.remove(key);
                mSelectedContacts.remove(contact);
                if (isSelectLine) updateInviteBean(new InviteBean(1, contact));
            }
            if (!isSelectLine) {
                if (isOnlyChange) {
                    if (mSelectedIds.contains(uniqueId)) {
                        mSelectedIds.remove(uniqueId);
                        mSelectedLines.remove(info);
                    } else {
                        mSelectedIds.add(uniqueId);
                        mSelectedLines.add(info);
                    }
                } else {
                    if (isSelect) {
                        // isDisable has no LineInviteInfo branch, so an explicit select of a line
                        // is blocked only by an existing key.
                        if (!mSelectedIds.contains(uniqueId) && !isDisable(info)) {
                            mSelectedIds.add(uniqueId);
                            mSelectedLines.add(info);
                        }
                    } else {
                        mSelectedIds.remove(uniqueId);
                        mSelectedLines.remove(info);
                    }
                }
            }
            if (isOnlyChange && !isSelectLine) {
                updateInviteBean(new InviteBean(info));
            }
        }
    }

    /**
     * Meetings are not deduplicated: calling this twice with one meeting adds it twice to
     * mSelectedMeetings. filterDeduplicateAccount ignores type 3 beans, so this list is maintained
     * only here and in removeRemoteMeeting.
     */
    public void addRemoteMeeting(RemoteMeeting meeting) {
        mSelectedMeetings.add(meeting);
        updateInviteBean(new InviteBean(3, meeting));
    }

    /**
     * Clears every selected meeting but removes only the first type 3 bean. It neither notifies
     * listeners nor deduplicates.
     */
    public void removeRemoteMeeting() {
        mSelectedMeetings.clear();
        for (int i = 0; i < mInviteBeans.size(); i++) {
            InviteBean temp = mInviteBeans.get(i);
            if (temp.getType() == 3) {
                mInviteBeans.remove(i);
                break;
            }
        }
    }

    /**
     * Replaces the whole email selection. Every type 2 bean is removed, and entries with an empty
     * address are removed from the caller's list in place. Each remaining email is then inserted
     * through updateInviteBean, so they end up in reverse order at the front of mInviteBeans.
     * Example: emails [e1, empty, e2] become [e1, e2], and mInviteBeans then starts with e2, e1.
     */
    public void addEmails(List<EmailEntity> emails) {
        for (int i = 0; i < mInviteBeans.size(); i++) {
            InviteBean temp = mInviteBeans.get(i);
            if (temp.getType() == 2) {
                mInviteBeans.remove(i);
                // Steps back after removal, so the element shifted into index i is not skipped.
                i--;
            }
        }
        mSelectedEmails.clear();
        for (int i = 0; i < emails.size(); i++) {
            if (TextUtils.isEmpty(emails.get(i).getEmail())) {
                emails.remove(i);
                i--;
            }
        }
        // With no emails left, updateInviteBean is never called, so listeners are notified here
        // directly.
        if (emails.size() == 0) {
            L.d(TAG, "invite emails size is 0 ");
            notifyDataChanged();
            return;
        }
        for (EmailEntity email : emails) {
            if (!TextUtils.isEmpty(email.getEmail())) {
                mSelectedEmails.add(email);
                updateInviteBean(new InviteBean(2, email));
            }
        }
    }

    /**
     * Toggles both the email list and its bean. Unless isForward is set, the following
     * deduplication rebuilds mSelectedEmails from the beans anyway.
     */
    private void changeSelectedEmail(EmailEntity email) {
        if (mSelectedEmails.contains(email)) {
            mSelectedEmails.remove(email);
        } else {
            mSelectedEmails.add(email);
        }
        updateInviteBean(new InviteBean(2, email));
    }

    /**
     * Accounts and contacts are checked by key in mSelectedIds, departments and sessions by id.
     * Lines and any other type return false.
     */
    public boolean isChecked(Object object) {
        boolean checked = false;
        if (object instanceof UCMContactAccount) {
            String key = ContactHelper.uniqueKey((UCMContactAccount) object);
            checked = mSelectedIds.contains(key);
        } else if (object instanceof UCMContactInfo) {
            String key = ContactHelper.uniqueContactId((UCMContactInfo) object);
            checked = mSelectedIds.contains(key);
        } else if (object instanceof UCMContactDepartment) {
            checked = mSelectedDepartments.contains(((UCMContactDepartment) object).getId());
        } else if (object instanceof IMSession) {
            checked = mSelectedSessions.contains(((IMSession) object).getSessionId());
        }

        return checked;
    }

    /**
     * The bean is toggled: present means removed, absent means inserted at the front. Example: [A]
     * plus B gives [B, A], and A again gives [B]. With isForward set, the selection lists are not
     * rebuilt and keep what the calling change method wrote. Listeners are notified through
     * mHandler in either case.
     */
    private void updateInviteBean(InviteBean inviteBean) {
        if (mInviteBeans.contains(inviteBean)) {
            mInviteBeans.remove(inviteBean);
        } else {
            if (mInviteBeans.size() == 0) {
                mInviteBeans.add(inviteBean);
            } else {
                mInviteBeans.add(0, inviteBean);
            }
        }
        if (!isForward)
            filterDeduplicateAccount();
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Static, so updateMultiInviteBean batches from all instances build their beans one at a time.
     */
    private final static Object mLock = new Object();

    /**
     * Builds the beans on a worker thread, then changes mInviteBeans on the mHandler thread, where
     * the single-item methods run. Selecting skips disabled items. Deselecting removes without
     * checking.
     */
    public <T> void updateMultiInviteBean(List<T> objList, boolean isSelect) {
        ThreadManager.execute(() -> {
            synchronized (mLock) {
                long start = System.currentTimeMillis();
                ArrayList<InviteBean> beans = new ArrayList<>();
                for (T t : objList) {
                    InviteBean bean = null;
                    if (t instanceof UCMContactAccount) {
                        if (isChat) {
                            if (!ContactHelper.isExternal((UCMContactAccount) t)) {
                                bean = new InviteBean(0, (UCMContactAccount) t);
                            }
                        } else {
                            bean = new InviteBean(0, (UCMContactAccount) t);
                        }
                    } else if (t instanceof UCMContactInfo) {
                        bean = new InviteBean(1, (UCMContactInfo) t);
                    } else if (t instanceof UCMContactDepartment) {
                        bean = new InviteBean(5, (UCMContactDepartment) t);
                    } else if (t instanceof IMSession) {
                        bean = new InviteBean(4, (IMSession) t);
                    }

                    // When deselecting, disabled items are kept in the batch, so a disabled bean
                    // already present can still be removed.
                    if (bean != null && (!isSelect || !isDisable(t))) {
                        beans.add(bean);
                    }
                }
                mHandler.post(() -> {
                    for (InviteBean bean : beans) {
                        if (isSelect) {
                            if (!mInviteBeans.contains(bean)) {
                                // Example: selecting [acc1 (disabled), acc2] builds only acc2's
                                // bean and inserts it at the front if absent. Existing beans are
                                // never toggled off by a select batch.
                                mInviteBeans.add(0, bean);
                            }
                        } else {
                            mInviteBeans.remove(bean);
                        }
                    }
                    L.d(TAG, "updateMultiInviteBean size: %d, cost time: %d ms", mInviteBeans.size(),
                            System.currentTimeMillis() - start);
                    // Unlike updateInviteBean, this always rebuilds the selection, even when
                    // isForward is set.
                    filterDeduplicateAccount();
                    mHandler.sendEmptyMessage(0);
                });
            }
        });
    }

    /**
     * Returns true when every convertible item already has a bean or is disabled. An empty list,
     * external accounts in chat mode and unsupported types all count as selected. Example: [acc1
     * selected, dept2 with a disabled id string] gives true.
     */
    public <T> boolean isSelectAll(List<T> objList) {
        for (T t : objList) {
            InviteBean bean = null;
            if (t instanceof UCMContactAccount) {
                if (isChat) {
                    if (!ContactHelper.isExternal((UCMContactAccount) t)) {
                        bean = new InviteBean(0, (UCMContactAccount) t);
                    }
                } else {
                    bean = new InviteBean(0, (UCMContactAccount) t);
                }
            } else if (t instanceof UCMContactInfo) {
                bean = new InviteBean(1, (UCMContactInfo) t);
            } else if (t instanceof UCMContactDepartment) {
                bean = new InviteBean(5, (UCMContactDepartment) t);
            } else if (t instanceof IMSession) {
                bean = new InviteBean(4, (IMSession) t);
            }

            if (bean != null && !mInviteBeans.contains(bean) && !isDisableSelect(bean)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the stored disable keys instead of isDisable, so mode rules such as the schedule host
     * check do not apply. Sessions, emails, meetings and lines are never disabled here.
     */
    private boolean isDisableSelect(InviteBean inviteBean) {
        if (inviteBean.getType() == 0) {
            return mDisableSelectIds.contains(ContactHelper.uniqueKey(inviteBean.getAccount()));
        } else if (inviteBean.getType() == 1) {
            return mDisableSelectIds.contains(ContactHelper.uniqueContactId(inviteBean.getContact()));
        } else if (inviteBean.getType() == 5) {
            return mDisableSelectDepartment.contains(inviteBean.getDepartment().getId().toString());
        } else {
            return false;
        }
    }

    /**
     * Runs on the caller's thread. MemberHandler is the path that moves the call onto the
     * handler's thread.
     */
    public void notifyDataChanged() {
        for (OnInviteContactChangedListener listener : mListeners) {
            listener.onInviteContactChanged();
        }
    }

    /**
     * Rebuilds mSelectedAccounts, mSelectedIds, mSelectedSessions, mSelectedDepartments,
     * mSelectedEmails and mSelectedContacts from mInviteBeans in bean order. The ids list is
     * shared across beans, so an account picked alone and again through a department or session is
     * kept once, by whichever bean comes first. Disabled keys and mode-excluded accounts are
     * dropped. mSelectedLines and mSelectedMeetings are not rewritten, but line ids go back into
     * mSelectedIds.
     */
    protected synchronized void filterDeduplicateAccount() {
        ArrayList<UCMContactAccount> accounts = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<Long> sessions = new ArrayList<>();
        ArrayList<Long> departments = new ArrayList<>();
        ArrayList<EmailEntity> emails = new ArrayList<>();
        ArrayList<UCMContactInfo> contacts = new ArrayList<>();
        ArrayList<LineInviteInfo> lines = new ArrayList<>();

        // Copy of the disabled keys, so disabled entries stay fixed while this rebuild runs.
        ArrayList<String> disableSelectIds = new ArrayList<>(mDisableSelectIds);

        long startTime = System.currentTimeMillis();

        // Works on a copy of mInviteBeans.
        ArrayList<InviteBean> inviteBeans = new ArrayList<>(mInviteBeans);
        for (InviteBean inviteBean : inviteBeans) {
            int type = inviteBean.getType();
            if (type == 0) {
                addAccount(inviteBean.getAccount(), ids, disableSelectIds, accounts);
            } else if (type == 1) {
                // Contacts already in the meeting are dropped. Contacts are not checked against
                // ids, so the same contact from two beans is added twice.
                if (!inMeeting(inviteBean.getContact())) {
                    ids.add(ContactHelper.uniqueContactId(inviteBean.getContact()));
                    contacts.add(inviteBean.getContact());
                }
            } else if (type == 4) {
                long id = inviteBean.getSession().getSessionId();
                ArrayList<UCMContactAccount> temAccounts = SessionCache.newCache().getGroupMembersAccountList(id);
                // The session cache never returns null: an uncached session gives an empty list.
                for (UCMContactAccount temAccount : temAccounts) {
                    addAccount(temAccount, ids, disableSelectIds, accounts);
                }
                if (!sessions.contains(id)) {
                    sessions.add(id);
                }
            } else if (type == 5) {
                long id = inviteBean.getDepartment().getId();
                ArrayList<UCMContactAccount> accountArrayList =
                        ContactCache.newCache().getDepartmentChildrenAccounts(id);
                L.d(TAG, "data size: %d", accountArrayList.size());
                for (UCMContactAccount account : accountArrayList) {
                    addAccount(account, ids, disableSelectIds, accounts);
                }
                if (!departments.contains(id)) {
                    departments.add(id);
                }
            } else {
                if (type == 2) {
                    if (!emails.contains(inviteBean.getEmail())) {
                        emails.add(inviteBean.getEmail());
                    }
                } else if (type == 6) {
                    // A line is kept only once and only when its caller number is not already on
                    // the meeting.
                    if (!lines.contains(inviteBean.getLineInfo())
                            && !inMeeting(inviteBean.getLineInfo())) {
                        lines.add(inviteBean.getLineInfo());
                        ids.add(inviteBean.getLineInfo().getUniqueId());
                    }
                }
            }
        }
        mSelectedAccounts.clear();
        mSelectedAccounts.addAll(accounts);
        accounts.clear();
        mSelectedIds.clear();
        mSelectedIds.addAll(ids);
        ids.clear();
        mSelectedSessions.clear();
        mSelectedSessions.addAll(sessions);
        sessions.clear();
        mSelectedDepartments.clear();
        mSelectedDepartments.addAll(departments);
        departments.clear();
        mSelectedEmails.clear();
        mSelectedEmails.addAll(emails);
        emails.clear();
        mSelectedContacts.clear();
        mSelectedContacts.addAll(contacts);
        contacts.clear();

        L.d(TAG, "filter Deduplicate use: %d ms", System.currentTimeMillis() - startTime);
    }

    /**
     * Adds the account and its key only when the key is neither seen nor disabled and the mode
     * rule allows it. Chat skips external accounts, schedule skips the host, invite-now and mode 9
     * skip the local account, and mode 9 also skips accounts already chosen as a line. All other
     * modes skip in-meeting accounts. A skipped key is not recorded, so the same account from a
     * later bean is checked again.
     */
    protected void addAccount(UCMContactAccount account, ArrayList<String> ids,
                              ArrayList<String> disableIds, ArrayList<UCMContactAccount> accounts) {
        String key = ContactHelper.uniqueKey(account);
        if (!ids.contains(key) && !disableIds.contains(key)) {
            if (isChat) {
                if (!ContactHelper.isExternal(account)) {
                    accounts.add(account);
                    ids.add(key);
                }
            } else if (isSchedule) {
                if (!ScheduleManager.newInstance().isHostAccount(account)) {
                    accounts.add(account);
                    ids.add(key);
                }
            } else if (isNowInvite) {
                if (ContactHelper.isMe(account)) {
                    L.d(TAG, "now meeting the account is host");
                } else {
                    accounts.add(account);
                    ids.add(key);
                }
            } else {
                if (mode == 9) {
                    // Returning early leaves ids untouched, so the in-meeting check below is not
                    // reached for these accounts.
                    if (ContactHelper.isMe(account)) return;
                    boolean isExist = false;
                    for (LineInviteInfo info : mSelectedLines) {
                        if (info.getAccount() != null && TextUtils.equals(ContactHelper.uniqueKey(info.getAccount()), key)) {
                            isExist = true;
                            break;
                        }
                    }
                    if (isExist) return;
                }

                if (!inMeeting(account)) {
                    accounts.add(account);
                    ids.add(key);
                }
            }
        }
    }

    /**
     * Toggles the item a bean stands for, used when an entry is tapped in the selected list.
     * Meeting beans (type 3) and line beans fall through without any change.
     */
    public void changeSelectedObj(InviteBean selectBean) {
        if (selectBean.getType() == 5) {
            changeSelectedDepartment(selectBean.getDepartment().getId());
        } else if (selectBean.getType() == 4) {
            changeSelectedSession(selectBean.getSession().getSessionId());
        } else if (selectBean.getType() == 2) {
            changeSelectedEmail(selectBean.getEmail());
        } else if (selectBean.getType() == 1) {
            changeSelectedContact(selectBean.getContact());
        } else if (selectBean.getType() == 0) {
            changeSelectedContact(selectBean.getAccount());
        }
    }

    /**
     * Holds the component weakly, so a queued message does not keep a discarded component in
     * memory. Once it is gone, messages are ignored.
     */
    protected static class MemberHandler extends Handler {
        WeakReference<AbstractInviteComponent> weakReference;

        /**
         * Uses the no-argument Handler constructor, so it binds to the Looper of the thread that
         * calls init.
         */
        public MemberHandler(AbstractInviteComponent component) {
            weakReference = new WeakReference<>(component);
        }

        /**
         * The message contents are ignored; every message, such as sendEmptyMessage(0), leads to
         * one listener notification.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference != null && weakReference.get() != null)
                weakReference.get().notifyDataChanged();
        }
    }

    /**
     * Sessions and departments are not counted themselves, since their members are already in
     * mSelectedAccounts after deduplication. Mode 9 adds one to the sum. Example: 2 accounts, 1
     * email and 1 line give 4, or 5 in mode 9.
     */
    public int countInviteMembers() {
        L.d_debug(TAG, " 1111111111111111 ");

        int countInviteMembers = mSelectedAccounts.size() + mSelectedEmails.size()
                + mSelectedMeetings.size() + mSelectedContacts.size() + mSelectedLines.size();
        if (mode == 9) countInviteMembers += 1;
        return countInviteMembers;
    }

    public boolean inMeeting() {
        return sCurrentLineId >= 0;
    }

    /**
     * True for modes 10 and 11, the only modes in which maxSelectCount returns maxCount.
     */
    public boolean isVpk() {
        return getMode() == 11 || getMode() == 10;
    }

    /**
     * Rules per type. Accounts are disabled in chat if they are group members or not Wave-enabled.
     * Invite-now, chat conference and mode 9 disable the local account, and schedule disables the
     * host. Other modes disable accounts already in the meeting. Contacts and InviteItem objects
     * are disabled only when already in the meeting. A department is disabled only when it has a
     * parent (fatherId above 0) and no accounts. Example: fatherId 3 with 0 accounts is disabled,
     * while fatherId 0 never is.
     */
    public boolean isDisable(Object obj) {
        if (obj instanceof UCMContactAccount) {
            UCMContactAccount account = (UCMContactAccount) obj;
            account.getDisplayExtension(deviceId);
            if ((isChat && isGroupMembers(obj))
                    || (isChat && !ContactHelper.isEnableWave(account))) {
                return true;
            } else if (isNowInvite) {
                return ContactHelper.isMe(account);
            } else if (isSchedule) {
                return ScheduleManager.newInstance().isHostAccount(account);
            } else if (isChatConf || 9 == mode) {
                return ContactHelper.isMe(account);
            } else {
                return inMeeting() && inMeeting(obj);
            }
        } else if (obj instanceof UCMContactInfo) {
            UCMContactInfo contact = (UCMContactInfo) obj;
            return inMeeting() && inMeeting(obj);
        } else if (obj instanceof InviteItem) {
            return inMeeting() && inMeeting(obj);
        } else if (obj instanceof UCMContactDepartment) {
            UCMContactDepartment department = (UCMContactDepartment) obj;
            int departmentAccountCount =
                    ContactHelper.getDepartmentAccountCount(department.getId());
            if (department.getFatherId() <= 0 || departmentAccountCount > 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Outside chat modes this is always false, whatever mDisableSelectAccounts holds.
     */
    protected boolean isGroupMembers(Object obj) {
        if (isChat) {
            if (obj instanceof UCMContactAccount) {
                return mDisableSelectAccounts.contains(obj);
            }
        }
        return false;

    }

    /**
     * Mode 9 matches accounts and contacts by identity against the line's single party. Other
     * modes match by dial extension or phone number against every in-meeting number. Lines always
     * match by caller number. With no current line the result is false.
     */
    public boolean inMeeting(Object obj) {
        if (!inMeeting()) return false;
        if (obj instanceof UCMContactAccount) {
            UCMContactAccount account = (UCMContactAccount) obj;
            if (9 == mode) {
                return containsInMeeting(account);
            } else {
                return containsInMeeting(account.getDialExtension(deviceId));
            }
        } else if (obj instanceof UCMContactInfo) {
            UCMContactInfo contactInfo = (UCMContactInfo) obj;
            if (9 == mode) {
                return containsInMeeting(contactInfo);
            } else {
                return containsInMeeting(contactInfo.getPhoneNumber());
            }
        } else if (obj instanceof LineInviteInfo) {
            return containsInMeeting(((LineInviteInfo) obj).getCallerNumber());
        } else {
            return false;
        }
    }

    /**
     * Compares against the number of every item, whatever its type. extension is the receiver of
     * equals, so callers must pass a non-null value.
     */
    protected boolean containsInMeeting(String extension) {
        for (InMeetingItem item : mInMeetingAccounts) {
            if (extension.equals(item.getNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only type 2 items, which initInMeeting builds from the line's company contact, carry an
     * account to compare.
     */
    protected boolean containsInMeeting(UCMContactAccount account) {
        for (InMeetingItem item : mInMeetingAccounts) {
            if (item.type == 2) {
                if (ContactHelper.uniqueKey(account).equals(ContactHelper.uniqueKey(item.getAccount()))) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean containsInMeeting(UCMContactInfo contactInfo) {
        for (InMeetingItem item : mInMeetingAccounts) {
            // The party on the call line is stored by initInMeeting as type 3 when it has a
            // contact, so only those items are compared here.
            if (item.type == 3) {
                if (ContactHelper.uniqueContactId(contactInfo).equals(ContactHelper.uniqueContactId(item.getContact()))) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * This getter and the other getters up to getSelectedEmails return the live lists, so a caller
     * that modifies one changes this component's selection. The getters from getSelectedMeetings
     * on return copies.
     */
    public ArrayList<UCMContactAccount> getSelectedAccounts() {
        return mSelectedAccounts == null ? new ArrayList<>() : mSelectedAccounts;
    }

    public ArrayList<LineInviteInfo> getSelectedLines() {
        return mSelectedLines;
    }

    public ArrayList<UCMContactInfo> getSelectedContacts() {
        return mSelectedContacts == null ? new ArrayList<>() : mSelectedContacts;
    }

    public ArrayList<Long> getSelectedDepartments() {
        return mSelectedDepartments == null ? new ArrayList<>() : mSelectedDepartments;
    }

    public ArrayList<Long> getSelectedSessions() {
        return mSelectedSessions == null ? new ArrayList<>() : mSelectedSessions;
    }

    public ArrayList<String> getSelectedIds() {
        return mSelectedIds == null ? new ArrayList<>() : mSelectedIds;
    }

    public ArrayList<EmailEntity> getSelectedEmails() {
        return mSelectedEmails == null ? new ArrayList<>() : mSelectedEmails;
    }

    public ArrayList<RemoteMeeting> getSelectedMeetings() {
        return mSelectedMeetings == null ? new ArrayList<>() : new ArrayList<>(mSelectedMeetings);
    }

    public ArrayList<InviteBean> getInviteBeans() {
        return mInviteBeans == null ? new ArrayList<>() : new ArrayList<>(mInviteBeans);
    }

    public ArrayList<String> getDisableSelectIds() {
        return mDisableSelectIds == null ? new ArrayList<>() : new ArrayList<>(mDisableSelectIds);
    }

    public ArrayList<UCMContactAccount> getDisableSelectAccounts() {
        return mDisableSelectAccounts == null ? new ArrayList<>() :
                new ArrayList<>(mDisableSelectAccounts);
    }

    public Map<String, String> getEditEmailMap() {
        return mEditEmailMap;
    }

    /**
     * Clears all selections, beans, disabled entries and listeners, and sets sCurrentLineId to -1
     * so inMeeting() becomes false. mEditEmailMap, mDisableSelectDepartment and the chat listener
     * registration are kept, and no listener is notified.
     */
    public void clear() {
        mSelectedAccounts.clear();
        mSelectedLines.clear();
        mSelectedContacts.clear();
        mSelectedDepartments.clear();
        mSelectedSessions.clear();
        mSelectedIds.clear();
        mInviteBeans.clear();
        mListeners.clear();
        mDisableSelectIds.clear();
        mDisableSelectAccounts.clear();
        mSelectedEmails.clear();
        mInMeetingAccounts.clear();
        mSelectedMeetings.clear();
        sCurrentLineId = -1;
    }

    /**
     * Counterpart of the registration in init; without it ChatManager keeps a reference to
     * mListenerImpl, which references this component.
     */
    public void destroy() {
        ChatManager.newInstance().unregisterChatMessageListener(mListenerImpl);
    }

    /**
     * Resets the in-meeting list for the line, even when the line object is missing. For audio or
     * video meetings, each conference user becomes a type 1 item holding only its extension, and
     * isAudio is set. In mode 9, a line that is not a meeting gives one item for the remote party.
     * For any other line, the list stays empty.
     */
    public void initInMeeting(int callLineId) {
        sCurrentLineId = callLineId;
        mInMeetingAccounts.clear();

        LineObj lineObj = LineStatusBase.instance().getLineObj(callLineId);
        if (lineObj == null) return;
        // connect type 2 is an audio meeting, 1 a video meeting
        if (lineObj.mConnectType == 2 ||
                lineObj.mConnectType == 1) {
            isAudio = (lineObj.mConnectType == 2);

            ConferenceInfo conferenceInfo = lineObj.getConferenceInfo();
            if (conferenceInfo != null) {
                List<User> users = conferenceInfo.getUsers();
                if (users != null) {
                    for (User user : users) {
                        InMeetingItem inMeetingItem = new InMeetingItem();
                        inMeetingItem.setType(1);
                        inMeetingItem.setNumber(user.getExtension());
                        mInMeetingAccounts.add(inMeetingItem);
                    }
                }
            }
        } else if (9 == mode) {
            InMeetingItem inMeetingItem = getInMeetingItem(lineObj);
            mInMeetingAccounts.add(inMeetingItem);
        }
    }

    /**
     * Type 2 items carry the line's company contact and type 3 items its contact info; type 1
     * means neither was present. The caller number is always set, so number matching works for
     * every type.
     */
    private static InMeetingItem getInMeetingItem(LineObj lineObj) {
        InMeetingItem inMeetingItem = new InMeetingItem();

        if (lineObj.mCompanyContact != null) {
            inMeetingItem.setType(2);
            inMeetingItem.setAccount(lineObj.mCompanyContact);
        } else if (lineObj.getContactInfo() != null) {
            inMeetingItem.setType(3);
            inMeetingItem.setContact(lineObj.getContactInfo());
        } else {
            inMeetingItem.setType(1);
        }

        inMeetingItem.setNumber(lineObj.getCallerNumber());

        return inMeetingItem;
    }

    /**
     * isVpk modes return maxCount and mode 9 has no limit. Otherwise the limit is the conference's
     * maximum user count, or Integer.MAX_VALUE when the conference has no description. With no
     * line object or no conference info the result stays 0, for example when sCurrentLineId is -1
     * and no line object is found.
     */
    public int maxSelectCount() {
        int result = 0;
        if (isVpk()) result = maxCount;
        else if (mode == 9) result = Integer.MAX_VALUE;
        else {
            int max = Integer.MAX_VALUE;
            LineObj lineObj = LineStatusBase.instance().getLineObj(sCurrentLineId);
            if (lineObj != null) {
                ConferenceInfo conferenceInfo = lineObj.getConferenceInfo();
                if (conferenceInfo != null) {
                    ConferenceDescription conferenceDescription =
                            conferenceInfo.getConferenceDescription();
                    if (conferenceDescription != null) {
                        max = conferenceDescription.getMaximumUserCount();
                    }
                    L.d(TAG, "max: %d", max);
                    result = max;
                }
            }
        }

        return result;
    }

    public boolean isChat() {
        return isChat;
    }

    public boolean isShowCallLine() {
        return isShowCallLine;
    }

    public boolean isChatGroup() {
        return isChatGroup;
    }

    public boolean isChatConf() {
        return isChatConf;
    }

    public boolean isCreateConfSession() {
        return isCreateConfSession;
    }

    public boolean isFromChatSchedule() {
        return fromChatSchedule;
    }

    /**
     * Returns numbers only, including those of type 2 and 3 items; identities are not included.
     */
    public ArrayList<String> getInMeetingAccounts() {
        ArrayList<String> strings = new ArrayList<>();
        if (mInMeetingAccounts != null) {
            for (InMeetingItem item : mInMeetingAccounts) {
                strings.add(item.getNumber());
            }
        }
        return strings;
    }

    public boolean isAudio() {
        return isAudio;
    }

    /**
     * mSelectedIds covers accounts, contacts and lines together. Selected remote meetings are not
     * counted.
     */
    public boolean hasSelected() {
        return mSelectedIds.size() + mSelectedEmails.size()
                + mSelectedSessions.size() + mSelectedDepartments.size() > 0;
    }

    public boolean isNowInvite() {
        return isNowInvite;
    }

    public boolean isGroupOwner() {
        return isGroupOwner;
    }

    /**
     * Setter despite its name. When true, single-item updates skip filterDeduplicateAccount.
     */
    public void isForward(boolean isForward) {
        this.isForward = isForward;
    }

    public long getSessionId() {
        return sessionId;
    }

    public boolean isFinishSelf() {
        return isFinishSelf;
    }

    public boolean isMultiChoice() {
        return isMultiChoice;
    }

    public boolean isChoiceHost() {
        return isChoiceHost;
    }
}
