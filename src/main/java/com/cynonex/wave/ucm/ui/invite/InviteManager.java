/*
 * Holds the selection state of the invite screens in one process-wide instance: checked accounts
 * and phone contacts, a single selected remote meeting, the extensions already in the current
 * call's conference, and mode flags. Each checked list has a parallel list of string keys that
 * updateCheckedIds rebuilds from it. Callers test membership by key, while the object lists keep
 * display order. setup resets selections and flags before a new invite session;
 * updateCurrentLineId then binds the session to a call line, either loading a scheduled meeting's
 * picks from ScheduleManager or reading the live conference. Count and limit checks combine these
 * lists with the conference's maximum size or a fixed chat group cap.
 */
package com.cynonex.wave.ucm.ui.invite;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.bean.xml.ConferenceDescription;
import com.cynonex.wave.ucm.bean.xml.ConferenceInfo;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.schedule.entity.RemoteMeeting;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.base.LineStatusBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请功能管理类
 */
public class InviteManager {

    private static final String TAG = "InviteManager";

    /**
     * Created lazily by newInstance and shared by every caller of it.
     */
    private static InviteManager instance;

    /**
     * Keys derived from checkedAccounts via ContactHelper.uniqueKey and from checkedContacts via
     * uniqueContactId; they match those lists only after updateCheckedIds has run since the last
     * change to them.
     */
    List<String> selectedAccountIds = new ArrayList<>();
    List<String> selectedContactIds = new ArrayList<>();

    /**
     * Selected items in display order. The getters hand out these list objects themselves, so a
     * caller that edits one must call updateCheckedIds to keep the key lists in step.
     */
    ArrayList<UCMContactAccount> checkedAccounts = new ArrayList<>();
    ArrayList<UCMContactInfo> checkedContacts = new ArrayList<>();
    /**
     * Extensions of the users already in the current line's conference, refilled by
     * updateCurrentMeetingParticipantIds.
     */
    ArrayList<String> meetingParticipantIds = new ArrayList<>();
    
    /**
     * Holds at most one meeting: updateRemoteMeetings replaces the content, and passing a
     * RemoteMeeting to updateCheckedList empties it.
     */
    List<RemoteMeeting> remoteMeetings = new ArrayList<>();

    /**
     * A negative id marks an invite for a scheduled meeting rather than a live call; see
     * updateCurrentLineId.
     */
    private int sCurrentLineId;
    private LineObj sCurrentLineObj;

    private boolean isScheduleInvite = false;

    //判断是否为语音会议
    private boolean isAudio = false;
    private boolean isChat = false;
    private boolean isNowInvite = false;
    private boolean isNewChat = false;

    private InviteManager() {
        super();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists. The second null
     * check stops two threads that both passed the first check from creating two instances.
     */
    public static InviteManager newInstance() {
        if (InviteManager.instance == null) {
            synchronized (InviteManager.class) {
                if (InviteManager.instance == null) {
                    InviteManager.instance = new InviteManager();
                }
            }
        }
        return InviteManager.instance;
    }

    /**
     * Clears every selection and mode flag for a new invite session. The current line id and line
     * object are left as they were, so updateCurrentLineId is what re-binds the session to a line.
     */
    public void setup() {
        selectedAccountIds.clear();
        selectedContactIds.clear();
        checkedAccounts.clear();
        checkedContacts.clear();
        isScheduleInvite = false;
        isAudio = false;
        isChat = false;
        isNowInvite = false;
        isNewChat = false;
        meetingParticipantIds.clear();
        remoteMeetings.clear();
    }

    /**
     * Cache select state
     *
     * @param data UCMContactAccount|UCMContactInfo|RemoteMeeting: local|ldap contact Account|contact info|remote meeting
     */
    public <T> void updateCheckedList(T data) {
        // Toggles data in the matching checked list: an item whose key is already selected is
        // removed, and any other item is added. Keys are rebuilt first so the membership test sees
        // the lists as they are now, and rebuilt again at the end so they match the change. Null
        // data only refreshes the keys.
        updateCheckedIds();
        if (data == null) return;
        boolean isSuccess;

        if (data instanceof UCMContactAccount) {
            UCMContactAccount uca = (UCMContactAccount) data;
            // Membership and removal below both use uniqueKey.
            String key = ContactHelper.uniqueKey(uca);
            isSuccess = selectedAccountIds.contains(key);
            if (isSuccess) {
                for (int i = 0; i < checkedAccounts.size(); i++) {
                    if (key.equals(ContactHelper.uniqueKey(checkedAccounts.get(i)))) {
                        checkedAccounts.remove(i);
                        break;
                    }
                }
            } else {
                if (isChat) {
                    checkedAccounts.add(uca);
                } else {
                    // Outside chat, the first account stays at the head and each new pick goes
                    // right after it. For example, [A] plus B gives [A, B], then adding C gives
                    // [A, C, B]. In chat, picks are appended.
                    checkedAccounts.add(checkedAccounts.size() > 0 ? 1 : 0, uca);
                }
            }
        }
        if (data instanceof UCMContactInfo) {
            UCMContactInfo uci = (UCMContactInfo) data;
            // Membership and removal both use contactId plus phone number, and removal takes the
            // first match.
            String id = uniqueContactId(uci);
            isSuccess = selectedContactIds.contains(id);
            if (isSuccess) {
                for (int j = 0; j < checkedContacts.size(); j++) {
                    if (id.equals(uniqueContactId(checkedContacts.get(j)))) {
                        checkedContacts.remove(j);
                        break;
                    }
                }
            } else {
                // Contacts are prepended, so the latest pick comes first.
                checkedContacts.add(0, uci);
            }
        }

        if (data instanceof RemoteMeeting) {
            // Any RemoteMeeting passed here deselects the held meeting, whichever it is; a meeting
            // is selected through updateRemoteMeetings.
            remoteMeetings.clear();
        }
        updateCheckedIds();
    }

    public void updateCheckedIds() {
        selectedAccountIds.clear();
        selectedContactIds.clear();
        for (UCMContactAccount uca : checkedAccounts) {
            selectedAccountIds.add(ContactHelper.uniqueKey(uca));
        }
        for (UCMContactInfo uci : checkedContacts) {
            selectedContactIds.add(uniqueContactId(uci));
        }
    }

    /**
     * Concatenation of contact id and phone number with a separator; e.g. contact 12 with number
     * 345 gives "12:345".
     */
    public String uniqueContactId(UCMContactInfo ucmContactInfo) {
        String uniqueId = ucmContactInfo.getContactId() + ":" + ucmContactInfo.getPhoneNumber();
        Log.d(TAG, "uniqueContactId: " + uniqueId);
        return uniqueId;
    }

    public List<String> getSelectedAccountIds() {
        return selectedAccountIds;
    }

    public List<String> getSelectedContactIds() {
        return selectedContactIds;
    }

    public ArrayList<UCMContactAccount> getCheckedAccounts() {
        return checkedAccounts;
    }

    public ArrayList<UCMContactInfo> getCheckedContacts() {
        return checkedContacts;
    }

    /**
     * Remote meetings count toward the total only in an audio conference. For example, 2 contacts,
     * 1 account and a held meeting give 4 when isAudio is true and 3 otherwise.
     */
    public int allCheckedCount() {
        return checkedContacts.size() + checkedAccounts.size() + (isAudio ? remoteMeetings.size() : 0);
    }

    public int getCurrentLineId() {
        return sCurrentLineId;
    }

    /**
     * A negative lineId marks a schedule invite, and the checked lists are replaced with the
     * scheduled meeting's accounts and contacts. Otherwise the line's conference participants and
     * audio flag are read. The line object is looked up in both cases.
     */
    public void updateCurrentLineId(int lineId) {
        this.isScheduleInvite = lineId < 0;
        this.sCurrentLineId = lineId;
        sCurrentLineObj = LineStatusBase.instance().getLineObj(sCurrentLineId);
        if (isScheduleInvite) {
            updateInviteCheckedParticipantIds();
        } else {
            updateCurrentMeetingParticipantIds();
        }
    }

    private void updateInviteCheckedParticipantIds() {
        checkedAccounts.clear();
        checkedContacts.clear();
        checkedAccounts.addAll(ScheduleManager.newInstance().getAccounts());
        checkedContacts.addAll(ScheduleManager.newInstance().getContacts());
        updateCheckedIds();
    }

    /**
     * Looks the line object up again while it is null, so a line that appeared after
     * updateCurrentLineId is still found.
     */
    public LineObj getCurrentLineObj() {
        if (sCurrentLineObj == null){
            sCurrentLineObj=LineStatusBase.instance().getLineObj(sCurrentLineId);
        }
        return sCurrentLineObj;
    }

    public ArrayList<String> getMeetingParticipantIds() {
        return meetingParticipantIds;
    }

    /**
     * With no line or no conference info this returns without clearing, so meetingParticipantIds
     * keeps its previous values. isAudio is updated whenever the line exists, even if the
     * conference info is missing.
     */
    public void updateCurrentMeetingParticipantIds() {
        LineObj lo = getCurrentLineObj();
        if (lo == null) {
            return;
        }
        // connect type 2: audio conference
        isAudio = lo.mConnectType == 2;
        Log.i(TAG, "updateCurrentMeetingParticipantIds: " + isAudio);

        ConferenceInfo conferenceInfo = lo.getConferenceInfo();
        if (conferenceInfo == null) {
            return;
        }
        meetingParticipantIds.clear();
        List<User> users = conferenceInfo.getUsers();
        if (users != null) {
            for (User u : users) {
                meetingParticipantIds.add(u.getExtension());
            }
        }
        Log.i(TAG, "updateCurrentMeetingParticipantIds: " + meetingParticipantIds);
    }

    /**
     * Reports full when checked items plus current conference users reach the maximum. For
     * example, a maximum of 10 with 7 users and 3 checked gives 10 >= 10, which is full. Unlike
     * allCheckedCount, the remote meeting counts whatever the call type. A missing description
     * gives a maximum of 0, so the result is then true; a missing line or conference info gives
     * false.
     */
    public boolean isCurrentMeetingFull() {
        LineObj lo = getCurrentLineObj();
        if (lo == null) {
            return false;
        }
        ConferenceInfo conferenceInfo = lo.getConferenceInfo();
        if (conferenceInfo == null) {
            return false;
        }
        ConferenceDescription cd = conferenceInfo.getConferenceDescription();
        List<User> users = conferenceInfo.getUsers();

        int maxCount = cd == null ? 0 : cd.getMaximumUserCount();
        int sCount = users == null ? 0 : users.size();
        int checkedCount = checkedAccounts.size() + checkedContacts.size() + remoteMeetings.size();

        Log.i(TAG, "isCurrentMeetingFull: maxCount = " +
                maxCount + " , sCount = " + sCount + " , checkedCount: " + checkedCount);
        return checkedCount + sCount >= maxCount;
    }

    /**
     * Returns false before Lollipop without reading the display. Otherwise it divides the long
     * side of the real display size by the short side, so landscape gives the same ratio as
     * portrait. For example, 1080x2160 gives 2.0 and returns true, while 1080x1920 gives about
     * 1.78 and returns false.
     */
    public boolean iaAllScreenDevice(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        float x, y;
        //判断横竖屏
        if (point.x < point.y) {
            x = point.x;
            y = point.y;
        } else {
            x = point.y;
            y = point.x;
        }
        return y / x >= 1.97F;
    }
    public boolean isScheduleInvite() {
        return isScheduleInvite;
    }


    public boolean isAudio() {
        return isAudio;
    }

    /**
     * Keeps only the given meeting, replacing any earlier one.
     */
    public void updateRemoteMeetings(RemoteMeeting remoteMeeting) {
        remoteMeetings.clear();
        remoteMeetings.add(remoteMeeting);
    }

    public List<RemoteMeeting> getRemoteMeetings() {
        return remoteMeetings;
    }

    public void isChat(boolean isChat) {
        this.isChat = isChat;
    }

    public boolean isChat() {
        return isChat;
    }

    public boolean isNowInvite() {
        return isNowInvite;
    }

    public void setNowInvite(boolean nowInvite) {
        isNowInvite = nowInvite;
    }

    /**
     * Caps picks at 500 minus the current group's member count, counting at least one member. For
     * example, a new chat with no members returns true once 499 accounts are checked, and a group
     * of 20 returns true from 480.
     */
    public boolean isChatMaxLimit() {
        int limit = 500;
        int size = ChatManager.newInstance().getGroupMemberIds().size();
        size = (size <= 0 ? 1 : size);
        return checkedAccounts.size() >= (limit - size);
    }

    public boolean isNewChat() {
        return isNewChat;
    }

    public void setNewChat(boolean newChat) {
        isNewChat = newChat;
    }
}
