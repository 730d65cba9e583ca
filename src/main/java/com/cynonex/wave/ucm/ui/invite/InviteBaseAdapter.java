/*
 * Provides the shared list adapter for the invite picker. It shows enterprise accounts, phone
 * contacts and remote meetings as one list, or just one of the first two kinds, depending on the
 * search mode. getCount, getItem and the click listener all map a row position onto the same
 * order: accounts first, then contacts, then remote meetings. Checkbox images and click handling
 * both read selection and meeting state from the InviteManager, ChatManager, ScheduleManager and
 * ChatForwardManager singletons. A click does not change the selection itself; it passes the row's
 * object to IInviteChangeListener.
 */
package com.cynonex.wave.ucm.ui.invite;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.ui.chat.listener.OnChatForwardUserListener;
import com.cynonex.chat.manager.ChatForwardManager;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.schedule.entity.RemoteMeeting;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class InviteBaseAdapter extends BaseAdapter {

    private static final String TAG = "InviteAdapter";
    public Context mContext;
    public LayoutInflater mInflater;
    public List<UCMContactAccount> accounts;
    public List<UCMContactInfo> contacts;
    public List<RemoteMeeting> remoteMeetings;
    public String ucmAccount;
    public String key = "";
    public int mode;
    public boolean hasKey;
    public boolean isMultiChoice;
    public boolean isEditable = true;
    public IInviteChangeListener mInviteChangeListener;
    public Map<String, int[]> accountIndexMap = new HashMap<>();
    public Map<String, int[]> contactIndexMap = new HashMap<>();
    public boolean isChatForward;
    public OnChatForwardUserListener onChatForwardUserListener;
    /**
     * The mode constants are compared with == everywhere, never as bit flags, so MODE_ENTERPRISE
     * being 3 matters only as a distinct value.
     */
    public static final int MODE_ALL = 1;
    public static final int MODE_PHONE = 1 << 1;
    public static final int MODE_ENTERPRISE = 3;

    public static final int TYPE_ACCOUNT = 1;
    public static final int TYPE_CONTACT = TYPE_ACCOUNT << 1;

    public InviteBaseAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        accounts = new ArrayList<>();
        contacts = new ArrayList<>();
        remoteMeetings = new ArrayList<>();
        ucmAccount = SharePreferenceUtil.getUCMAccount(mContext);
    }

    public void setSearchKey(String key) {
        this.key = key;
    }

    public void setSearchMode(int mode) {
        this.mode = mode;
    }

    public void setHasKey(boolean hasKey) {
        this.hasKey = hasKey;
    }

    public void setInviteChangeListener(IInviteChangeListener listener) {
        this.mInviteChangeListener = listener;
    }

    public void setMultiChoice(boolean multiChoice) {
        this.isMultiChoice = multiChoice;
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    public void setAccountIndexMap(Map<String, int[]> index) {
        accountIndexMap.clear();
        accountIndexMap.putAll(index);
    }

    public void setContactIndexMap(Map<String, int[]> index) {
        contactIndexMap.clear();
        contactIndexMap.putAll(index);
    }

    /**
     * Any mode other than enterprise or phone, including the default 0 before setSearchMode is
     * called, counts all three lists together.
     */
    @Override
    public int getCount() {
        boolean enterprise = mode == MODE_ENTERPRISE;
        if (enterprise) {
            return accounts.size();
        }
        boolean phone = mode == MODE_PHONE;
        if (phone) {
            return contacts.size();
        }
        return accounts.size() + contacts.size() + remoteMeetings.size();
    }

    /**
     * Resolves a position in the same order getCount counts it. In combined mode with 3 accounts
     * and 2 contacts, position 4 gives contacts[1] and position 5 gives remoteMeetings[0].
     */
    @Override
    public Object getItem(int i) {
        boolean phone = mode == MODE_PHONE;
        if (phone) {
            return contacts.get(i);
        }
        boolean enterprise = mode == MODE_ENTERPRISE;
        if (enterprise) {
            return accounts.get(i);
        }
        if (i < accounts.size()) {
            return accounts.get(i);
        }
        int index = i - accounts.size();
        if (index < contacts.size()) {
            return contacts.get(index);
        } else {
            return remoteMeetings.get(i - accounts.size() - contacts.size());
        }
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }


    /**
     * Each index map is keyed by the whole display string and holds a {start, end} pair. For
     * "Alice" mapped to {0, 2}, only "Al" is coloured. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
     * inserted at either edge uncoloured. Strings missing from the map, or any type other than the
     * two constants, fall back to ContactHelper.highlight using the current search key.
     */
    public SpannableString highlight(String str, int type) {
        if (type == TYPE_ACCOUNT) {
            if (accountIndexMap.containsKey(str)) {
                int[] index = accountIndexMap.get(str);
                L.i(TAG, "source: " + str + ",indexes: " + index[0] + " - " + index[1]);
                SpannableString sp = new SpannableString(str);
                sp.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_4795ED)),
                        index[0],
                        index[1],
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return sp;
            }
        } else if (type == TYPE_CONTACT) {
            if (contactIndexMap.containsKey(str)) {
                int[] index = contactIndexMap.get(str);
                L.i(TAG, "source: " + str + ",indexes: " + index[0] + " - " + index[1]);
                SpannableString sp = new SpannableString(str);
                sp.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_4795ED)),
                        index[0],
                        index[1],
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return sp;
            }
        }
        return ContactHelper.highlight(mContext, str, key);
    }


    /**
     * Copies the given elements into the adapter's own lists, so later changes to the caller's
     * lists do not affect the rows until this is called again. Each argument must be non-null
     * because addAll on null throws. It then calls the base notifyDataSetChanged to redraw the
     * list.
     */
    public void notifyDataSetChanged(List<UCMContactAccount> accounts, List<UCMContactInfo> contacts, List<RemoteMeeting> remoteMeetings) {
        this.accounts.clear();
        this.accounts.addAll(accounts);
        this.contacts.clear();
        this.contacts.addAll(contacts);
        this.remoteMeetings.clear();
        this.remoteMeetings.addAll(remoteMeetings);
        notifyDataSetChanged();
    }

    /**
     * The position is relative to the chosen list, not the combined list. Callers in combined mode
     * must subtract accounts.size() before asking for a contact. The result is an unchecked cast
     * to whatever type the caller expects.
     */
    public <T> T changeChecked(boolean phone, int position) {
        if (phone) {
            return (T) contacts.get(position);
        }
        return (T) accounts.get(position);
    }

    /**
     * 获取CheckBox图片根据不同状态
     */
    public <T> int getCheckBoxImageResource(T t) {
        // The checks below run in a fixed order and the first match wins. Multi-choice forwarding
        // uses only ChatForwardManager. Next come a chat group member that is already in the
        // group, then "me" during an invite-now, then a meeting room (checkable but disabled).
        // After those, a participant or host shows as checked and disabled, and only then the
        // plain checked or unchecked state.
        boolean isChat = InviteManager.newInstance().isChat();
        if (isMultiChoice && isChatForward) {
            ChatForwardManager chatForwardManager = ChatForwardManager.newInstance();
            return chatForwardManager.isChecked(t) ? R.mipmap.ic_checkbox_checked
                    : R.mipmap.ic_checkbox_checkable;
        }
        // disable
        boolean isSameGroupMember = false;
        // checked
        boolean checked = false;
        boolean isMe = false;
        boolean isInMeeting = false;
        boolean isHost = false;
        boolean isMeetingRoom = false;
        // Meeting participants and hosts are looked up only outside chat, so in chat an account in
        // a meeting still shows its normal selection state.
        if (t instanceof UCMContactAccount) {
            UCMContactAccount account = (UCMContactAccount) t;
            isSameGroupMember = ChatManager.newInstance().getGroupMemberIds().contains(account.getUser_id());
            checked = InviteManager.newInstance().getSelectedAccountIds().contains(ContactHelper.uniqueKey(account));
            isMe = ContactHelper.isMe(account);
            ArrayList<String> meetingParticipantIds = InviteManager.newInstance().getMeetingParticipantIds();
            if (!isChat) {// not chat
                isInMeeting = meetingParticipantIds.contains(account.getDialExtension(IMContactCache.instance().getLocalDeviceId()))
                        || meetingParticipantIds.contains(ContactHelper.uniqueKey(account));
                isHost = ScheduleManager.newInstance().isHostAccount(account);
            }
            String accountType = account.getAccount_type();
            isMeetingRoom = "conference_room".equals(accountType)
                    || "videoconf_room".equals(accountType);
        }
        // A RemoteMeeting matches neither branch, so every flag stays false and it always shows
        // the plain checkable image.
        if (t instanceof UCMContactInfo) {
            UCMContactInfo contactInfo = (UCMContactInfo) t;
            isInMeeting = InviteManager.newInstance().getSelectedContactIds().contains(contactInfo.getPhoneNumber());
            checked = InviteManager.newInstance().getSelectedContactIds()
                    .contains(InviteManager.newInstance().uniqueContactId(contactInfo));
        }
        if (isSameGroupMember && isChat) {
            return R.mipmap.ic_checkbox_checked_disable;
        }
        if (InviteManager.newInstance().isNowInvite() && isMe) {
            return R.mipmap.ic_checkbox_checked_disable;
        }
        return isMeetingRoom ? R.mipmap.ic_checkbox_checkable_disable
                : isInMeeting || isHost ? R.mipmap.ic_checkbox_checked_disable
                : checked ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable;
    }

    /**
     * sCurrentObj is the object bound when the row was drawn and is used for the eligibility
     * checks. The object passed to the listener is looked up again from the position when the
     * click happens.
     */
    public class OnItemClickListener<T> implements View.OnClickListener {
        private T sCurrentObj;
        private int position;
        private T obj;

        public OnItemClickListener(int position, T obj) {
            this.position = position;
            sCurrentObj = obj;
        }

        @Override
        public void onClick(View v) {
            boolean isChat = InviteManager.newInstance().isChat();
            ArrayList<String> meetingParticipantIds = InviteManager.newInstance().getMeetingParticipantIds();
            boolean checked = false;
            if (sCurrentObj instanceof UCMContactAccount) {
                UCMContactAccount account = (UCMContactAccount) sCurrentObj;
                checked = InviteManager.newInstance().getSelectedAccountIds().contains(ContactHelper.uniqueKey(account));
                boolean isSameGroupMember = ChatManager.newInstance().getGroupMemberIds().contains(account.getUser_id());
                boolean isHost = ScheduleManager.newInstance().isHostAccount(account);
                boolean isInMeeting = meetingParticipantIds.contains(account.getDialExtension(IMContactCache.instance().getLocalDeviceId()))
                        || meetingParticipantIds.contains(ContactHelper.uniqueKey(account));
                // Forwarding applies only to accounts. It hands the account straight to the
                // forward listener and skips every selection and limit check below.
                if (isChatForward) {// forward to
                    L.i(TAG, "forward to ");
                    if (onChatForwardUserListener != null) {
                        onChatForwardUserListener.onChatForwardUser(account);
                    }
                    return;
                }
                if (!isChat && (isInMeeting || isMeetingRoom(account) || isHost)) {
                    Log.i(TAG, "onClick: the account had in meeting or the account is meeting room or is host");
                    return;
                }
                if (isSameGroupMember && isChat) {
                    Log.w(TAG, "the account is group member !!! ");
                    Toast.makeText(mContext, mContext.getString(R.string.chat_group_member_not_click), 0).show();
                    return;
                }
                if (InviteManager.newInstance().isNowInvite() && ContactHelper.isMe(account)) {
                    Log.i(TAG, "onClick: meeting now me is disable select ");
                    return;
                }
            }
            if (sCurrentObj instanceof UCMContactInfo) {
                UCMContactInfo contactInfo = (UCMContactInfo) sCurrentObj;
                checked = InviteManager.newInstance().getSelectedContactIds().contains(InviteManager.newInstance().uniqueContactId(contactInfo));
            }
            // The capacity checks run only when not inviting into a meeting that is happening now.
            // Each check blocks only when the row is not yet checked, so an already selected item
            // can still be unselected at full capacity.
            if (!InviteManager.newInstance().isNowInvite()) {
                if (InviteManager.newInstance().isScheduleInvite()) {
                    if (ScheduleManager.newInstance().isMaxLimit(ScheduleManager.newInstance().getEmailEntities().size(), ScheduleManager.newInstance().getRemoteMeetings().size()) && !checked) {
                        Toast.makeText(mContext, R.string.invite_meeting_full, 0).show();
                        return;
                    }
                }
                if (InviteManager.newInstance().isCurrentMeetingFull() && !checked) {
                    Toast.makeText(mContext, R.string.invite_meeting_full, 0).show();
                    return;
                }
                if (isChat && InviteManager.newInstance().isChatMaxLimit() && !checked) {
                    Toast.makeText(mContext, R.string.invite_meeting_full, 0).show();
                    return;
                }
            }
            if (mode == MODE_PHONE) {
                obj = changeChecked(true, position);
            }
            if (mode == MODE_ENTERPRISE) {
                obj = changeChecked(false, position);
            }
            // Uses the same accounts, contacts, remote meetings order as getItem. With 3 accounts
            // and 2 contacts, position 3 gives changeChecked(true, 0) and position 5 gives
            // remoteMeetings[0].
            if (mode == MODE_ALL) {
                if (position < accounts.size()) {
                    obj = changeChecked(false, position);
                } else {
                    if (position < accounts.size() + contacts.size()) {
                        obj = changeChecked(true, position - accounts.size());
                    } else {
                        obj = (T) remoteMeetings.get(position - accounts.size() - contacts.size());
                    }
                }
            }
            if (mInviteChangeListener != null) {
                mInviteChangeListener.onCheckedChange(obj);
            }
        }
    }


    /**
     * LDAP accounts always count as online. Other accounts are online unless their status string
     * is exactly "0", so a null status also counts as online.
     */
    public boolean isOnline(UCMContactAccount account) {
        boolean online = !"0".equals(account.getStatus());
        boolean ldap = ContactHelper.isLdap(account);
        return ((ldap) ? true : online);
    }

    public boolean isMeetingRoom(UCMContactAccount account) {
        return "conference_room".equals(account.getAccount_type())
                || "videoconf_room".equals(account.getAccount_type());
    }

    public void setChatForward(boolean isChatForward) {
        this.isChatForward = isChatForward;
    }

    public void setOnChatForwardUserListener(OnChatForwardUserListener listener) {
        this.onChatForwardUserListener = listener;
    }
}
