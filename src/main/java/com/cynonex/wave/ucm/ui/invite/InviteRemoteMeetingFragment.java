/*
 * A screen where the user enters a remote meeting number and password and adds that meeting to the
 * current invite. On resume the fields are filled from ScheduleParameter. When the fragment is
 * shown again, they are filled from ScheduleParameter for a schedule invite, or from the first
 * remote meeting in InviteManager for an audio invite. The OK action in the action bar is enabled
 * only while the trimmed number is non-empty. Pressing OK builds a RemoteMeeting and stores it in
 * ScheduleManager and/or InviteManager, depending on the invite mode, unless that mode reports the
 * meeting full. It then refreshes the host's checked count and goes back.
 */
package com.cynonex.wave.ucm.ui.invite;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.schedule.entity.RemoteMeeting;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;

/**
 * Only the meeting number field gets this TextWatcher, so edits to the password never change
 * whether OK is enabled.
 */
public class InviteRemoteMeetingFragment extends UCMBaseFragment implements View.OnClickListener, TextWatcher {
    private EditText edtMeetingNumber;
    private EditText edtMeetingPwd;
    /**
     * Set in onAttach and used for strings, toasts and hiding the keyboard, so the view methods
     * rely on attachment having happened first.
     */
    private Activity mActivity;
    private TextView tvActionBarMenu;
    private static final String TAG = InviteRemoteMeetingFragment.class.getSimpleName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_remote_meeting_room, container, false);
        setSpace(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
    }

    private void findView(View view) {
        TextView tvActionBarTitle = view.findViewById(R.id.actionbar_title);
        tvActionBarMenu = view.findViewById(R.id.actionbar_menu);
        edtMeetingNumber = view.findViewById(R.id.edt_meeting_number);
        edtMeetingPwd = view.findViewById(R.id.edt_meeting_pwd);
        tvActionBarMenu.setText(mActivity.getString(R.string.ok));
        tvActionBarTitle.setText(mActivity.getString(R.string.schedule_remote_meeting));
        view.findViewById(R.id.actionbar_back).setOnClickListener(this);
        edtMeetingNumber.addTextChangedListener(this);
        tvActionBarMenu.setOnClickListener(this);
        // The watcher only reacts to later edits, so the starting enabled state is computed once
        // here after the listeners are wired.
        enabledBtnOK(!TextUtils.isEmpty(edtMeetingNumber.getText().toString().trim()));
    }


    /**
     * Enabling and the visual state change together: for b false the menu is disabled and drawn at
     * half opacity, for true it is enabled at full opacity.
     */
    private void enabledBtnOK(boolean b) {
        tvActionBarMenu.setAlpha(b ? 1f : .5f);
        tvActionBarMenu.setEnabled(b);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This overwrites whatever the user had typed with the stored schedule values, whatever
        // the invite mode.
        edtMeetingNumber.setText(ScheduleParameter.newInstance().getRemoteConferenceId());
        edtMeetingPwd.setText(ScheduleParameter.newInstance().getRemoteConferencePwd());
        enabledBtnOK(!TextUtils.isEmpty(edtMeetingNumber.getText().toString().trim()));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            if (InviteManager.newInstance().isScheduleInvite()) {
                edtMeetingNumber.setText(ScheduleParameter.newInstance().getRemoteConferenceId());
                edtMeetingPwd.setText(ScheduleParameter.newInstance().getRemoteConferencePwd());
            } else if (InviteManager.newInstance().isAudio()) {
                // With an audio invite and no stored remote meetings, the fields keep their
                // previous text.
                if (InviteManager.newInstance().getRemoteMeetings().size() > 0) {
                    edtMeetingNumber.setText(InviteManager.newInstance().getRemoteMeetings().get(0).getMeetingId());
                    edtMeetingPwd.setText(InviteManager.newInstance().getRemoteMeetings().get(0).getMeetingPwd());
                }
            }
            enabledBtnOK(!TextUtils.isEmpty(edtMeetingNumber.getText().toString().trim()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                getActivity().onBackPressed();
                break;
            case R.id.actionbar_menu:
                saveRemoteMeeting();
                break;

        }
    }

    /**
     * Both fields are trimmed before use, so a number of " 123 " is saved as "123".
     */
    private void saveRemoteMeeting() {
        Common.hideSoft(mActivity);
        String remoteMeetingId = edtMeetingNumber.getText().toString().trim();
        String remoteMeetingPwd = edtMeetingPwd.getText().toString().trim();
        RemoteMeeting remoteMeeting = new RemoteMeeting();
        remoteMeeting.setMeetingId(remoteMeetingId);
        remoteMeeting.setMeetingPwd(remoteMeetingPwd);
        // For a schedule invite the limit is checked against the current email invitee count and
        // remote meeting count; when isMaxLimit reports true, a toast is shown and nothing is
        // stored.
        if (InviteManager.newInstance().isScheduleInvite() && ScheduleManager.newInstance().isMaxLimit(ScheduleManager.newInstance().getEmailEntities().size(), ScheduleManager.newInstance().getRemoteMeetings().size())) {
            Toast.makeText(mActivity, R.string.invite_meeting_full, 0).show();
            return;
        }
        // The audio limit check also runs before any update, so a full meeting leaves both
        // managers unchanged.
        if (InviteManager.newInstance().isAudio() && InviteManager.newInstance().isCurrentMeetingFull()) {
            Toast.makeText(mActivity, R.string.invite_meeting_full, 0).show();
            return;
        }
        // The two mode checks are independent, so if both flags hold the meeting is stored in both
        // managers.
        if (InviteManager.newInstance().isScheduleInvite()) {
            ScheduleManager.newInstance().updateRemoteMeetings(remoteMeeting);
        }
        if (InviteManager.newInstance().isAudio()) {
            InviteManager.newInstance().updateRemoteMeetings(remoteMeeting);
        }
        ((InviteActivity) getActivity()).updateCheckedCount();
        getActivity().onBackPressed();
        // The fields are cleared after leaving, so a later showing starts empty unless
        // onHiddenChanged or onResume refills them.
        edtMeetingPwd.setText("");
        edtMeetingNumber.setText("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-evaluated on every edit of the number: whitespace-only text such as "  " counts as
        // empty and disables OK.
        enabledBtnOK(!TextUtils.isEmpty(s.toString().trim()));
    }
}
