/*
 * Lets a user start a conference from a chat session. launchConf stores the session id and shows a
 * theme-editing fragment prefilled with a default title. The fragment's callback,
 * onConferenceThemeCall, checks for phone lines: with none it launches at once with the instant
 * flag true, otherwise a bottom dialog asks first and confirming launches with the flag false. A
 * launch ends connected lines, turns the invite component's selected accounts, contacts and emails
 * into a JSON invitation list, shows a loading dialog and hands everything to ChatManager with
 * this object as finish listener. The activity is held weakly, and most UI steps are skipped once
 * it is gone.
 */
package com.cynonex.chat.util;

import android.app.Activity;

import com.cynonex.chat.listener.OnChatGroupConferenceFinishListener;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.fragment.ChatGroupConferenceThemeEditFragment;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.schedule.entity.EmailEntity;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleMeetingModel;
import com.cynonex.wave.ucm.view.dialog.BottomDialog;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.garnelio.phone.base.LineObj;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.event.PhoneEventHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatConfLauncher implements ChatGroupConferenceThemeEditFragment.OnConferenceThemeCallback,
        OnChatGroupConferenceFinishListener {
    public static final String TAG="ChatConfLauncher";

    /**
     * Both outcomes of createGroupChatMeeting only hide the loading dialog that endCallAndLaunch
     * showed; errorCode and errorMsg are not used.
     */
    @Override
    public void onSuccessFinish() {
        dismissLoading();
    }

    @Override
    public void onFailed(int errorCode,String errorMsg) {
        dismissLoading();
    }

    /**
     * A WeakReference keeps the launcher from holding the activity alive, so getActivity can
     * return null later and callers must check it.
     */
    public ChatConfLauncher(Activity activity) {
        this.reference = new WeakReference<>(activity);
    }

    WeakReference<Activity> reference;
    ChatGroupConferenceThemeEditFragment themeEditFragment;
    /**
     * Set by launchConf and read by endCallAndLaunch, so launchConf must run before any theme
     * callback arrives.
     */
    long sessionId;
    /**
     * Holds the default title from getConfTheme until onConferenceThemeCall replaces it with the
     * user's text; the bottom dialog's listener reads this field when it is confirmed.
     */
    String confTheme;
    BottomDialog dialog;
    /**
     * Created lazily by showLoading and set to null by dismissLoading, so each launch builds a
     * fresh dialog for the current activity.
     */
    UCMLoading ucmLoading;

    public void launchConf(long sessionId) {
        this.sessionId = sessionId;

        // With the activity gone nothing is shown, but sessionId has already been stored.
        if (getActivity() != null) {
            themeEditFragment = ChatGroupConferenceThemeEditFragment.newInstance(getConfTheme());
            themeEditFragment.show(getActivity().getFragmentManager(), TAG);
            // The callback is attached after show; the fragment later reports the chosen theme
            // through onConferenceThemeCall.
            themeEditFragment.setOnConferenceThemeCallback(this);
        }

    }

    /**
     * Formats the instant_meeting_by string with the user's own full name; without an activity it
     * returns the previous confTheme unchanged, which is null on the first call.
     */
    private String getConfTheme() {
        if (getActivity() != null) {
            String username = ContactHelper.fullName(getActivity(), ContactCache.newCache().getMeAccount());
            confTheme = String.format(getActivity().getString(R.string.instant_meeting_by), username);
        }
        return confTheme;
    }


    Activity getActivity() {
        if (reference != null) {
            return reference.get();
        }
        return null;
    }

    @Override
    public void onConferenceThemeCall(String theme) {
        this.confTheme = theme;
        // When isIdleLine returns false the launch is not lost: it is left to the confirmation
        // dialog, or dropped if the activity is gone.
        if (isIdleLine()) {
            endCallAndLaunch(confTheme, true);
        }
    }

    /**
     * Returns true only when there are no lines at all; any line, whatever its connect type, leads
     * to the confirmation dialog, while endCallAndLaunch ends only lines of connect type 1 or 2.
     */
    private boolean isIdleLine() {
        List<LineObj> list = LineStatusBase.instance().getAllLine();
        if (list.isEmpty()) {
            return true;
        } else if (getActivity() == null) {
            return false;
        } else {
            dialog = new BottomDialog(getActivity());
            dialog.setSureRes(R.string.create, true);
            dialog.setTitles(R.string.call_hangup_other);
            dialog.setSureListener(v -> {
                dialog.dismiss();
                // Launching from the dialog passes false for the instant flag, unlike the direct
                // path in onConferenceThemeCall.
                endCallAndLaunch(confTheme, false);
            });
            dialog.show();
            return false;
        }
    }

    private void endCallAndLaunch(String theme, boolean Instant) {
        try {
            List<LineObj> list = LineStatusBase.instance().getAllLine();
            for (LineObj lineObj : list) {
                if (lineObj.mConnectType == 2
                        || lineObj.mConnectType == 1) {
                    UCMLog.d(TAG,"endCallAndLaunch +++ END_LINE");
                    PhoneEventHandler.handleEvent(2,
                            lineObj.getLineId());
                }
            }
            // The selections are copied into new lists before the invite component and cache are
            // cleared below, and the loops read only these copies.
            ArrayList<UCMContactInfo> selectedContacts = new ArrayList<UCMContactInfo>(InviteComponent.newInstance().getSelectedContacts());
            ArrayList<UCMContactAccount> selectedAccounts = new ArrayList<UCMContactAccount>(InviteComponent.newInstance().getSelectedAccounts());
            ArrayList<EmailEntity> selectedEmails = new ArrayList<EmailEntity>(InviteComponent.newInstance().getSelectedEmails());
            InviteComponent.newInstance().clear();
            InviteCache.newCache().clear();
            // Every entry gets the same six keys with is_admin "no". For example, three selected
            // accounts, one of them the user's own, plus one contact and one email give four
            // entries.
            JSONArray invitation_list = new JSONArray();
            for (UCMContactAccount participant : selectedAccounts) {
                // The user's own account is skipped so they are not invited to their own meeting.
                if (ContactHelper.isMe(participant))
                    continue;
                JSONObject participant_info = new JSONObject();
                participant_info.put("member_extension", participant.getDialExtension(IMContactCache.instance().getLocalDeviceId()));
                participant_info.put("email", participant.getEmail());
                participant_info.put("first_name", participant.getFirst_name());
                participant_info.put("last_name", participant.getLast_name());
                participant_info.put("location", ScheduleMeetingModel.getLocationType(participant));
                participant_info.put("is_admin", "no");
                invitation_list.put(participant_info);
            }
            for (UCMContactInfo contact : selectedContacts) {
                L.i(TAG,"contact: %s",contact.toString());
                JSONObject contact_info = new JSONObject();
                contact_info.put("member_extension", contact.getPhoneNumber());
                contact_info.put("email", contact.getEmail());
                contact_info.put("first_name", contact.getFirstName());
                contact_info.put("last_name", contact.getLastName());
                contact_info.put("location", "special");
                contact_info.put("is_admin", "no");
                invitation_list.put(contact_info);
            }
            // Bare email invitees have no extension or name, so those keys are set to empty
            // strings rather than left out.
            for (EmailEntity entity : selectedEmails) {
                L.i(TAG,"entity: %s",entity.toString());
                JSONObject entity_info = new JSONObject();
                entity_info.put("member_extension", "");
                entity_info.put("email", entity.getEmail());
                entity_info.put("first_name", "");
                entity_info.put("last_name", "");
                entity_info.put("location", "special");
                entity_info.put("is_admin", "no");
                invitation_list.put(entity_info);
            }
            // Shown just before the request; onSuccessFinish or onFailed hides it. An exception
            // raised earlier in the try block means no loading dialog ever appears.
            showLoading();
            ChatManager.newInstance().createGroupChatMeeting(getActivity(), sessionId, invitation_list.toString(), theme, Instant, true,this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Repeated calls do not stack dialogs: one is created only when none exists and the activity
     * is alive, and shown only if not already showing.
     */
    private void showLoading() {
        if (null == ucmLoading && getActivity() != null)
            ucmLoading = new UCMLoading(getActivity());
        if (null != ucmLoading&&!ucmLoading.isShowing())
            ucmLoading.show();
    }

    /**
     * The field is cleared even when the dialog was not showing, so the next showLoading binds a
     * new dialog to the then-current activity.
     */
    private void dismissLoading() {
        if (null != ucmLoading && ucmLoading.isShowing()) {
            ucmLoading.dismiss();
        }
        ucmLoading = null;
    }

    /**
     * Only the fragment's callback link is cleared, so a later theme choice no longer reaches
     * onConferenceThemeCall.
     */
    public void release() {
        if (themeEditFragment != null) {
            themeEditFragment.setOnConferenceThemeCallback(null);
            themeEditFragment = null;
        }

    }
}
