/*
 * Hands the finished invite selection back to the scheduling flow in one of three ways. It copies
 * the selected accounts, contacts, emails and remote rooms from InviteComponent, checks their
 * email format and stores the edited emails in InviteCache. When editing invitees, it replaces
 * ScheduleManager's lists and closes. When started from a chat schedule, it opens the schedule
 * screen flagged as carrying invite data. Otherwise it returns RESULT_OK with the format-check
 * result.
 */
package com.cynonex.wave.ucm.ui.invite.component;

import android.app.Activity;
import android.content.Intent;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.schedule.IntentExtra;
import com.cynonex.wave.ucm.ui.schedule.ScheduleMeetingActivity;
import com.cynonex.wave.ucm.ui.schedule.entity.RemoteMeeting;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wave.ucm.ui.schedule.util.ScheduleHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description: 到排程界面的邀请.
 */
public class InviteSchedule {
    public static final String TAG = "InviteSchedule";

    /**
     * 跳转到排程界面
     */
    public void toScheduleMeeting(Activity activity) {
        boolean editInvitee = ScheduleManager.newInstance().isEditInvitee();
        L.i(TAG, "editInvitee: %b", editInvitee);
        // Snapshots of the selection are taken before any list is changed below.
        List<UCMContactAccount> accounts = new ArrayList<>(InviteComponent.newInstance().getSelectedAccounts());
        List<UCMContactInfo> contacts = new ArrayList<>(InviteComponent.newInstance().getSelectedContacts());
        List externalRecipients = new ArrayList<>(InviteComponent.newInstance().getSelectedEmails());
        List<RemoteMeeting> inviteRemoteRooms = new ArrayList<>(InviteComponent.newInstance().getSelectedMeetings());
        Map<String, String> editEmailMap = InviteComponent.newInstance().getEditEmailMap();

        L.d(TAG, "accounts: %d", accounts.size());
        L.d(TAG, "contacts: %d", contacts.size());
        L.d(TAG, "emails: %d", externalRecipients.size());
        L.d(TAG, "meetings: %d", inviteRemoteRooms.size());
        L.d(TAG, "toScheduleMeeting editEmailMap: %d", editEmailMap.size());

        boolean checkEmailFormat = ScheduleHelper.checkEmailFormat(accounts, contacts, editEmailMap);
        L.d(TAG, "toScheduleMeeting checkEmailFormat: %b", checkEmailFormat);
        // The edited emails are stored in InviteCache before the branch is chosen, so every path
        // gets them.
        InviteCache.newCache().updateEditEmail(editEmailMap);
        if (editInvitee) {
            // Clearing first means the invitee lists are replaced, not merged.
            ScheduleManager.newInstance().getAccounts().clear();
            ScheduleManager.newInstance().getContacts().clear();
            ScheduleManager.newInstance().getRemoteMeetings().clear();
            ScheduleManager.newInstance().getEmailEntities().clear();

            ScheduleManager.newInstance().getAccounts().addAll(accounts);
            ScheduleManager.newInstance().getContacts().addAll(contacts);
            ScheduleManager.newInstance().getRemoteMeetings().addAll(inviteRemoteRooms);
            ScheduleManager.newInstance().getEmailEntities().addAll(externalRecipients);
            ScheduleManager.newInstance().updateEditEmails(editEmailMap);
            activity.finish();
        } else if (InviteComponent.newInstance().fromChatSchedule) {
            // Request code 2002 with hasInviteData starts the schedule screen; this branch leaves
            // the current activity open.
            IntentExtra extra = new IntentExtra.Builder()
                    .requestCode(2002)
                    .hasInviteData(true)
                    .build();
            ScheduleMeetingActivity.startScheduleMeeting(activity, extra);
        } else {
            Intent intent = new Intent();
            // The caller receives the format-check result under the "checkEmailFormat" extra.
            intent.putExtra("checkEmailFormat", checkEmailFormat);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
