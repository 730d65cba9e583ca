/*
 * Lets the user pick members of a group conversation and start a meeting with them. The selection
 * lives in two lists, accounts and their unique keys, which the member and selected-member
 * fragments change through updateSelectedAccounts, selectAll and clearAll; each change refreshes
 * the count label and the invite button. Invite opens the theme editor, and its callback, like the
 * audio/video popup, goes through isIdleLine, which either launches at once or first asks the user
 * to confirm. endCallAndLaunch ends calls, builds a JSON member list and asks ChatManager to
 * create the meeting; onSuccessFinish or onFailed then hides the loading indicator, and success
 * also closes the screen.
 */
package com.cynonex.chat.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cynonex.chat.listener.OnChatGroupConferenceFinishListener;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.dialog.BasePopupWindow;
import com.cynonex.chat.ui.fragment.ChatGroupConferenceThemeEditFragment;
import com.cynonex.chat.ui.fragment.ChatGroupMemberSelectFragment;
import com.cynonex.chat.ui.fragment.ChatGroupMemberSelectedFragment;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleMeetingModel;
import com.cynonex.wave.ucm.view.dialog.BottomDialog;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.garnelio.phone.base.LineObj;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.event.PhoneEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatGroupConferenceActivity extends ChatBaseActivity implements View.OnClickListener, OnChatGroupConferenceFinishListener {
    public  static final int TAB_MEMBERS = 0x00;
    public  static final int TAB_SELECTED = 0x01;
    public static final String TAG_MEMBERS = "TAG_MEMBERS";
    public static final String TAG_SELECTED = "TAG_SELECTED";
    public static final String TAG_EDIT_THEME = "TAG_EDIT_THEME";
    /**
     * Maps each tab constant to its fragment tag; filled in init and read by switchFragment(int).
     */
    private        final Map<Integer, String> tags = new HashMap<>();
    private              TextView tvCheckedCount;
    private              TextView btnInvite;
    private              BasePopupWindow launchConfPopup;
    private              long conversationId;
    private              String confTheme;
    /**
     * The fragment now shown. It stays null until the first switch, and that null makes the next
     * switch add the fragment instead of hiding another one.
     */
    private              Fragment sCurrentFragment;
    private              ChatGroupMemberSelectFragment conferenceFragment;
    private              ChatGroupMemberSelectedFragment conferenceSelectedFragment;
    private              ChatGroupConferenceThemeEditFragment themeEditFragment;
    /**
     * Last tab passed to switchFragment(int); onBackPressed decides from it.
     */
    private int sCurrentTab;
    /**
     * Both lists hold the same members, but not in the same order. updateSelectedAccounts puts a
     * new account at the front of selectAccounts and appends its key to selectAccountIds.
     * Copy-on-write iteration works on a snapshot, so the loop in endCallAndLaunch is not
     * disturbed by later changes.
     */
    public List<UCMContactAccount> selectAccounts = new CopyOnWriteArrayList<>();
    public List<String> selectAccountIds = new CopyOnWriteArrayList<>();
    private              UCMLoading ucmLoading;
    private              BottomDialog dialog;
    /**
     * Whether the requested launch is video. It is stored in a field because the confirmation
     * dialog in isIdleLine launches later and reads it then.
     */
    private              boolean pendingVideoCall;

    public static void start(Context context, long conversationId) {
        Intent i = new Intent(context, ChatGroupConferenceActivity.class);
        i.putExtra("conversationId", conversationId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_conference);
        setImmersionMode();

        selectAccounts.clear();
        selectAccountIds.clear();
        finView();
        init();
        registerSoftInputReviseLayout();
    }

    private void finView() {
        tvCheckedCount = (TextView) findViewById(R.id.tv_invite_count);
        btnInvite = (TextView) findViewById(R.id.btn_invite);
        btnInvite.setOnClickListener(this);
        tvCheckedCount.setOnClickListener(this);

        ucmLoading = new UCMLoading(this);
    }

    private void init() {
        tags.put(TAB_MEMBERS, TAG_MEMBERS);
        tags.put(TAB_SELECTED, TAG_SELECTED);
        // Defaults to 0 when the extra is missing.
        conversationId = getIntent().getLongExtra("conversationId", 0);
        conferenceFragment = ChatGroupMemberSelectFragment.newInstance(getString(R.string.chat_group_launch_conference_title), conversationId, new ArrayList<>(), false);
        conferenceSelectedFragment = new ChatGroupMemberSelectedFragment();
        // getConfTheme also stores the default theme in confTheme, so a launch from the
        // audio/video popup uses it even if the user never edits it.
        themeEditFragment = ChatGroupConferenceThemeEditFragment.newInstance(getConfTheme());

        // Showing the members tab first and then refreshing the count starts the screen with a
        // zero count and a disabled invite button.
        switchFragment(TAB_MEMBERS);
        updateSelectCount();
    }

    private String getConfTheme() {
        String nickName = ContactHelper.fullName(this, ContactCache.newCache().getMeAccount());
        confTheme = String.format(getString(com.cynonex.ucm.R.string.instant_meeting_by), nickName);
        return confTheme;
    }


    /**
     * A tab value other than the two constants changes no fragment but is still recorded in
     * sCurrentTab.
     */
    public void switchFragment(int tabPosition) {
        String tag = tags.get(tabPosition);

        switch (tabPosition) {
            case TAB_MEMBERS:
                switchFragment(conferenceFragment, tag);
                break;
            case TAB_SELECTED:
                switchFragment(conferenceSelectedFragment, tag);
                break;
        }
        sCurrentTab = tabPosition;
    }

    /**
     * The first call only adds. Later calls hide the current fragment and show the target, and
     * they add the target too unless it is both added and found by tag. commitAllowingStateLoss
     * lets a switch run even after the activity state has been saved.
     */
    private void switchFragment(Fragment fragment, String tag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (sCurrentFragment == null) {
            ft.add(R.id.container, fragment, tag).show(fragment);

        } else {
            Fragment f = fm.findFragmentByTag(tag);
            if (fragment.isAdded() && f != null)
                ft.hide(sCurrentFragment).show(fragment);
            else
                ft.add(R.id.container, fragment, tag).hide(sCurrentFragment).show(fragment);
        }
        sCurrentFragment = fragment;
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back steps out of the selected tab first, then out of member search, and only after that
        // leaves the screen.
        if (TAB_SELECTED == sCurrentTab) {
            switchFragment(TAB_MEMBERS);
        } else if (sCurrentTab == TAB_MEMBERS && conferenceFragment.isSearchMode()) {
            conferenceFragment.cancelSearchMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selectAccounts.clear();
        selectAccountIds.clear();

        // Closes any popup, loading indicator or confirmation dialog so none stays open after the
        // activity is gone.
        dismissLaunchPopup();
        dismissLoading();

        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Acts as a toggle keyed by ContactHelper.uniqueKey. If the key is already present, the
     * account and its key are removed; otherwise both are added. Tapping the same contact twice
     * leaves the selection as it was, and null is ignored.
     */
    public void updateSelectedAccounts(UCMContactAccount selectedContact) {
        if (selectedContact == null) {
            return;
        }
        String accountId = ContactHelper.uniqueKey(selectedContact);
        if (selectAccountIds.contains(accountId)) {
            selectAccounts.remove(selectedContact);
            selectAccountIds.remove(accountId);
        } else {
            selectAccounts.add(0, selectedContact);
            selectAccountIds.add(accountId);
        }
        updateSelectCount();
    }

    private void updateSelectCount() {
        // Example: with 0 selected, the label shows 0 and the button gets the disabled background
        // and cannot be clicked; with 3 selected, the label shows 3 and both views are enabled.
        int count = selectAccounts.size();
        boolean canInvite = count > 0;

        tvCheckedCount.setText(String.format(getString(R.string.invite_checked_count), count + ""));
        btnInvite.setBackgroundResource(canInvite ? R.drawable.shape_invite_button_enable_background : R.drawable.shape_invite_button_disable_background);

        btnInvite.setClickable(canInvite);
        btnInvite.setEnabled(canInvite);
        tvCheckedCount.setEnabled(canInvite);
        tvCheckedCount.setClickable(canInvite);
    }

    /**
     * A new popup is built and stored on each call. Audio and video set pendingVideoCall first, so
     * a launch deferred by isIdleLine's dialog keeps the chosen mode. Tapping the background or
     * cancel only closes the popup.
     */
    public void showGroupLaunchConference() {
        View layout = findViewById(android.R.id.content);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_chat_group_launch_conference, null, false);
        view.findViewById(R.id.btn_audio_call).setOnClickListener(v -> {
            dismissLaunchPopup();
            pendingVideoCall = false;
            if (isIdleLine()) {
                endCallAndLaunch(confTheme, false);
            }
        });
        view.findViewById(R.id.btn_video_call).setOnClickListener(v -> {
            dismissLaunchPopup();
            pendingVideoCall = true;
            if (isIdleLine()) {
                endCallAndLaunch(confTheme, true);
            }
        });
        view.setOnClickListener(v -> dismissLaunchPopup());
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissLaunchPopup());

        launchConfPopup = new BasePopupWindow(this);
        launchConfPopup.setBackgroundAlpha(this, 0.5f);
        launchConfPopup.setContentView(view);
        if (!launchConfPopup.isShowing()) {
            launchConfPopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
        }
    }

    private void showEditThemeDialog() {
        // The callback is set again each time before showing. It replaces confTheme with the
        // edited theme and always launches as video.
        themeEditFragment.setOnConferenceThemeCallback(confTheme -> {
            L.i(TAG, "conference theme: %s", confTheme);
            this.confTheme = confTheme;

            pendingVideoCall = true;
            if (isIdleLine()) {
                endCallAndLaunch(this.confTheme, true);
            }
        });

        themeEditFragment.show(getFragmentManager(), TAG_EDIT_THEME);
    }

    /**
     * Accounts for which ContactHelper.isMe is true are left out. Every other account becomes one
     * JSON object, and the array is passed as a string with the conversation id, theme and video
     * flag. This activity is the finish listener. Any exception is caught and printed, and the
     * screen stays open.
     */
    private void endCallAndLaunch(String confTheme, boolean videoCall) {
        try {
            // Hang up every line whose connect type is 1 or 2 before launching the meeting
            for (LineObj line : LineStatusBase.instance().getAllLine()) {
                if (line.mConnectType != 2 && line.mConnectType != 1) {
                    continue;
                }
                UCMLog.d(TAG, "endCallAndLaunch +++ END_LINE");
                PhoneEventHandler.handleEvent(2, line.getLineId());
            }

            JSONArray arr = new JSONArray();
            L.i(TAG, "select accounts size: %d", selectAccounts.size());
            for (UCMContactAccount account : selectAccounts) {
                L.i(TAG, "account: %s", account.toString());
                if (ContactHelper.isMe(account)) {
                    continue;
                }

                JSONObject obj = new JSONObject();
                obj.put("member_extension", account.getDialExtension(IMContactCache.instance().getLocalDeviceId()));
                obj.put("email", account.getEmail());
                obj.put("first_name", account.getFirst_name());
                obj.put("last_name", account.getLast_name());
                obj.put("location", ScheduleMeetingModel.getLocationType(account));
                // Every invited member is sent as a non-admin.
                obj.put("is_admin", "no");
                arr.put(obj);
            }

            // The loading indicator stays up until onSuccessFinish or onFailed hides it.
            showLoading();
            ChatManager.newInstance().createGroupChatMeeting(this, conversationId, arr.toString(), confTheme, videoCall, true, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissLaunchPopup() {
        if (launchConfPopup != null) {
            launchConfPopup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The count label opens the selected-members tab; the invite button opens the theme
        // editor.
        if (v.getId() == R.id.tv_invite_count) {
            doSelected();
        } else if (v.getId() == R.id.btn_invite) {
            showEditThemeDialog();
        }
    }

    private void doSelected() {
        // With nothing selected, the selected-members tab is not opened.
        if (selectAccounts.size() == 0) {
            return;
        }
        switchFragment(TAB_SELECTED);
    }

    public void clearAll() {
        selectAccounts.clear();
        selectAccountIds.clear();
        updateSelectCount();
    }

    /**
     * Replaces the whole selection with the given accounts, skipping the user's own account by
     * user id through ChatManager.isMe. The count is refreshed once at the end, not once per
     * account.
     */
    public void selectAll(List<UCMContactAccount> accounts) {
        clearAll();
        for (UCMContactAccount account : accounts) {
            if (ChatManager.newInstance().isMe(account.getUser_id())) {
                continue;
            }
            selectAccountIds.add(ContactHelper.uniqueKey(account));
            selectAccounts.add(account);
        }
        updateSelectCount();
    }

    @Override
    public void onSuccessFinish() {
        L.i(TAG, "finish ChatGroupConferenceActivity ");

        dismissLoading();
        finish();
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        dismissLoading();
    }

    /**
     * Returns true only when no lines exist. Otherwise it shows a confirmation dialog and returns
     * false. Confirming launches a meeting with the current theme, as audio or video as was asked
     * for. The dialog is kept in a field so onDestroy can dismiss it.
     */
    private boolean isIdleLine() {
        if (LineStatusBase.instance().getAllLine().isEmpty()) {
            return true;
        }

        dialog = new BottomDialog(ChatGroupConferenceActivity.this);
        dialog.setSureRes(com.cynonex.ucm.R.string.create, true);
        dialog.setTitles(com.cynonex.ucm.R.string.call_hangup_other);
        // confTheme and pendingVideoCall are read when the user confirms, not when the dialog is
        // built, so the latest choice is launched.
        dialog.setSureListener(v -> {
            dialog.dismiss();
            endCallAndLaunch(confTheme, pendingVideoCall);
        });
        dialog.show();
        return false;
    }

    private void showLoading() {
        // The checks keep the indicator from being shown twice or dismissed when it is already
        // hidden.
        if (ucmLoading != null && !ucmLoading.isShowing()) {
            ucmLoading.show();
        }
    }

    private void dismissLoading() {
        if (ucmLoading != null && ucmLoading.isShowing()) {
            ucmLoading.dismiss();
        }
    }
}
