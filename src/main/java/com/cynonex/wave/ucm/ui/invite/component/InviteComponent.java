/*
 * Holds the one shared invite selection used when picking people for a live meeting, a scheduled
 * meeting or a chat, and turns it into UI decisions. A lazily created singleton inherits the
 * selection collections and mode flags from its base class, and the constructor clears them once
 * at creation. Screens ask it which checkbox icon a row shows, whether adding one item or a batch
 * would pass a limit (a fixed 500 for chats, maxSelectCount for meetings), and which title and
 * search hint to show. InviteInMeeting and InviteSchedule read its selected items and current line
 * when the selection is sent.
 */
package com.cynonex.wave.ucm.ui.invite.component;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.component.bean.LineInviteInfo;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 创建会议/邀请会议参会人组件
 */
public class InviteComponent extends AbstractInviteComponent {
    public static final String TAG = "InviteComponent";

    /**
     * Volatile so that the double-checked locking in newInstance hands other threads a fully
     * constructed object.
     */
    private static volatile InviteComponent instance;

    private InviteComponent() {
        clear();
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists. The second check
     * inside the lock stops two threads that both saw null from each creating one. Despite the
     * name, every call after the first returns the same object.
     */
    public static InviteComponent newInstance() {
        if (instance == null) {
            synchronized (InviteComponent.class) {
                if (instance == null) {
                    instance = new InviteComponent();
                }
            }
        }
        return instance;
    }

    /**
     * 排程会议
     */
    public boolean isScheduleInvite() {
        // A negative current line id is what marks the invite as a schedule invite rather than an
        // invite into a live call.
        return sCurrentLineId < 0;
    }

    /**
     * 获取线路ID
     */
    public int getLineId() {
        return sCurrentLineId;
    }

    /**
     * 获取会议界面的LineObj对象
     */
    public LineObj getCurrentLineObj() {
        // May return null; InviteInMeeting falls back to cookie 0 and empty conference fields when
        // it does.
        return LineStatusBase.instance().getLineObj(sCurrentLineId);
    }

    /**
     * 判断是否达到上限
     */
    public boolean isChatReached(List<UCMContactAccount> list) {
        // Only chats have this limit, so other modes return false. The passed list is changed in
        // place: accounts already selected, disabled or external are removed, so only new internal
        // accounts are counted.
        if (isChat) {
            list.removeAll(mSelectedAccounts);
            list.removeAll(mDisableSelectAccounts);

            // Decrementing i after a removal keeps the loop from skipping the element that shifts
            // into the freed index.
            for (int i = 0; i < list.size(); i++) {
                boolean external = ContactHelper.isExternal(list.get(i));
                if (external) {
                    list.remove(i);
                    --i;
                }
            }
            int disableSize = mDisableSelectAccounts.size();
            int selectedSize = mSelectedAccounts.size();
            int addSize = list.size();
            L.d(TAG, "selectedSize: %d, disableSize: %d, addSize: %d", selectedSize, disableSize, addSize);
            // True when the new accounts don't fit in the room left under 500. For example, 480
            // selected and 10 disabled leave 10 slots, so 11 new accounts return true and 10
            // return false.
            return addSize > 500 - selectedSize - disableSize;
        }

        return false;
    }

    /**
     * 判断是否达到上限
     */
    public boolean isChatReached(UCMContactAccount account) {
        // An account that is already selected can still be toggled off, so only new picks are
        // checked.
        if (isChat && !mSelectedAccounts.contains(account)) {
            List<UCMContactAccount> list = new ArrayList<>(mSelectedAccounts);
            list.addAll(mDisableSelectAccounts);
            // Passing the list through a HashSet counts an account that is both selected and
            // disabled only once.
            HashSet<UCMContactAccount> set = new HashSet<>(list);
            list.clear();
            list.addAll(set);

            L.d(TAG, "list size: %d", list.size());
            // Uses >= because the account about to be added needs a free slot, and 500 distinct
            // accounts leave none.
            return list.size() >= 500;
        }

        return false;
    }

    /**
     * 获取多选框背景，来状态的区分
     */
    public int checkBoxRes(Object object) {
        // 非账号类型默认视为可呼叫
        boolean isSelected = false, isDisable = false, isExternal = false, isHost = false, isMe = false, isEnableCall = true;
        // Each branch sets the flags for its own type. Any other type keeps the defaults and is
        // judged only by the shared checks at the end.
        if (object instanceof UCMContactAccount) {
            UCMContactAccount contactAccount = (UCMContactAccount) object;
            String key = ContactHelper.uniqueKey(contactAccount);
            isSelected = newInstance().getSelectedIds().contains(key);
            isExternal = ContactHelper.isExternal(contactAccount);
            isMe = ContactHelper.isMe(contactAccount);
            // The host lookup runs only when editing a schedule, not when inviting now.
            if (isSchedule && !isNowInvite) {
                isHost = ScheduleManager.newInstance().isHostAccount(contactAccount);
            }

            // An account also counts as selected when a selected line entry carries an account
            // with the same unique key.
            for (LineInviteInfo lineInviteInfo : mSelectedLines) {
                UCMContactAccount account = lineInviteInfo.getAccount();
                if (account != null) {
                    if (TextUtils.equals(key, ContactHelper.uniqueKey(account))) {
                        isSelected = true;
                        break;
                    }
                }
            }

            isEnableCall = ContactHelper.isEnableWave(contactAccount);
        } else if (object instanceof UCMContactInfo) {
            UCMContactInfo contactInfo = (UCMContactInfo) object;
            String key = ContactHelper.uniqueContactId(contactInfo);
            isSelected = newInstance().getSelectedIds().contains(key);
            for (LineInviteInfo lineInviteInfo : mSelectedLines) {
                UCMContactInfo contact = lineInviteInfo.getContact();
                if (contact != null) {
                    if (TextUtils.equals(key, ContactHelper.uniqueContactId(contact))) {
                        isSelected = true;
                        break;
                    }
                }
            }
        } else if (object instanceof IMSession) {
            IMSession imSession = (IMSession) object;
            isSelected = newInstance().getSelectedSessions().contains(imSession.getSessionId());
        } else if (object instanceof LineInviteInfo) {
            LineInviteInfo data = (LineInviteInfo) object;
            // A line entry counts as selected either by itself or because the account or contact
            // it wraps is among the selected ids.
            isSelected = mSelectedLines.contains(object);
            if (data.getAccount() != null) {
                boolean contains = getSelectedIds().contains(ContactHelper.uniqueKey(data.getAccount()));
                isSelected |= contains;
            } else if (data.getContact() != null) {
                boolean contains = getSelectedIds().contains(ContactHelper.uniqueContactId(data.getContact()));
                isSelected |= contains;
            }
        } else if (object instanceof UCMContactDepartment) {
            UCMContactDepartment department = (UCMContactDepartment) object;
            isSelected = newInstance().getSelectedDepartments().contains(department.getId());
            // A department with no accounts cannot be picked. Its id is added to the disabled set
            // once, and the contains check keeps it from being added twice.
            isDisable = ContactHelper.getDepartmentAccountCount(department.getId()) <= 0;
            if (isDisable && !mDisableSelectDepartment.contains(department.getId().toString())) {
                mDisableSelectDepartment.add(department.getId().toString());
            }
        }

        // Checked-and-locked overrides every other state. It covers the schedule host, someone
        // already in the meeting, a group member, and oneself when inviting now. Because && binds
        // tighter than ||, isMe counts here only together with isNowInvite.
        if (isHost || isNowInvite && isMe || inMeeting(object) || isGroupMembers(object)) {
            return R.mipmap.ic_checkbox_checked_disable;
        } else if (isChatConf || 9 == mode) {
            if (isMe) {
                return R.mipmap.ic_checkbox_checked_disable;
            }
        }

        // External or non-callable accounts in a chat, and empty departments, show an unchecked
        // locked box. Everything else shows checked or checkable according to isSelected.
        return (isChat && isExternal || isDisable || isChat && !isEnableCall)
                ? R.mipmap.ic_checkbox_checkable_disable
                : (isSelected ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable);
    }

    /**
     * 是否达到会议选择上限
     */
    public boolean isMeetingReached(Object object) {
        // An item that is already checked returns false at once, so it can always be unchecked.
        boolean checked = isChecked(object);
        if (checked) {
            return false;
        }

        if (noCountLimit()) {
            return false;
        }

        int max = maxSelectCount();
        int disSize = getInMeetingAccounts().size();
        // Selected lines take slots just like selected accounts and contacts.
        int selectedSize = mSelectedAccounts.size() + mSelectedContacts.size() + mSelectedLines.size();
        L.d(TAG, "meeting max: %d, disSize: %d, selectedSize: %d", max, disSize, selectedSize);
        if (object instanceof UCMContactAccount || object instanceof UCMContactInfo) {
            // A single person needs one slot. For example, with max 10, 3 in the meeting and 6
            // selected, 10-3-6-1 = 0 is still allowed; a seventh selected gives -1 and reports the
            // limit.
            return max - disSize - selectedSize - 1 < 0;
        } else if (object instanceof UCMContactDepartment) {
            UCMContactDepartment department = (UCMContactDepartment) object;
            // The cache result is wrapped in a new ArrayList so removals below work on a separate
            // list.
            List<UCMContactAccount> array = new ArrayList<>(ContactCache.newCache().getDepartmentChildrenAccounts(department.getId()));
            for (int i = 0; i < array.size(); i++) {
                // Members already in the meeting need no new slot, so they are dropped before
                // counting.
                if (containsInMeeting(array.get(i).getDialExtension(IMContactCache.instance().getLocalDeviceId()))) {
                    array.remove(i);
                    --i;
                }
            }
            array.removeAll(mSelectedAccounts);
            L.d(TAG, "the department checkable size: %d", array.size());
            // A department needs one slot for each member who is neither in the meeting nor
            // already selected.
            return max - disSize - selectedSize - array.size() < 0;
        } else if (object instanceof IMSession) {
            IMSession imSession = (IMSession) object;
            List<UCMContactAccount> array = SessionCache.newCache().getGroupMembersAccountList(imSession.getSessionId());
            for (int i = 0; i < array.size(); i++) {
                if (containsInMeeting(array.get(i).getDialExtension(IMContactCache.instance().getLocalDeviceId()))) {
                    array.remove(i);
                    --i;
                }
            }
            array.removeAll(mSelectedAccounts);
            L.d(TAG, "the department checkable size: %d", array.size());
            return max - disSize - selectedSize - array.size() < 0;
        }

        return false;
    }

    /**
     * 不检测选择数量上限
     */
    public boolean noCountLimit() {
        // Limits apply only while in a meeting or when isVpk is true; in every other case any
        // count is allowed.
        return !inMeeting() && !isVpk();
    }

    /**
     * 是否达到会议选择上限
     */
    public <T> boolean isMeetingReached(List<T> dataList, boolean isChecked) {
        // When isChecked is true, the method returns false at once without counting anything.
        if (isChecked) {
            return false;
        }

        if (noCountLimit()) {
            return false;
        }

        List<UCMContactInfo> contacts = new ArrayList<>();
        List<UCMContactAccount> accounts = new ArrayList<>();

        int max = maxSelectCount();
        int disSize = getInMeetingAccounts().size();
        // As in the single-item check, selected lines are included in this count.
        int selectedSize = mSelectedAccounts.size() + mSelectedContacts.size() + mSelectedLines.size();
        L.d(TAG, "meeting max: %d, disSize: %d, selectedSize: %d", max, disSize, selectedSize);

        // Gathers, across the whole batch, the people who would need a new slot: single accounts
        // and contacts not in the meeting and not yet selected, plus members of departments and
        // group sessions who are not in the meeting.
        for (T obj : dataList) {
            if (obj instanceof UCMContactAccount) {
                UCMContactAccount contactAccount = (UCMContactAccount) obj;
                if (!containsInMeeting(contactAccount.getDialExtension(IMContactCache.instance().getLocalDeviceId()))
                        && !mSelectedAccounts.contains(contactAccount)) {
                    accounts.add(contactAccount);
                }
            } else if (obj instanceof UCMContactInfo) {
                UCMContactInfo contactInfo = (UCMContactInfo) obj;
                if (!containsInMeeting(contactInfo.getPhoneNumber()) && !mSelectedContacts.contains(contactInfo)) {
                    contacts.add(contactInfo);
                }
            } else if (obj instanceof UCMContactDepartment) {
                UCMContactDepartment department = (UCMContactDepartment) obj;
                List<UCMContactAccount> departmentChildrenAccounts = ContactCache.newCache().getDepartmentChildrenAccounts(department.getId());
                accounts.addAll(departmentChildrenAccounts);

                for (int i = 0; i < accounts.size(); i++) {
                    if (containsInMeeting(accounts.get(i).getDialExtension(IMContactCache.instance().getLocalDeviceId()))) {
                        accounts.remove(i);
                        --i;
                    }
                }
            } else if (obj instanceof IMSession) {
                IMSession imSession = (IMSession) obj;
                accounts.addAll(SessionCache.newCache().getGroupMembersAccountList(imSession.getSessionId()));
                for (int i = 0; i < accounts.size(); i++) {
                    if (containsInMeeting(accounts.get(i).getDialExtension(IMContactCache.instance().getLocalDeviceId()))) {
                        accounts.remove(i);
                        --i;
                    }
                }
            }
        }

        // Department and session members were added without the selection check, so already
        // selected ones are removed here.
        accounts.removeAll(mSelectedAccounts);
        contacts.removeAll(mSelectedContacts);

        L.d(TAG, "checkable accounts: %d, contacts: %d", accounts.size(), contacts.size());
        // For example, with max 20, 2 in the meeting, 5 selected and 14 new accounts, the result
        // is -1, so the batch is refused.
        return max - disSize - selectedSize - accounts.size() - contacts.size() < 0;
    }

    /**
     * 获取邀请标题
     */
    public String getActionTitle(Context context) {
        // With no context there is nothing to load strings from, so the title is empty.
        if (context == null) {
            return "";
        }

        String title;
        // Modes 10 and 11 use the chat invite title before any flag is checked.
        if (mode == 11 || mode == 10) {
            title = context.getString(R.string.invite_chat_title);
        } else if (isChat) {
            // Creating a conference session shows the meeting-group title while the meeting has
            // not begun, and the plain group title otherwise. In any other chat, the title depends
            // on whether an existing group is being extended.
            if (isCreateConfSession) {
                title = context.getString(isNotBeginMeeting ? R.string.chat_create_meeting_group : R.string.chat_group_create);
            } else {
                if (newInstance().isChatGroup()) {
                    title = context.getString(R.string.invite_chat_title_add_member);
                } else {
                    title = context.getString(R.string.invite_chat_title_new);
                }
            }
        } else {
            // Outside chats, the title depends on whether a host is being chosen or participants
            // are being invited.
            if (isChoiceHost()) {
                title = context.getString(R.string.invite_choose_host);
            } else {
                title = context.getString(R.string.invite_participant);
            }
        }

        L.d(TAG, "getActionTitle: %s", title);
        return title;
    }

    /**
     * 获取邀请搜索框提示
     */
    public String getSearchHint(Context context) {
        // Choosing a host and mode 11 both use the chat hint whatever the chat flag is.
        if (isChoiceHost() || mode == 11) {
            return context.getString(R.string.chat_contact_search_hint);
        }

        return isChat() ? context.getString(R.string.chat_contact_search_hint) : context.getString(R.string.chat_schedule_search_hint);
    }
}
