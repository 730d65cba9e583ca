/*
 * Drives the schedule and edit meeting form. Its state lives in the objects returned by
 * ScheduleParameter.newInstance() and ScheduleManager.newInstance(), which the code treats as
 * shared stores: one method writes a value and another reads it back. setupDefault copies that
 * state into the views on resume and whenever the fragment is shown again. Text watchers, row
 * clicks and storeEditText (on pause or hide) write user edits back. commitMeeting runs a fixed
 * chain of checks and then hands the request to ScheduleMeetingModel, which reports back through
 * the view-interface callbacks such as onUpdateMeetingRooms, onScheduleSuccess, onFailed and
 * onRefreshMeetingTime. Time, time zone, cycle, invitee and offline room screens are reached
 * through ScheduleMeetingActivity.switchFragment with int codes.
 */
package com.cynonex.wave.ucm.ui.schedule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.bean.json.AllConferenceExtensionEntity;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.ui.widget.TouchNestedScrollView;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.bean.InviteData;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceDayTime;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceTime;
import com.cynonex.wave.ucm.ui.schedule.entity.MeetingRoomType;
import com.cynonex.wave.ucm.ui.schedule.entity.MeetingType;
import com.cynonex.wave.ucm.ui.schedule.entity.OfflineConferenceTime;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleResult;
import com.cynonex.wave.ucm.ui.schedule.entity.TimeEntity;
import com.cynonex.wave.ucm.ui.schedule.model.IScheduleMeetingAndSessionView;
import com.cynonex.wave.ucm.ui.schedule.model.IScheduleMeetingTimeView;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleMeetingModel;
import com.cynonex.wave.ucm.ui.schedule.util.ScheduleHelper;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;
import com.cynonex.wavesdk.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements both schedule view interfaces so that ScheduleMeetingModel can push room lists,
 * results, errors and time lists back into this screen.
 */
public class ScheduleMeetingFragment extends ScheduleBaseTimeFragment implements IScheduleMeetingAndSessionView,
        IScheduleMeetingTimeView {
    private static final String TAG = "ScheduleMeetingFragment";
    /**
     * These mode codes are checked by isNotClickable. Some of the same ints are also passed to
     * ScheduleMeetingActivity.switchFragment, for example VIEW_MEETING_DATE in toSelectTime and
     * VIEW_MEETING_CYCLE in selectOfflineMeetingRoom.
     */
    public static final int VIEW_MEETING_DATE = 1;
    public static final int VIEW_MEETING_START_TIME = 2;
    public static final int VIEW_MEETING_END_TIME = 3;
    public static final int VIEW_MEETING_CYCLE = 4;
    public static final int VIEW_MEETING_TIME_ZONE = 5;

    /**
     * isInvalid rejects these exact strings outright, before it runs its character-pattern test. A
     * listed code that would pass the pattern test is still rejected.
     */
    private static final String[] constPwd = {"123123", "5201314", "7758521", "654321", "1314520", "123321",
            "123654", "5211314", "1230123", "987654321", "147258", "123123123", "7758258", "520520",
            "789456", "159357", "112233", "456123", "110110", "521521", "789456123",
            "159753", "987654", "115415", "123000", "123789", "100200", "121212",
            "111222", "123654789", "12301230", "456456", "666888", "168168",
            "4655321", "321321"};
    /**
     * Wraps the array as a list so that isInvalid can use contains for the lookup.
     */
    private final List<String> constPwsList = Arrays.asList(constPwd);
    /**
     * Filled from a string-array resource in initModel. formatTime reads index 0 for hours up to
     * 12 and index 1 for later hours, so the resource needs at least two entries.
     */
    private final ArrayList<String> afternoons = new ArrayList<>();
    /**
     * Pads to two digits, so 7 becomes "07" and 12 stays "12".
     */
    private final NumberFormat numberFormat = new DecimalFormat("00");
    /**
     * Participant ceiling that commitMeeting enforces only for offline meetings: 299 participants
     * pass and 300 are rejected.
     */
    private static final int MEMBER_CAPACITY = 299;
    private TextView publicRoomTv2;
    private TextView mMeetingRoomKeyTv;
    private TextView mMeetingRoomTv;
    private TextView mMeetingTypeTv;
    private TextView publicRoomEdt2;
    private TextView hostTv;
    private TextView hostEmailErrorTv;
    private EditText mMeetingSubjectEdt;
    private TextView timeZoneTv;
    private TextView emailRemindTv;
    private TextView meetingCycleTv;
    private TextView inviteesTv;
    private EditText hostEmailEdt;
    private EditText hostCodeEdt;
    private EditText meetingPwdEdt;
    private EditText meetingDescEdt;
    private View hostSettingsView;
    private View advancedSettingsView;
    private TextView tvHostErrorTip;
    private TextView tvPwdErrorTip;
    private TextView hostSettingsTv, advancedSettingsTv;
    private TextView tvActionbarTitle;
    private TextView btnSchedule;
    private Switch cameraSwitch;
    private Switch onlySwitch;
    private Switch callSwitch;
    private Switch inviteSwitch;
    private Switch waitSwitch;
    private Switch joinSwitch;
    private View mMeetingTypeRow;
    private View mMeetingRoomRow;
    private View mMeetingTimeRow;
    private View itemCall;
    private View itemWait;
    private View itemOnly;
    private View itemEmailRemind;
    private View itemEmailRemindSwitch;
    private View itemPermission;
    private View itemAllowUnmute;
    private Switch allowUnmuteSwitch;
    private Switch emailReminerSwitch;
    private TouchNestedScrollView nestedScrollView;
    private ScheduleMeetingModel mModel;
    /**
     * Set only in the editable branch of setupDefault and forced to false for history meetings.
     * isNotClickable and setupTextColor read it to lock cycle and time rows while a repeating
     * series is edited.
     */
    private boolean isRepeat = false;
    /**
     * Read once in findView from ScheduleManager, so a later change to the manager's history flag
     * does not reach this field until the view is recreated.
     */
    private boolean isHistory = false;
    /**
     * Window content view. It is looked up lazily by the scroll listener and looked up again on
     * every soft-input layout pass.
     */
    private View contentView;
    private Switch createSessionSwitch;
    private View createSessionView;
    private TextView createSessionDesc;
    private ViewGroup meetingRepeatRowLayout;
    private ViewGroup meetingPwdRowLayout;
    private ViewGroup hostSettingTitleLayout;
    private ViewGroup meetingTimeZoneRowLayout;

    private View crudeDividerView1;
    private View crudeDividerView2;
    private View crudeDividerView3;
    private View crudeDividerView4;
    private View thinDividerView1;
    private View aboutToBeginTipTextView;

    public static ScheduleMeetingFragment newInstance() {
        return new ScheduleMeetingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_meeting, container, false);
        setSpace(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: findView fills the fields that setupClickListener, the watchers and
        // the model callbacks dereference, so it has to run before all of them.
        initActionBar(view, mActivity.getString(R.string.schedule), mActivity.getString(R.string.schedule_ok));
        findView(view);
        setupClickListener(view);
        addEditTextChangeListener();
        initModel();
        registerSoftInputReviseLayout();
        fixedEditTextScroll();
        // Registers for bus events such as the default_time_zone action; onDestroyView
        // unregisters.
        MessageBus.getDefault().register(this);
    }

    private void initModel() {
        mModel = new ScheduleMeetingModel(mActivity);
        mModel.setScheduleMeetingView(this);
        // Starts loading online and offline rooms. The results come back through
        // onUpdateMeetingRooms and onUpdateOfflineMeetingRooms. setupDefault later calls
        // getMeetingRooms again with false.
        mModel.getMeetingRooms(true);
        mModel.getOfflineMeetingRooms(true);

        // afternoons is a final field that survives view recreation, so it is cleared first;
        // otherwise the entries would pile up each time the view is recreated.
        afternoons.clear();
        String[] strings = mActivity.getResources().getStringArray(R.array.meeting_afternoon);
        afternoons.addAll(Arrays.asList(strings));
    }

    private void findView(View view) {
        isHistory = ScheduleManager.newInstance().isHistory();
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        mMeetingSubjectEdt = view.findViewById(R.id.edit_conference_theme);
        meetingPwdEdt = view.findViewById(R.id.edit_conference_pwd);
        view.findViewById(R.id.actionbar_menu).setVisibility(View.GONE);
        btnSchedule = view.findViewById(R.id.btn_schedule);
        tvHostErrorTip = view.findViewById(R.id.tv_host_code_error);
        tvPwdErrorTip = view.findViewById(R.id.tv_pwd_error);
        hostSettingsView = view.findViewById(R.id.layout_schedule_host_setting);
        hostSettingsTv = view.findViewById(R.id.tv_schedule_host_setting);
        advancedSettingsView = view.findViewById(R.id.layout_schedule_advanced_setting);
        advancedSettingsTv = view.findViewById(R.id.tv_schedule_advanced_setting);
        mMeetingTypeRow = view.findViewById(R.id.row_meeting_public);
        mMeetingRoomRow = view.findViewById(R.id.row_meeting_public_sub_1);
        mMeetingTimeRow = view.findViewById(R.id.row_meeting_public_sub_2);
        mMeetingRoomKeyTv = view.findViewById(R.id.tv_conference_public_sub_1);
        publicRoomTv2 = view.findViewById(R.id.tv_conference_public_sub_2);
        mMeetingRoomTv = view.findViewById(R.id.edit_conference_public_sub_1);
        publicRoomEdt2 = view.findViewById(R.id.edit_conference_public_sub_2);

        itemCall = view.findViewById(R.id.row_meeting_call);
        itemPermission = view.findViewById(R.id.row_meeting_permission);
        itemWait = view.findViewById(R.id.row_meeting_wait);
        itemOnly = view.findViewById(R.id.row_meeting_only_company);
        itemEmailRemind = view.findViewById(R.id.row_meeting_email_notify);
        itemEmailRemindSwitch = view.findViewById(R.id.row_meeting_email_switch);
        itemAllowUnmute = view.findViewById(R.id.row_meeting_allow_unmute);

        cameraSwitch = view.findViewById(R.id.switch_conference_camera);
        joinSwitch = view.findViewById(R.id.switch_conference_join_early);
        callSwitch = view.findViewById(R.id.switch_conference_call);
        inviteSwitch = view.findViewById(R.id.switch_conference_permission);
        waitSwitch = view.findViewById(R.id.switch_conference_wait);
        onlySwitch = view.findViewById(R.id.switch_conference_only_company);
        createSessionSwitch = view.findViewById(R.id.switch_conference_create_session);
        allowUnmuteSwitch = view.findViewById(R.id.switch_conference_allow_unmute);

        emailReminerSwitch = view.findViewById(R.id.switch_email_reminder);
        createSessionView = view.findViewById(R.id.row_meeting_create_session);
        createSessionDesc = view.findViewById(R.id.tv_create_session_desc);

        timeZoneTv = view.findViewById(R.id.edit_conference_time_zone);
        emailRemindTv = view.findViewById(R.id.edit_conference_email_notify);
        meetingCycleTv = view.findViewById(R.id.edit_conference_repeat);
        inviteesTv = view.findViewById(R.id.edit_conference_invitees);
        hostTv = view.findViewById(R.id.edit_conference_host_admin);
        hostEmailErrorTv = view.findViewById(R.id.tv_host_email_error);
        hostEmailEdt = view.findViewById(R.id.edit_conference_host_email);
        hostCodeEdt = view.findViewById(R.id.edit_conference_host_code);
        meetingDescEdt = view.findViewById(R.id.edit_conference_description);
        tvActionbarTitle = view.findViewById(R.id.actionbar_title);
        meetingRepeatRowLayout = view.findViewById(R.id.row_meeting_repeat);
        meetingPwdRowLayout = view.findViewById(R.id.row_meeting_pwd);
        hostSettingTitleLayout = view.findViewById(R.id.host_setting_title_layout);
        meetingTimeZoneRowLayout = view.findViewById(R.id.row_meeting_time_zone);
        crudeDividerView1 = view.findViewById(R.id.crude_divider_view_1);
        crudeDividerView2 = view.findViewById(R.id.crude_divider_view_2);
        crudeDividerView3 = view.findViewById(R.id.crude_divider_view_3);
        crudeDividerView4 = view.findViewById(R.id.crude_divider_view_4);
        thinDividerView1 = view.findViewById(R.id.thin_divider_1);
        aboutToBeginTipTextView = view.findViewById(R.id.about_to_begin_tip_text_view);
        mMeetingTypeTv = view.findViewById(R.id.edit_meeting_room_type);

        // These three fields are declared near the end of the class together with the room-type
        // state.
        hostCodeRowLayout = view.findViewById(R.id.host_code_row_layout);
        mHostCodeLine = view.findViewById(R.id.host_code_line);
        mEmailErrorTagIv = view.findViewById(R.id.iv_email_format_error);
    }

    private void setupClickListener(View view) {
        // The switches are made non-clickable so a touch falls through to the parent row. The row
        // click handler is then the only path that flips a switch and writes the matching
        // ScheduleParameter value.
        disSwitchButtonClickable();
        view.findViewById(R.id.row_meeting_time_zone).setOnClickListener(this);
        view.findViewById(R.id.row_meeting_repeat).setOnClickListener(this);
        view.findViewById(R.id.row_meeting_invitees).setOnClickListener(this);
        view.findViewById(R.id.row_meeting_permission).setOnClickListener(this);
        view.findViewById(R.id.row_meeting_call).setOnClickListener(this);
        view.findViewById(R.id.row_meeting_email_notify).setOnClickListener(this);
        view.findViewById(R.id.row_meeting_create_session).setOnClickListener(this);
        view.findViewById(R.id.row_meeting_allow_unmute).setOnClickListener(this);
        view.findViewById(R.id.row_meeting_host).setOnClickListener(this);
        view.findViewById(R.id.row_meeting_email_switch).setOnClickListener(this);
        view.findViewById(R.id.row_meeting_public).setOnClickListener(this);
        view.findViewById(R.id.row_meeting_camera).setOnClickListener(this);
        view.findViewById(R.id.row_meeting_join_early).setOnClickListener(this);
        mMeetingRoomRow.setOnClickListener(this);
        mMeetingTimeRow.setOnClickListener(this);

        view.findViewById(R.id.btn_schedule).setOnClickListener(this);
        hostSettingsTv.setOnClickListener(this);
        advancedSettingsTv.setOnClickListener(this);
        itemCall.setOnClickListener(this);
        itemPermission.setOnClickListener(this);
        itemWait.setOnClickListener(this);
        itemOnly.setOnClickListener(this);

        // Hides the soft keyboard when the user drags the form while it is showing. isTouchMove
        // filters out scrolls made in code, such as the scrollTo in reviseSoftInputLayout.
        // Example: y=120 and oldY=110 give diffY=10, which is above the 5px threshold, so the
        // keyboard is hidden.
        nestedScrollView.setOnScrollChangedListener((isTouchMove, l, y, oldL, oldY) -> {
            if (mActivity != null) {
                // registerSoftInputReviseLayout normally sets contentView already. This lookup
                // covers a scroll that arrives while the field is still null.
                if (null == contentView) {
                    contentView = mActivity.findViewById(android.R.id.content);
                }
                boolean softShowing = Common.isSoftShowing(mActivity);
                int diffY = Math.abs(Math.abs(y) - Math.abs(oldY));
                L.i(TAG, "setOnScrollChangeListener isTouchMove: %b, softShowing: %b, diffY: %d",
                        isTouchMove, softShowing, diffY);
                if (diffY > 5 && softShowing && isTouchMove) {
                    Common.hiddenInputSoft(mActivity, contentView);

                }
            }
        });

        mMeetingTypeRow.setOnClickListener(this);
    }

    private void disSwitchButtonClickable() {
        inviteSwitch.setClickable(false);
        callSwitch.setClickable(false);
        emailReminerSwitch.setClickable(false);
        waitSwitch.setClickable(false);
        onlySwitch.setClickable(false);
        cameraSwitch.setClickable(false);
        createSessionSwitch.setClickable(false);
        allowUnmuteSwitch.setClickable(false);
    }

    /**
     * Every change stores the trimmed password, so ScheduleParameter stays current even when the
     * text is set in code. Error tips are recomputed only while the field has focus and is
     * non-empty, so text restored by setupDefault without focus shows no tip. The host code is
     * re-checked too, because the "same as the other code" rule links the two fields.
     */
    TextWatcherImpl meetingPwdTextChange = new TextWatcherImpl() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            L.i(TAG, "pwd length: %d", s.length());
            String content = s.toString().trim();
            int length = content.length();
            ScheduleParameter.newInstance().setConferencePwd(content);

            if (meetingPwdEdt.hasFocus()) {
                if (length > 0) {
                    changePwdErrorVisibility(length, content);
                    Editable hostTxt = hostCodeEdt.getText();
                    if (hostTxt != null) {
                        changeHostErrorVisibility(hostTxt.length(), hostTxt.toString());
                    }
                }
            }
            changeScheduleButton();
        }
    };

    /**
     * Same pattern as the password watcher, with the two fields swapped. It also refreshes
     * hostSettingEnabled, because the host error tip decides whether the host-settings toggle is
     * enabled. When resetMeetingPwd sets a random code while the field lacks focus, the code is
     * stored but no tip is computed.
     */
    TextWatcherImpl hostCodeTextChange = new TextWatcherImpl() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            L.i(TAG, "host code length: %d", s.length());
            String content = s.toString().trim();
            int length = content.length();
            ScheduleParameter.newInstance().setConferenceHostCode(content);

            if (hostCodeEdt.hasFocus()) {
                if (length > 0) {
                    changeHostErrorVisibility(length, content);
                    Editable pwdTxt = meetingPwdEdt.getText();
                    if (pwdTxt != null && pwdTxt.length() > 0) {
                        changePwdErrorVisibility(pwdTxt.length(), pwdTxt.toString());
                    }
                }
            }

            hostSettingEnabled();
            changeScheduleButton();
        }
    };

    private void addEditTextChangeListener() {
        meetingPwdEdt.addTextChangedListener(meetingPwdTextChange);
        hostCodeEdt.addTextChangedListener(hostCodeTextChange);
        hostEmailEdt.addTextChangedListener(hostEmailTextChange);

        // Leaving the host code field empty refills it with a generated code and hides its tip,
        // because commitMeeting refuses an empty host code.
        hostCodeEdt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && TextUtils.isEmpty(hostCodeEdt.getText().toString())) {
                resetMeetingPwd();
                tvHostErrorTip.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Non-empty text is stored only if it passes the format check. Invalid text keeps the
     * previously stored email and shows the error tip. Empty text clears the stored email and
     * hides the tip. The tip state then feeds hostSettingEnabled and changeScheduleButton.
     */
    TextWatcherImpl hostEmailTextChange = new TextWatcherImpl() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);

            String content = s.toString();
            if (!TextUtils.isEmpty(content)) {
                boolean pass = ScheduleHelper.checkEmailFormat(content);
                if (pass) {
                    ScheduleParameter.newInstance().setHostEmail(content);
                }
                hostEmailErrorTv.setVisibility(pass ? View.GONE : View.VISIBLE);
            } else {
                ScheduleParameter.newInstance().setHostEmail(content);
                hostEmailErrorTv.setVisibility(View.GONE);
            }
            hostSettingEnabled();
            changeScheduleButton();
        }
    };

    /**
     * Removes all four watchers, including the description watcher that fixedEditTextScroll adds.
     * onDestroyView calls it.
     */
    private void removeEditTextChangeListener() {
        meetingPwdEdt.removeTextChangedListener(meetingPwdTextChange);
        hostCodeEdt.removeTextChangedListener(hostCodeTextChange);
        hostEmailEdt.removeTextChangedListener(hostEmailTextChange);
        meetingDescEdt.removeTextChangedListener(mConferenceDesTextWatcher);
    }

    /**
     * The rules are checked in order and the first failure picks the message. Examples: "12" is
     * too short; "8080" with host code "8080" is the same code; "1234" matches the pattern test in
     * isInvalid; "8306" passes and the tip is hidden.
     */
    private void changePwdErrorVisibility(int length, String content) {
        if (length < 4) {
            tvPwdErrorTip.setVisibility(View.VISIBLE);
            tvPwdErrorTip.setText(mActivity.getString(R.string.schedule_meeting_hint_min));
        } else {
            if (content.equals(hostCodeEdt.getText().toString().trim())) {
                tvPwdErrorTip.setVisibility(View.VISIBLE);
                tvPwdErrorTip.setText(mActivity.getString(R.string.schedule_meeting_hint_same));
            } else {
                if (isInvalid(content)) {
                    tvPwdErrorTip.setVisibility(View.VISIBLE);
                    tvPwdErrorTip.setText(mActivity.getString(R.string.schedule_meeting_hint_repeat));
                } else {
                    tvPwdErrorTip.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Mirror of changePwdErrorVisibility with the two fields swapped. An empty password never
     * equals a host code of four or more characters, so the "same" message needs both fields
     * filled.
     */
    private void changeHostErrorVisibility(int length, String content) {
        if (length < 4) {
            tvHostErrorTip.setVisibility(View.VISIBLE);
            tvHostErrorTip.setText(mActivity.getString(R.string.schedule_meeting_hint_min));
        } else {
            if (content.equals(meetingPwdEdt.getText().toString().trim())) {
                tvHostErrorTip.setVisibility(View.VISIBLE);
                tvHostErrorTip.setText(mActivity.getString(R.string.schedule_meeting_hint_same));
            } else {
                if (isInvalid(content)) {
                    tvHostErrorTip.setVisibility(View.VISIBLE);
                    tvHostErrorTip.setText(mActivity.getString(R.string.schedule_meeting_hint_repeat));
                } else {
                    tvHostErrorTip.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setupDefault() {

        // Copies the edited-email map from InviteCache into ScheduleManager before the
        // email-format check further down reads it through getEditEmail.
        ScheduleManager.newInstance().updateEditEmails(InviteCache.newCache().getEditEmailMap());

        String[] cycles = mActivity.getResources().getStringArray(R.array.conference_cycles);

        boolean isPublic = ScheduleParameter.newInstance().isPublic();
        boolean editOnce = ScheduleManager.newInstance().isEditOnce();
        boolean editable = ScheduleManager.newInstance().isEditable();
        boolean canEditInvitee = ScheduleManager.newInstance().isEditInvitee();
        // The same limit is computed again in changePublicMeetingRoom: -1 for a public room type
        // and Integer.MAX_VALUE otherwise.
        int limit = isPublic ? -1 : Integer.MAX_VALUE;
        ScheduleManager.newInstance().setMaxLimit(limit);
        L.i(TAG, "isPublic: %b, editable: %b, editOnce: %b, editInvitee: %b, isHistory: %b", isPublic,
                editable, editOnce, canEditInvitee, isHistory);

        // The button reads "save" only when an existing meeting is edited and it is not a history
        // meeting. Every other case shows the schedule label.
        btnSchedule.setText(mActivity.getString(editable && !isHistory ? R.string.save : R.string.schedule_ok));
        // For public room types, the first row shows the room (the offline room name or the
        // conference number) and the second row shows the time. For a random room, the first row
        // shows the time and the second row is emptied.
        mMeetingRoomTv.setText(isPublic ? (isOfflineMeeting() ? getOfflineConfName() : getMeetingConfNum()) :
                getSelectedDate());
        publicRoomEdt2.setText(isPublic ? getSelectedDate() : "");

        String confTheme = ScheduleParameter.newInstance().getConferenceTheme();
        // With no stored theme, only the hint is filled, so the field stays empty; commitMeeting
        // then builds the same default text from getAccountName.
        if (TextUtils.isEmpty(confTheme)) {
            mMeetingSubjectEdt.setHint(String.format(mActivity.getString(R.string.instant_meeting_by), getAccountName()));
        } else {
            mMeetingSubjectEdt.setText(confTheme);
        }
        mMeetingSubjectEdt.setSelection(mMeetingSubjectEdt.getText().length());
        String hostEmail;
        UCMContactAccount account = ScheduleParameter.newInstance().getHostAccount();
        UCMContactAccount host = account;
        // With no host stored, the current user becomes the host and is written to
        // ScheduleManager, and the email comes from that account. Otherwise the email comes from
        // ScheduleParameter.
        if (null == account) {
            host = ContactCache.newCache().getMeAccount();
            hostEmail = host.getEmail();
            ScheduleManager.newInstance().updateHostAccount(host);
        } else {
            hostEmail = ScheduleParameter.newInstance().getHostEmail();
        }
        L.i(TAG, "hostAccount: %s", account);
        L.i(TAG, "hostEmail: %s", hostEmail);
        hostTv.setText(formatHost(host));
        hostEmailEdt.setText(hostEmail);
        String confPassword = ScheduleParameter.newInstance().getConferencePwd();
        if (TextUtils.isEmpty(confPassword)) {
            meetingPwdEdt.setHint(mActivity.getString(R.string.schedule_meeting_pwd_options));
        } else {
            meetingPwdEdt.setText(confPassword);
        }
        meetingPwdEdt.setSelection(meetingPwdEdt.getText().length());
        // Setting the host code fires hostCodeTextChange, which writes the same trimmed value back
        // to ScheduleParameter.
        hostCodeEdt.setText(ScheduleParameter.newInstance().getConferenceHostCode());
        timeZoneTv.setText(ScheduleParameter.newInstance().getTimeZoneID());
        // Sets the cycle text, but the editable branch below overwrites it with its own result.
        updateCycleType();
        emailRemindTv.setText(String.valueOf(ScheduleParameter.newInstance().getEmailRemindDuration()));
        // The stored description is restored only into an empty field, so text the user is typing
        // survives when the fragment is shown again.
        if (TextUtils.isEmpty(meetingDescEdt.getText().toString())) {
            meetingDescEdt.setText(ScheduleParameter.newInstance().getConferenceDesc());
            meetingDescEdt.setSelection(meetingDescEdt.getText().length());
        }
        callSwitch.setChecked(ScheduleParameter.newInstance().isCallMember());
        // Cleared first. The stored reminder value is applied only when isFP14 is true, so on
        // other servers the switch always starts unchecked.
        emailReminerSwitch.setChecked(false);
        waitSwitch.setChecked(ScheduleParameter.newInstance().isWaitAdmin());
        cameraSwitch.setChecked(ScheduleParameter.newInstance().isAutoCamera());
        joinSwitch.setChecked(ScheduleParameter.newInstance().isJoinEarly());
        inviteSwitch.setChecked(ScheduleParameter.newInstance().isInvitePermission());
        allowUnmuteSwitch.setChecked(ScheduleParameter.newInstance().isAllowUnmute());
        if (isFP14()) {
            emailReminerSwitch.setChecked(ScheduleParameter.newInstance().isEmailReminder());
        }
        switchEmailRemindStyle();
        tvActionbarTitle.setText(mActivity.getString(editable && !isHistory ? R.string.edit_meeting :
                R.string.schedule));

        // The check returns true when the invitee emails pass, and that hides the error tag. A
        // false result shows the tag.
        boolean hasEmailError = ScheduleHelper.checkEmailFormat(ScheduleManager.newInstance().getAccounts(),
                ScheduleManager.newInstance().getContacts(), ScheduleManager.newInstance().getEditEmail());
        mEmailErrorTagIv.setVisibility(hasEmailError ? View.GONE : View.VISIBLE);

        changePublicAdvancedSettings();
        // In the editable branch, a history meeting, or a repeating cycle edited with editOnce,
        // shows cycles[0] instead of the helper's text. Example: isCycle is true, editOnce is
        // true, history is false: the text is cycles[0] and isRepeat stays true. The same input
        // with history true gives cycles[0] and isRepeat false.
        if (editable) {
            String cycle = ScheduleParameter.newInstance().getConferenceCycle();
            UCMLog.i(TAG, "setupDefault: " + cycle);
            String meetingCycle = ScheduleHelper.meetingCycle(mActivity);
            isRepeat = ScheduleHelper.isCycle(cycle);
            meetingCycle = isHistory || (isRepeat && editOnce) ? cycles[0] : meetingCycle;
            isRepeat = !isHistory && isRepeat;
            meetingCycleTv.setText(meetingCycle);
            L.i(TAG, "isRepeat: %b", isRepeat);
            setupTextColor();
            // resetMeetingPwd fills the host code only while that field is empty. A user-entered
            // code is kept, and a new or copied meeting gets a generated code on first display.
            if (TextUtils.isEmpty(ScheduleParameter.newInstance().getConferenceHostCode())) {
                resetMeetingPwd();
            }
        } else {
            resetMeetingPwd();
        }
        changePublicMeetingRoom(ScheduleParameter.newInstance().isPublic());

        updateSelectedConferenceTime();
        changeScheduleButton();
        // mModel is null after onDestroyView, so this re-fetch is skipped if setupDefault runs
        // late.
        if (mModel != null) {
            mModel.getMeetingRooms(false);
        }

        // Hides the create-session row and its description when enableChat(0) reports false.
        if (!WavePrivilegeHelper.enableChat(0)) {
            createSessionView.setVisibility(View.GONE);
            createSessionDesc.setVisibility(View.GONE);
        }

        // For a meeting whose status is "about_to_begin", almost every row is hidden and only the
        // advanced settings are left, opened, together with a tip. onUpdateMeetingRooms also
        // returns early in this state, so room data cannot bring the rows back.
        if (isAboutToBeginMeeting()) {
            this.mMeetingSubjectEdt.setVisibility(View.GONE);
            this.mMeetingTypeRow.setVisibility(View.GONE);
            this.mMeetingRoomRow.setVisibility(View.GONE);
            this.mMeetingTimeRow.setVisibility(View.GONE);
            this.meetingRepeatRowLayout.setVisibility(View.GONE);
            this.meetingPwdRowLayout.setVisibility(View.GONE);
            this.meetingDescEdt.setVisibility(View.GONE);
            this.hostSettingTitleLayout.setVisibility(View.GONE);
            this.advancedSettingsTv.setVisibility(View.GONE);
            this.meetingTimeZoneRowLayout.setVisibility(View.GONE);
            this.itemEmailRemindSwitch.setVisibility(View.GONE);
            this.itemEmailRemind.setVisibility(View.GONE);
            this.createSessionView.setVisibility(View.GONE);
            this.createSessionDesc.setVisibility(View.GONE);
            this.crudeDividerView1.setVisibility(View.GONE);
            this.crudeDividerView2.setVisibility(View.GONE);
            this.crudeDividerView3.setVisibility(View.GONE);
            this.crudeDividerView4.setVisibility(View.GONE);
            this.thinDividerView1.setVisibility(View.GONE);
            this.advancedSettingsView.setVisibility(View.VISIBLE);
            this.aboutToBeginTipTextView.setVisibility(View.VISIBLE);

            this.advancedSettingsView.findViewById(R.id.advanced_thin_divider_1).setVisibility(View.GONE);
            this.advancedSettingsView.findViewById(R.id.advanced_thin_divider_2).setVisibility(View.GONE);
            this.advancedSettingsView.findViewById(R.id.advanced_thin_divider_3).setVisibility(View.GONE);
        }
    }

    private boolean isAboutToBeginMeeting() {
        // The literal is on the left, so a null status compares as false.
        return "about_to_begin".equals(ScheduleParameter.newInstance().getStatus());
    }

    /**
     * On FP14 servers the on/off row is shown and the duration row appears only while the switch
     * is checked. On other servers the switch row is hidden and the duration row is always shown.
     */
    private void switchEmailRemindStyle() {
        if (isFP14()) {
            boolean isCheck = emailReminerSwitch.isChecked();
            this.itemEmailRemindSwitch.setVisibility(View.VISIBLE);
            this.itemEmailRemind.setVisibility(isCheck ? View.VISIBLE : View.GONE);
        } else {
            this.itemEmailRemindSwitch.setVisibility(View.GONE);
            this.itemEmailRemind.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Outside FP14, the entry at checkedCycleType's index is marked, and the loop writes the text
     * and cycle for every checked entry. Entries checked earlier stay checked, so the last checked
     * entry in list order wins. Example: a stored "Gtuesday" maps to index 2, and the loop then
     * stores "WEEKlY" in its place.
     */
    private void updateCycleType() {
        if (isFP14()) {
            meetingCycleTv.setText(ScheduleHelper.meetingCycle(mActivity));
        } else {
            List<MeetingType> list = ScheduleManager.newInstance().getMeetingCycles();
            // With no cycle entries loaded, the default cycle label is shown and the stored cycle
            // is left unchanged.
            if (list.isEmpty()) {
                meetingCycleTv.setText(getString(R.string.conference_cycles_0));
                return;
            }
            int index = checkedCycleType();
            UCMLog.d(TAG, "index: " + index);
            if (index < list.size()) {
                list.get(index).setChecked(true);
            }
            for (int i = 0; i < list.size(); i++) {
                MeetingType type = list.get(i);
                if (type.isChecked()) {
                    meetingCycleTv.setText(type.getTypeDisplayName());
                    ScheduleParameter.newInstance().setConferenceCycle(getMeetingCycleType(i));
                }
            }
        }
    }

    /**
     * Maps a stored cycle string to a list index: DAILY is 1, WEEKlY and the weekday strings are
     * 2, MONTHLY is 3. Anything else, including null, "none" and "COMMON", maps to 0. The literal
     * on each left side makes null safe.
     */
    private int checkedCycleType() {
        int index = 0;
        String cycle = ScheduleParameter.newInstance().getConferenceCycle();
        if ("DAILY".equals(cycle)) {
            index = 1;
        } else if ("WEEKlY".equals(cycle) ||
                "Fmonday".equals(cycle) ||
                "Esunday".equals(cycle) ||
                "Gtuesday".equals(cycle) ||
                "Hwednesday".equals(cycle) ||
                "Ithursday".equals(cycle) ||
                "Jfriday".equals(cycle) ||
                "Ksaturday".equals(cycle)) {
            index = 2;
        } else if ("MONTHLY".equals(cycle)) {
            index = 3;
        }
        return index;
    }

    /**
     * Shows only the number when the account has neither a first nor a last name. Otherwise it
     * shows the full name followed by the number in parentheses, for example "Full Name(1001)".
     */
    private String formatHost(UCMContactAccount account) {
        if (account == null) {
            return "";
        }
        String username = ContactHelper.fullName(mActivity, account);
        String accountValue = ContactHelper.getNumByType(account);
        return TextUtils.isEmpty(account.getFirst_name()) && TextUtils.isEmpty(account.getLast_name()) ? accountValue
                : username + "(" + accountValue + ")";
    }

    /**
     * Joins the selected date with the start of the first checked slot and the end of the last,
     * for example "date 09:00-10:30". The checked list is read as ordered consecutive slots. An
     * empty list gives the not-set text.
     */
    private String getSelectedDate() {
        String selectedTimeText;
        List<TimeEntity> itemList = ScheduleManager.newInstance().getCheckedTimes();

        if (itemList.isEmpty()) {
            return mActivity.getString(R.string.schedule_time_no_set);
        }
        selectedTimeText = ScheduleManager.newInstance().getSelectedDate() + " " +
                itemList.get(0).getStartTimeName() +
                "-" +
                itemList.get(itemList.size() - 1).getEndTimeName();
        Log.i(TAG, "updateSelectedConferenceTime: " + selectedTimeText);
        return selectedTimeText;
    }

    /**
     * Builds the same text as getSelectedDate, but places it in the second row for public room
     * types and in the first row otherwise.
     */
    private void updateSelectedConferenceTime() {
        List<TimeEntity> itemList = ScheduleManager.newInstance().getCheckedTimes();

        String selectedTimeText;
        boolean isPublic = ScheduleParameter.newInstance().isPublic();

        if (itemList.isEmpty()) {
            selectedTimeText = mActivity.getString(R.string.schedule_time_no_set);
        } else {
            selectedTimeText = ScheduleManager.newInstance().getSelectedDate() + " " +
                    itemList.get(0).getStartTimeName() +
                    "-" +
                    itemList.get(itemList.size() - 1).getEndTimeName();
        }
        Log.i(TAG, "updateSelectedConferenceTime: " + selectedTimeText);
        if (isPublic) {
            publicRoomEdt2.setText(selectedTimeText);
        } else {
            mMeetingRoomTv.setText(selectedTimeText);
        }
    }

    private void updateInviteCount() {
        int participantsCount = getParticipantsCount();
        inviteesTv.setText(String.valueOf(participantsCount));
    }

    /**
     * Uses the full name of the current user's contact and falls back to the stored UCM account
     * when that name is empty.
     */
    private String getAccountName() {
        UCMContactAccount account = ContactCache.newCache().getMeAccount();
        String phone = SharePreferenceUtil.getUCMAccount(mActivity);
        String accountName = ContactHelper.fullName(mActivity, account);
        return !TextUtils.isEmpty(accountName) ? accountName : phone;
    }

    @Override
    protected void onActionBarMenuClick() {
        super.onActionBarMenuClick();
        commitMeeting();
    }

    /**
     * Every switch state and trimmed text is written to ScheduleParameter before any check runs,
     * so the values stay stored even when a check below stops the commit.
     */
    private void commitMeeting() {
        ScheduleParameter.newInstance().setInvitePermission(inviteSwitch.isChecked());
        ScheduleParameter.newInstance().setCallMember(callSwitch.isChecked());
        ScheduleParameter.newInstance().setAutoCamera(cameraSwitch.isChecked());
        ScheduleParameter.newInstance().setWaitAdmin(waitSwitch.isChecked());
        ScheduleParameter.newInstance().setJoinEarly(joinSwitch.isChecked());

        String theme = mMeetingSubjectEdt.getText().toString().trim();
        String hostCode = hostCodeEdt.getText().toString().trim();
        String pwd = meetingPwdEdt.getText().toString().trim();
        String desc = meetingDescEdt.getText().toString().trim();
        if (TextUtils.isEmpty(theme)) {
            theme = String.format(mActivity.getString(R.string.instant_meeting_by), getAccountName());
        }
        ScheduleParameter.newInstance().setConferenceTheme(theme);
        ScheduleParameter.newInstance().setConferencePwd(pwd);
        ScheduleParameter.newInstance().setConferenceHostCode(hostCode);
        ScheduleParameter.newInstance().setConferenceDesc(desc);

        // This check has to come first: isMeetingStarted and checkTimeInvalid read element 0 of
        // the checked times and would throw on an empty list.
        if (!hasConfigMeetingTime()) {
            showToast(mActivity.getString(R.string.schedule_meeting_time_toast));
            return;
        }
        // Blocks saving an edited meeting whose original start time is unchanged and already
        // reached.
        if (isMeetingStarted()) {
            showToast(mActivity.getString(R.string.schedule_meeting_not_edit_time_valid));
            return;
        }
        // A public room type with neither a conference number nor a conf id stops here without a
        // toast; changeScheduleButton also keeps the button disabled in that state.
        if (ScheduleParameter.newInstance().isPublic()) {
            if (TextUtils.isEmpty(ScheduleParameter.newInstance().getConferenceNumber())) {
                if (TextUtils.isEmpty(ScheduleParameter.newInstance().getConfId())) {
                    return;
                }
            }
        }

        if (UCMDialCommon.isInvalidTheme(mActivity, theme)) {
            return;
        }

        // Any start in the past is rejected. Example: a slot starting at 10:00 checked at 10:01
        // fails.
        if (checkTimeInvalid()) {
            showToast(mActivity.getString(R.string.schedule_meeting_hint_time_invalid));
            return;
        }

        // Host code rules, in order: it must be present and at least 4 characters, and it must
        // differ from the password. The last rule is skipped for offline meetings, whose password
        // and host code rows are hidden.
        if (TextUtils.isEmpty(hostCode)) {
            showToast(mActivity.getString(R.string.schedule_meeting_hint_empty));
            return;
        } else if (hostCode.length() < 4) {
            showToast(mActivity.getString(R.string.schedule_meeting_hint_min));
            return;
        } else if (hostCode.equals(pwd) && (!isOfflineMeeting())) {
            showToast(mActivity.getString(R.string.schedule_meeting_hint_same));
            return;
        }

        // Any visible host tip blocks the commit, whichever message it shows (too short, same as
        // the password, or a pattern match). The toast is always the pattern message.
        if (tvHostErrorTip.getVisibility() == View.VISIBLE) {
            showToast(mActivity.getString(R.string.schedule_meeting_hint_repeat));
            return;
        }

        // A password error blocks the commit only when a password was entered and the meeting is
        // online.
        if (!TextUtils.isEmpty(pwd) && tvPwdErrorTip.getVisibility() == View.VISIBLE && (!isOfflineMeeting())) {
            showToast(mActivity.getString(R.string.schedule_meeting_hint_repeat));
            return;
        }

        if (TextUtils.isEmpty(hostTv.getText())) {
            showToast(mActivity.getString(R.string.schedule_meeting_host_not_empty));
            return;
        }

        // Example: an offline meeting with 300 participants is rejected, and an online meeting
        // with the same count passes.
        int confMemberCapacity = getParticipantsCount();
        if (confMemberCapacity > MEMBER_CAPACITY && isOfflineMeeting()) {
            showToast(mActivity.getString(R.string.onsite_meeting_member_maximum));
            return;
        }

        boolean editable = ScheduleManager.newInstance().isEditable();
        boolean isPublicRoom = ScheduleParameter.newInstance().isPublic();
        // A new meeting with a random room is forced to type "video" with an empty number, so a
        // number left from an earlier public selection is not sent.
        if (!editable && !isPublicRoom) {
            ScheduleParameter.newInstance().setConferenceType("video");
            ScheduleParameter.newInstance().setConferenceNumber("");
        }
        UCMLog.i(TAG, "isHistory: " + isHistory);
        // The first argument is true for a new meeting or a rescheduled history meeting. The
        // second passes the editOnce flag through. Offline meetings use the physical-meeting
        // request.
        if (isOfflineMeeting()) {
            mModel.schedulePhysicalMeeting(!editable || isHistory, ScheduleManager.newInstance().isEditOnce());
        } else {
            mModel.scheduleMeeting(!editable || isHistory, ScheduleManager.newInstance().isEditOnce());
        }
    }

    /**
     * True only when a non-history meeting is edited, its first slot still starts at the original
     * conference start, and that time is now or past. Example: the original start is 10:00, the
     * slot is unchanged and it is 10:05, so it returns true. Moving the slot to 11:00 makes it
     * false.
     */
    private boolean isMeetingStarted() {
        boolean editable = ScheduleManager.newInstance().isEditable();
        boolean isHistory = ScheduleManager.newInstance().isHistory();
        long startTime = ScheduleManager.newInstance().getConfStartTime();
        long conferenceStart = ScheduleManager.newInstance().getCheckedTimes().get(0).getStartTime();
        return editable && !isHistory && startTime == conferenceStart &&
                startTime <= System.currentTimeMillis();
    }

    private boolean hasConfigMeetingTime() {
        List<TimeEntity> itemList = ScheduleManager.newInstance().getCheckedTimes();
        return !itemList.isEmpty();
    }

    /**
     * Bottom sheet for a missing host email. Cancel submits the meeting as it is. OK opens the
     * host settings, scrolls to the email field's screen position plus its height, and puts the
     * cursor at the end of the field.
     */
    private void showHostEmailPopupWindow() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_edit_host_email, null);
        View tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(v -> {
            dismissBottomDialog();
            mModel.scheduleMeeting(!ScheduleManager.newInstance().isEditable() || isHistory, ScheduleManager.newInstance().isEditOnce());
        });
        View tvOk = view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(v -> {
            dismissBottomDialog();
            hostSettingsView.setVisibility(View.VISIBLE);
            int[] location = new int[2];
            hostEmailEdt.getLocationOnScreen(location);
            nestedScrollView.scrollTo(0, location[1] + hostEmailEdt.getHeight());
            hostEmailEdt.setSelection(hostEmailEdt.getText().length());
        });
        showBottomDialog(view);
    }

    /**
     * Compares the first checked slot's start with the current time. The caller has to make sure
     * the list is not empty.
     */
    private boolean checkTimeInvalid() {
        long startTime = ScheduleManager.newInstance().getCheckedTimes().get(0).getStartTime();
        return System.currentTimeMillis() > startTime;
    }

    private boolean noHostEmail() {
        String hostEmail = hostEmailEdt.getText().toString().trim();
        L.i(TAG, "host Email: %s", hostEmail);
        return TextUtils.isEmpty(hostEmail);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; this method then dispatches by view id.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_schedule_host_setting) {
            foldSettings(hostSettingsTv, hostSettingsView);
        } else if (id == R.id.tv_schedule_advanced_setting) {
            foldSettings(advancedSettingsTv, advancedSettingsView);
        } else if (id == R.id.row_meeting_public) {
            selectMeetingRoomType();
        } else if (id == R.id.row_meeting_public_sub_1) {
            selectPublicItem1();
        } else if (id == R.id.row_meeting_public_sub_2) {
            selectPublicItem2();
        } else if (id == R.id.row_meeting_camera) {
            settingAutoCamera();
        } else if (id == R.id.row_meeting_join_early) {
            settingJoinMeetingEarly();
        } else if (id == R.id.row_meeting_call) {
            settingCallMeetingMembers();
        } else if (id == R.id.row_meeting_permission) {
            settingInvitePermission();
        } else if (id == R.id.row_meeting_wait) {
            settingWaitingHost();
        } else if (id == R.id.row_meeting_only_company) {
            settingOnlyCompany();
        } else if (id == R.id.row_meeting_allow_unmute) {
            settingAllowUnmute();
        } else if (id == R.id.row_meeting_create_session) {
            settingCreateSession();
        } else if (id == R.id.row_meeting_invitees) {
            doInviteParticipant();
        } else if (id == R.id.row_meeting_host) {
            doSelectMeetingHost();
        } else if (id == R.id.row_meeting_time_zone) {
            toSelectTimeZone();
        } else if (id == R.id.row_meeting_repeat) {
            selectMeetingCycleType();
        } else if (id == R.id.row_meeting_email_notify) {
            modifyEmailRemindDuration();
        } else if (id == R.id.row_meeting_email_switch) {
            settingEmailReminder();
        } else if (id == R.id.btn_schedule) {
            commitMeeting();
        }
    }

    /**
     * Flips the switch, shows the duration row only while it is checked, and stores the new state.
     */
    private void settingEmailReminder() {
        emailReminerSwitch.setChecked(!emailReminerSwitch.isChecked());
        itemEmailRemind.setVisibility(emailReminerSwitch.isChecked() ? View.VISIBLE : View.GONE);
        ScheduleParameter.newInstance().setEmailReminder(emailReminerSwitch.isChecked());
    }

    private void doSelectMeetingHost() {
        // Opens the contact picker in mode 8 for choosing the host.
        InviteContactActivity.start(mActivity, new InviteData.Builder().mode(8).build());
    }

    private void settingCreateSession() {
        boolean isCreateSession = createSessionSwitch.isChecked();
        createSessionSwitch.setChecked(!isCreateSession);
        ScheduleParameter.newInstance().setCreateSession(createSessionSwitch.isChecked());
    }

    /**
     * The edited text is always shown. ScheduleParameter is updated only when the text parses as
     * an int; otherwise the stack trace is printed and the stored duration is kept.
     */
    private void modifyEmailRemindDuration() {
        ScheduleModifyFragment fragment = ScheduleModifyFragment.newInstance(emailRemindTv.getText().toString());
        fragment.setOnModifyCallback(duration -> {
            emailRemindTv.setText(duration);
            try {
                int i = Integer.parseInt(duration);
                ScheduleParameter.newInstance().setEmailRemindDuration(i);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        });
        // Shown with the platform fragment manager of the activity, not the child manager used by
        // showMeetingRoomDialog.
        fragment.show(mActivity.getFragmentManager(), "ScheduleModifyFragment");
    }

    private void selectMeetingCycleType() {
        // While a repeating series is edited with editOnce, isNotClickable blocks the cycle row.
        if (isNotClickable(VIEW_MEETING_CYCLE)) {
            L.i(TAG, "the meeting cycle is not editable ");
            return;
        }

        // On FP14 servers the cycle is picked on a separate screen opened with
        // switchFragment(VIEW_MEETING_TIME_ZONE). On others a bottom list is shown.
        if (isFP14()) {
            ((ScheduleMeetingActivity) getActivity()).switchFragment(VIEW_MEETING_TIME_ZONE);
        } else {
            // While the whole series is edited, the first entry is unchecked before the list
            // appears, and onItemSelectedClick ignores taps on index 0 under the same condition.
            if (ScheduleManager.newInstance().isEditable() && !ScheduleManager.newInstance().isEditOnce()) {
                getMeetingCycle().get(0).setChecked(false);
            }
            // Mode 2 routes the tap back to onItemSelectedClick's cycle branch.
            View view = getPopupListView(mActivity.getString(R.string.schedule_meeting_repeat),
                    getMeetingCycle(), 2, "");
            showBottomDialog(view);
        }

    }

    /**
     * Only flips the switch; no ScheduleParameter value is written for it.
     */
    private void settingOnlyCompany() {
        boolean isCheck = onlySwitch.isChecked();
        onlySwitch.setChecked(!isCheck);
        L.i(TAG, "settingOnlyCompany : %b", onlySwitch.isChecked());

    }

    /**
     * Each toggle stores its value at once; commitMeeting copies camera, wait, join, invite and
     * call from the switches again before submitting.
     */
    private void settingAutoCamera() {
        boolean isCheck = cameraSwitch.isChecked();
        cameraSwitch.setChecked(!isCheck);
        ScheduleParameter.newInstance().setAutoCamera(cameraSwitch.isChecked());
        L.i(TAG, "settingAutoCamera %b", cameraSwitch.isChecked());
    }

    private void settingWaitingHost() {
        boolean isCheck = waitSwitch.isChecked();
        waitSwitch.setChecked(!isCheck);
        ScheduleParameter.newInstance().setWaitAdmin(waitSwitch.isChecked());
        L.i(TAG, "settingWaitingHost %b", waitSwitch.isChecked());
    }

    private void settingJoinMeetingEarly() {
        boolean isCheck = joinSwitch.isChecked();
        joinSwitch.setChecked(!isCheck);
        ScheduleParameter.newInstance().setJoinEarly(joinSwitch.isChecked());
        L.i(TAG, "settingJoinMeetingEarly: %b", joinSwitch.isChecked());
    }

    private void settingInvitePermission() {
        inviteSwitch.setChecked(!inviteSwitch.isChecked());
        ScheduleParameter.newInstance().setInvitePermission(inviteSwitch.isChecked());
        L.i(TAG, "settingInvitePermission %b", inviteSwitch.isChecked());
    }

    private void settingCallMeetingMembers() {
        callSwitch.setChecked(!callSwitch.isChecked());
        ScheduleParameter.newInstance().setCallMember(callSwitch.isChecked());
        L.i(TAG, "settingCallMeetingMembers: %b", callSwitch.isChecked());
    }

    private void settingAllowUnmute() {
        allowUnmuteSwitch.setChecked(!allowUnmuteSwitch.isChecked());
        ScheduleParameter.newInstance().setAllowUnmute(allowUnmuteSwitch.isChecked());
        L.i(TAG, "settingAllowUnmute: %b", allowUnmuteSwitch.isChecked());
    }

    /**
     * Code 0 means a non-public room and any other code means public. The checked times are
     * cleared because slots chosen for one room type do not carry over to another.
     */
    public void changeSwitchButton(MeetingRoomType type) {
        L.i(TAG, "changePublicMeetingRoom ");
        int checkedId = type.getCode();
        disSwitchButtonClickable();
        clearCheckTimes();
        boolean isPublic = checkedId != 0;
        ScheduleParameter.newInstance().setPublic(isPublic);
        changePublicMeetingRoom(isPublic);
        changeScheduleButton();
    }

    /**
     * Reapplies every view that depends on the room type: the type label, the row labels and
     * values, the password and host code rows, the invitee limit and count, and the advanced
     * settings.
     */
    private void changePublicMeetingRoom(boolean isPublic) {
        mMeetingTimeRow.setVisibility(isPublic ? View.VISIBLE : View.GONE);
        String meetingRoomType;
        switch (ScheduleParameter.newInstance().getMeetingRoomType()) {
            case MeetingRoomType.ONLINE_PUBLIC_MEETING_ROOM:
                meetingRoomType = getResources().getString(R.string.online_public_meeting_room);
                break;
            case MeetingRoomType.OFFLINE_MEETING_ROOM:
                meetingRoomType = getResources().getString(R.string.offline_meeting_room);
                break;
            default:
                meetingRoomType = getResources().getString(R.string.online_random_meeting_room);
                break;
        }
        mMeetingTypeTv.setText(meetingRoomType);
        mMeetingRoomKeyTv.setText(isPublic ? getMeetingRoomTag() : getMeetingTimeTag());
        publicRoomTv2.setText(getMeetingTimeTag());
        mMeetingRoomTv.setText(isPublic ? (isOfflineMeeting() ? getOfflineConfName() : getMeetingConfNum()) :
                getSelectedDate());
        publicRoomEdt2.setText(isPublic ? getSelectedDate() : "");

        // Offline meetings hide the password and host code rows and their tips. Switching back to
        // online re-validates any non-empty field, because the tips were hidden while offline.
        meetingPwdRowLayout.setVisibility(isOfflineMeeting() ? View.GONE : View.VISIBLE);
        hostCodeRowLayout.setVisibility(isOfflineMeeting() ? View.GONE : View.VISIBLE);
        mHostCodeLine.setVisibility(isOfflineMeeting() ? View.GONE : View.VISIBLE);

        if (isOfflineMeeting()) {
            tvPwdErrorTip.setVisibility(View.GONE);
            tvHostErrorTip.setVisibility(View.GONE);
        } else {
            if (meetingPwdEdt.getText().length() > 0) {
                changePwdErrorVisibility(meetingPwdEdt.getText().length(),
                        meetingPwdEdt.getText().toString().trim());
            }

            if (hostCodeEdt.getText().length() > 0) {
                changeHostErrorVisibility(hostCodeEdt.getText().length(),
                        hostCodeEdt.getText().toString().trim());
            }
        }

        int limit = isPublic ? -1 : Integer.MAX_VALUE;
        ScheduleManager.newInstance().setMaxLimit(limit);

        updateInviteCount();
        changePublicAdvancedSettings();
    }

    /**
     * Builds the label text followed by a red " * " span that marks the row as required.
     * getMeetingRoomTag does the same for the room label.
     */
    public SpannableStringBuilder getMeetingTimeTag() {
        SpannableStringBuilder builder = new SpannableStringBuilder(mActivity.getString(R.string.schedule_meeting_time));
        SpannableString tag = new SpannableString(" * ");
        tag.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mActivity,
                        R.color.color_F01F00)),
                0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(tag);
        return builder;
    }

    public SpannableStringBuilder getMeetingRoomTag() {
        SpannableStringBuilder builder = new SpannableStringBuilder(mActivity.getString(R.string
                .schedule_meeting_room));
        SpannableString tag = new SpannableString(" * ");
        tag.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mActivity,
                        R.color.color_F01F00)),
                0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(tag);
        return builder;
    }

    /**
     * Shows the not-set text until a conference number is stored.
     */
    private String getMeetingConfNum() {
        String displayText;
        String conferenceNumber = ScheduleParameter.newInstance().getConferenceNumber();
        if (TextUtils.isEmpty(conferenceNumber)) {
            displayText = mActivity.getString(R.string.schedule_time_no_set);
        } else {
            displayText = conferenceNumber;
        }
        return displayText;
    }

    /**
     * isVideoRoom is true only for the public online type when isAudio is also true. The call and
     * permission rows are shown only when isVideoRoom is false. The wait row is shown only when it
     * is true. All three are hidden for offline meetings. Allow-unmute needs FP9 and an online
     * meeting.
     */
    private void changePublicAdvancedSettings() {
        boolean isVideo = ScheduleParameter.newInstance().getMeetingRoomType() == MeetingRoomType.ONLINE_PUBLIC_MEETING_ROOM;
        boolean isCallMember = ScheduleParameter.newInstance().isAudio();
        boolean isVideoRoom = isVideo && isCallMember;
        itemCall.setVisibility(isVideoRoom || isOfflineMeeting() ? View.GONE : View.VISIBLE);
        itemPermission.setVisibility(isVideoRoom || isOfflineMeeting() ? View.GONE : View.VISIBLE);
        itemWait.setVisibility(!isVideoRoom || isOfflineMeeting() ? View.GONE : View.VISIBLE);
        itemAllowUnmute.setVisibility(HttpManager.instance(mActivity).isUCMFp9() && !isOfflineMeeting()
                ? View.VISIBLE : View.GONE);
        switchEmailRemindStyle();
    }

    private boolean isFP14() {
        return HttpManager.instance(mActivity).isUCMFp14();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the current time zone and returns 12-hour text. Example: 15:05
     * gives "03:05" with afternoons[1]; 12:30 gives "12:30" with afternoons[0]; 00:15 gives
     * "00:15" with afternoons[0].
     */
    private String formatTime(String source) {
        Date date = TimeUtil.toDate(source, "yyyy-MM-dd HH:mm", TimeUtil.currentTimeZone().getID());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return numberFormat.format(hour > 12 ? hour - 12 : hour) + ":" +
                numberFormat.format(minute) +
                " " +
                (hour > 12 ? afternoons.get(1) : afternoons.get(0));
    }

    private void selectPublicItem1() {
        if (isNotClickable(VIEW_MEETING_DATE)) {
            L.i(TAG, "the meeting room or meeting date is not editable ");
            return;
        }
        // Behaviour depends on the room type. A random room opens time selection. A public room
        // opens the room dialog only when there are more than one video and audio rooms in total.
        // An offline room opens the offline picker.
        switch (ScheduleParameter.newInstance().getMeetingRoomType()) {
            case MeetingRoomType.ONLINE_RANDOM_MEETING_ROOM:
                toSelectTime();
                break;
            case MeetingRoomType.ONLINE_PUBLIC_MEETING_ROOM:
                if (ScheduleManager.newInstance().getVideoRooms().size() +
                        ScheduleManager.newInstance().getAudioRooms().size() > 1) {
                    showMeetingRoomDialog();
                }
                break;
            case MeetingRoomType.OFFLINE_MEETING_ROOM:
                selectOfflineMeetingRoom();
                break;
            default:
                break;
        }
    }

    /**
     * The arrow marks a row that offers a choice. Public and offline types count their room lists.
     * The random type uses a fixed 2, so it always gets the arrow. A single room means there is no
     * choice and no arrow.
     */
    private void showEnableSelectStatus() {
        Drawable drawable;
        int listSize;
        int meetingRoomType = ScheduleParameter.newInstance().getMeetingRoomType();
        if (meetingRoomType == MeetingRoomType.OFFLINE_MEETING_ROOM || meetingRoomType == MeetingRoomType.ONLINE_PUBLIC_MEETING_ROOM) {
            List<?> rooms = meetingRoomType == MeetingRoomType.OFFLINE_MEETING_ROOM ?
                    ScheduleManager.newInstance().getOfflineMeetingRooms() :
                    ScheduleManager.newInstance().getAllMeetingRooms();
            listSize = rooms.size();
        } else {
            listSize = 2;
        }
        if (listSize > 1) {
            drawable = ActivityCompat.getDrawable(mActivity, R.mipmap.arrow);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
            }
        } else {
            drawable = null;
        }
        mMeetingRoomTv.setCompoundDrawablesRelative(null, null, drawable, null);
    }

    private void showMeetingRoomDialog() {
        ScheduleMeetingRoomDialog dialog = ScheduleMeetingRoomDialog.newInstance();
        // After a room is picked, setupDefault refreshes the rows from the new selection and the
        // time screen opens next.
        dialog.setOnItemClickListener(new ScheduleMeetingRoomDialog.OnItemClickListener() {
            @Override
            public void onItemClick() {
                setupDefault();
                toSelectTime();
            }
        });
        dialog.show(getChildFragmentManager(), TAG);
    }

    private void selectPublicItem2() {
        if (isNotClickable(VIEW_MEETING_START_TIME)) {
            L.i(TAG, "the meeting start time not editable ");
            return;
        }
        // With no room chosen yet, the room picker opens first (offline picker, or the online
        // dialog when there is more than one room). Once a room is set, the time screen opens.
        if (isOfflineMeeting() && TextUtils.isEmpty(ScheduleParameter.newInstance().getConfId())) {
            selectOfflineMeetingRoom();
        } else if (TextUtils.isEmpty(ScheduleParameter.newInstance().getConferenceNumber()) && !isOfflineMeeting()) {
            if (ScheduleManager.newInstance().getVideoRooms().size() +
                    ScheduleManager.newInstance().getAudioRooms().size() > 1) {
                showMeetingRoomDialog();
            }
        } else {
            toSelectTime();
        }
    }

    private void selectPublicItem3() {
        if (isNotClickable(VIEW_MEETING_END_TIME)) {
            L.i(TAG, "the meeting end time or meeting time is not editable ");
            return;
        }
        toSelectTime();
    }

    /**
     * If anyone is already invited, the invitee summary opens with switchFragment(3). Otherwise
     * the contact picker opens in mode 3. Remote meetings count for audio and email entries
     * otherwise.
     */
    private void doInviteParticipant() {
        int contactsCount = ScheduleManager.newInstance().getContacts().size();
        int accountsCount = ScheduleManager.newInstance().getAccounts().size();
        int conferencesCount = ScheduleManager.newInstance().getScheduleMembers().size();
        int emailCount = ScheduleParameter.newInstance().isAudio() ?
                ScheduleManager.newInstance().getRemoteMeetings().size() :
                ScheduleManager.newInstance().getEmailEntities().size();
        boolean isHasInviter = contactsCount + accountsCount + conferencesCount + emailCount >= 1;

        if (isHasInviter) {
            ((ScheduleMeetingActivity) getActivity()).switchFragment(3);
        } else {
            InviteContactActivity.start(mActivity, new InviteData.Builder().mode(3).build());

        }
    }

    @Override
    protected void onItemSelectedClick(int index, int mode) {
        super.onItemSelectedClick(index, mode);
        if (mode == 2) {
            // While a series is edited, a tap on index 0 returns before delayDismissBottomDialog,
            // so the list stays open and nothing changes.
            if (ScheduleManager.newInstance().isEditable() && !ScheduleManager.newInstance().isEditOnce() && index == 0)
                return;
            ScheduleParameter.newInstance().setConferenceCycle(getMeetingCycleType(index));
            meetingCycleTv.setText(getMeetingCycle().get(index).getTypeDisplayName());
            // Keeps exactly one entry checked, the tapped one, so updateCycleType later finds the
            // same choice.
            for (int i = 0; i < getMeetingCycle().size(); i++) {
                getMeetingCycle().get(i).setChecked(index == i);
            }
            if (popupAdapter != null) {
                popupAdapter.notifyDataSetChanged(getMeetingCycle());
            }
        } else if (mode == 3) {
            // meetingRoomTypeList was built by selectMeetingRoomType in the order it was shown, so
            // the tapped index maps straight to the chosen type.
            MeetingRoomType type = meetingRoomTypeList.get(index);
            ScheduleParameter.newInstance().setMeetingRoomType(type.getCode());
            changeSwitchButton(type);
            if (popupAdapter != null) {
                popupAdapter.setCurrentMeetingRoomType(type.getCode());
            }
            showEnableSelectStatus();
        }
        delayDismissBottomDialog();
    }

    /**
     * Position 0 becomes "COMMON" for audio or "none" otherwise; positions 1 to 3 become DAILY,
     * WEEKlY and MONTHLY. Any other position stays "none". checkedCycleType maps the other way.
     */
    private String getMeetingCycleType(int position) {
        String cycle = "none";
        if (position == 0) {
            cycle = ScheduleParameter.newInstance().isAudio() ? "COMMON" : "none";
        } else if (position == 1) {
            cycle = "DAILY";
        } else if (position == 2) {
            cycle = "WEEKlY";
        } else if (position == 3) {
            cycle = "MONTHLY";
        }
        UCMLog.d(TAG, "getMeetingCycleType: " + cycle);
        return cycle;
    }

    private void resetMeetingPwd() {
        String pwd;
        // Keeps drawing random codes until one passes isInvalid. The result is applied only while
        // the host code field is empty; otherwise it is thrown away.
        do {
            pwd = ScheduleManager.newInstance().randomPwd();
        } while (isInvalid(pwd));
        if (TextUtils.isEmpty(hostCodeEdt.getText().toString().trim()))
            hostCodeEdt.setText(pwd);
    }

    private List<MeetingType> getMeetingCycle() {
        return ScheduleManager.newInstance().getMeetingCycles();
    }

    private void toSelectTimeZone() {
        if (isNotClickable(VIEW_MEETING_TIME_ZONE)) {
            L.i(TAG, "the meeting time zone is not editable ");
            return;
        }

        // Opens the time-zone screen with switchFragment(2). The null check covers a call after
        // the fragment is detached.
        if (mActivity != null) {
            ((ScheduleMeetingActivity) mActivity).switchFragment(2);
        }
    }

    private void toSelectTime() {
        if (mActivity != null) {
            ((ScheduleMeetingActivity) mActivity).switchFragment(VIEW_MEETING_DATE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        L.i(TAG, "onResume");
        // Every return to this screen, for example from the time or invitee screens, reloads the
        // views from the shared parameters.
        setupDefault();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(TAG, "onHiddenChanged ");
        // Stops here when the fragment is not attached; the mModel read below is also skipped.
        if (!isAdded()) {
            L.d(TAG, "fragment is not add ");
            return;
        }
        L.i(TAG, "onHiddenChanged: " + mModel.getTimeZoneValue());
        // Hiding saves typed text first; showing again reloads everything through setupDefault.
        if (hidden) {
            storeEditText();
        } else {
            setupDefault();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        L.d(TAG, "onPause: ");
        storeEditText();
    }

    /**
     * Only non-empty text is saved, so clearing a field does not clear its stored value here. The
     * password and host code watchers already store empty values. Values are stored untrimmed;
     * commitMeeting trims them again.
     */
    private void storeEditText() {
        Editable conferenceDesc = meetingDescEdt.getText();
        Editable conferenceTheme = mMeetingSubjectEdt.getText();
        Editable conferencePwd = meetingPwdEdt.getText();
        Editable conferenceHostCode = hostCodeEdt.getText();
        Editable hostEmail = hostEmailEdt.getText();

        if (!TextUtils.isEmpty(conferenceTheme))
            ScheduleParameter.newInstance().setConferenceTheme(conferenceTheme.toString());

        if (!TextUtils.isEmpty(conferenceDesc))
            ScheduleParameter.newInstance().setConferenceDesc(conferenceDesc.toString());

        if (!TextUtils.isEmpty(conferencePwd))
            ScheduleParameter.newInstance().setConferencePwd(conferencePwd.toString());

        if (!TextUtils.isEmpty(conferenceHostCode))
            ScheduleParameter.newInstance().setConferenceHostCode(conferenceHostCode.toString());

        if (!TextUtils.isEmpty(hostEmail))
            ScheduleParameter.newInstance().setHostEmail(hostEmail.toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Common.hideSoft(mActivity);
        // Detaches the model before dropping it, so late model callbacks do not reach views that
        // are gone.
        mModel.setScheduleMeetingView(null);
        mModel = null;
        // Resets the model's static flag so that a later instance of this screen starts with
        // hasScheduleRequest set to false.
        ScheduleMeetingModel.hasScheduleRequest = false;
        unregisterSoftInputReviseLayout();
        removeEditTextChangeListener();
        MessageBus.getDefault().unregister(this);
    }

    /**
     * The progress bar is dismissed before the about-to-begin early return.
     */
    @Override
    public void onUpdateMeetingRooms(AllConferenceExtensionEntity conferenceEntity) {
        dismissProgressBar();

        if (isAboutToBeginMeeting()) {
            return;
        }

        List<AllConferenceExtensionEntity.Conference> conference = conferenceEntity.getConference();
        List<AllConferenceExtensionEntity.Office> phyConf = conferenceEntity.getPhy_conf();
        // These flags decide which types selectMeetingRoomType offers and whether the type row is
        // clickable.
        hasRoom = !conference.isEmpty();
        hasOfflineRoom = !phyConf.isEmpty();
        String extension = "";
        if (hasRoom) {
            ScheduleManager.newInstance().updateMeetingRooms(conference);
            // When no number is chosen and exactly one room exists, its extension is picked
            // automatically. Type 0 or 2 reads the audio list and type 1 reads the video list. Any
            // other type stores an empty extension.
            if (TextUtils.isEmpty(ScheduleParameter.newInstance().getConferenceNumber())) {
                if (conference.size() == 1) {
                    int type = ScheduleManager.newInstance().getConferenceType();
                    if (type == 0 || type == 2) {
                        extension = ScheduleManager.newInstance().getAudioRooms().get(0).getExtension();
                    }
                    if (type == 1) {
                        extension = ScheduleManager.newInstance().getVideoRooms().get(0).getExtension();
                    }
                    ScheduleParameter.newInstance().setConferenceNumber(extension);
                }
            }
            L.i(TAG, "checked conference : %s", ScheduleParameter.newInstance().getConferenceType());
        }

        L.d(TAG, "hasRoom: %b, hasOfflineRoom: %b", hasRoom, hasOfflineRoom);
        Drawable drawable = null;
        if (hasRoom || hasOfflineRoom) {
            drawable = ActivityCompat.getDrawable(mActivity, R.mipmap.arrow);
        }

        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        mMeetingTypeTv.setCompoundDrawablesRelative(null, null, drawable, null);
        // The non-short-circuit | gives the same result as || here, because both operands are
        // plain booleans.
        mMeetingTypeRow.setClickable(hasRoom | hasOfflineRoom);
        mMeetingTypeRow.setEnabled(hasRoom | hasOfflineRoom);

        boolean isPublic = ScheduleParameter.newInstance().isPublic();
        if (isPublic && (!isOfflineMeeting())) {
            showEnableSelectStatus();
        }
        updateInviteCount();
    }

    @Override
    public void onScheduleSuccess(ScheduleResult result) {
        if (result != null) {
            Log.i(TAG, "onScheduleSuccess: " + result.toString());
        }
        // The edit-success message appears only for a non-history edit. New and rescheduled
        // meetings get the schedule message.
        if (ScheduleManager.newInstance().isEditable() && !ScheduleManager.newInstance().isHistory()) {
            showToast(mActivity.getString(R.string.schedule_meeting_edit_success));
        } else {
            showToast(mActivity.getString(R.string.schedule_meeting_success));
        }
        mActivity.setResult(Activity.RESULT_OK);

        finish();
    }

    private void showToast(CharSequence str) {
        // Uses the application context, so the toast still shows after finish closes the activity.
        Toast.makeText(UCMConfig.instance().getAppContext(), str.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdateOfflineMeetingRooms(List<OfflineConferenceTime.OfflineTimeEntity> entities) {
        // Applies only while a public offline room is selected: it refreshes the arrow and
        // re-checks that the chosen room still exists.
        if (ScheduleParameter.newInstance().isPublic() && isOfflineMeeting()) {
            showEnableSelectStatus();
            updateOfflineConfName();
        }
    }

    @Override
    public void onCreateSessionFailed() {
        showToast(mActivity.getString(R.string.schedule_meeting_create_session_failed));
        finish();
    }

    /**
     * Skips the result and finish when the activity is gone or destroyed. The progress bar is
     * dismissed either way.
     */
    private void finish() {
        dismissProgressBar();
        if (getActivity() != null && !getActivity().isDestroyed()) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void showLoading() {
        showProgressBar();
    }

    @Override
    public void onFailed(String cause, int code) {
        boolean isEditable = ScheduleManager.newInstance().isEditable();
        // A few codes get their own handling. -143 posts "updateMeetingDetail" on the bus and
        // closes the screen. -127 shows the server's cause text. -90 gets its own message only
        // while editing. Every other code goes through ErrorCode.getError.
        if (code == -143) {
            showToast(mActivity.getString(R.string.code_204_edit));
            MessageBus.getDefault().post("updateMeetingDetail");
            finish();
        } else if (code == -127) {
            showToast(cause);
        } else if (code == 1000) {
            showToast(mActivity.getString(R.string.schedule_meeting_failed));

        } else if (code == -10000) {
            showToast(mActivity.getString(R.string.schedule_meeting_network_error));

        } else if (code == -90 && isEditable) {
            showToast(mActivity.getString(R.string.schedule_meeting_not_edit_time_valid));
        } else {
            showToast(ErrorCode.getError(mActivity, code));
        }
        dismissProgressBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // After request 555 returns OK, the invite cache is copied into ScheduleManager and the
        // count is refreshed. After request 60001 returns OK, the checked times are cleared.
        if (requestCode == 555 && resultCode == Activity.RESULT_OK) {
            ScheduleManager.newInstance().updateCheckedAccounts(InviteCache.newCache().getAccounts());
            ScheduleManager.newInstance().updateCheckedContacts(InviteCache.newCache().getContacts());
            ScheduleManager.newInstance().updateEmails(InviteCache.newCache().getEmails());
            ScheduleManager.newInstance().updateEditEmails(InviteCache.newCache().getEditEmailMap());
            updateInviteCount();
        } else if (requestCode == 60001 && resultCode == Activity.RESULT_OK) {
            clearCheckTimes();
        }
    }

    /**
     * Rejects a code if it appears in the fixed list of common codes, or if any run of
     * adjacent characters that repeat or step up by one reaches three links. Each adjacent pair
     * that matches or rises by one adds to the count, and any other pair resets it to zero.
     * Example: "1234" gives pairs 1→2, 2→3, 3→4, so the count is 3 and the code is invalid. "1111"
     * also reaches 3. "1235" reaches only 2 and passes. Any run decides the result, not only the
     * trailing one: "12349" reaches 3 before the count resets and is invalid. A descending
     * run such as "4321" never adds to the count.
     */
    private boolean isInvalid(String str) {

        // A listed code is rejected before the pattern scan runs.
        if (constPwsList.contains(str)) {
            return true;
        }

        boolean wasInvalid = false;
        char[] chs = str.toCharArray();
        int count = 0;
        for (int i = 0; i < chs.length; i++) {
            if (i > 0) {
                // Characters are compared by code value, so letters count as well: "abcd" rises
                // three times in a row and is invalid, and "aaab" has three links and is invalid
                // too.
                if ((chs[i] == chs[i - 1] + 1) || chs[i] == chs[i - 1]) {
                    count++;
                    if (count >= 3) {
                        wasInvalid = true;
                    }
                } else {
                    count = 0;
                }
            }
        }
        if (count >= 3) {
            wasInvalid = true;
        }
        return wasInvalid;
    }

    @Override
    public void onRefreshMeetingTime(List conferenceTime) {
        // Closes the loading indicator before the conflict check.
        if (ucmLoading != null) {
            ucmLoading.dismiss();
        }

        boolean hasMeetingTimeConflict;
        // Only a conflict produces a dialog; no conflict leaves the screen as it is.
        hasMeetingTimeConflict = checkTimeConflict(conferenceTime);
        Log.i(TAG, "onRefreshMeetingTime: " + hasMeetingTimeConflict);
        if (hasMeetingTimeConflict) {
            showTimeConflictPopupWindow();
        }
    }

    /**
     * Single-button notice; the button handler is empty, so the button only closes the dialog.
     */
    private void showTimeConflictPopupWindow() {
        DefaultDialog.Builder builder = new DefaultDialog.Builder(mActivity);
        builder.setSingle(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setMessage(mActivity.getString(R.string.schedule_time_conflict));
        builder.setPositiveButtonText(mActivity.getText(R.string.schedule_got_it), (dialog, which) -> {
        });
        DefaultDialog dialog = builder.build();
        dialog.show();
    }

    private void clearCheckTimes() {
        // Closes any open bottom list before clearing, so a list of the previous slots cannot stay
        // on screen.
        dismissBottomDialog();
        ScheduleManager.newInstance().getCheckedTimes().clear();
    }

    /**
     * The selection is treated as one span from the first start to the last end. Example with a
     * booking 10:00-11:00: 10:30-11:30 hits the first test, 09:30-10:30 the second, 09:00-12:00
     * the third, and 11:00-12:00 none, because start equal to end is not an overlap. Elements that
     * are not ConfTimeBean are cast to TimeBean.
     */
    private <T> boolean checkTimeConflict(List<T> connectMeetingInfos) {
        List<TimeEntity> timeEntities = ScheduleManager.newInstance().getCheckedTimes();
        if (timeEntities.isEmpty()) {
            return false;
        }
        long startTime = timeEntities.get(0).getStartTime();
        long endTime = timeEntities.get(timeEntities.size() - 1).getEndTime();

        boolean withinSingleDayOrCycle;
        for (int i = 0; i < connectMeetingInfos.size(); i++) {
            T info = connectMeetingInfos.get(i);
            long confStartTime;
            long confEndTime;
            if (info instanceof ConferenceTime.ConfTimeBean) {
                ConferenceTime.ConfTimeBean confTimeBean = (ConferenceTime.ConfTimeBean) info;
                confStartTime = confTimeBean.getConf_start_time();
                confEndTime = confTimeBean.getConf_end_time();
            } else {
                ConferenceDayTime.ConfTimeListBean.TimeBean timeBean = (ConferenceDayTime.ConfTimeListBean.TimeBean)
                        info;
                confStartTime = timeBean.getStart_time();
                confEndTime = timeBean.getEnd_time();
            }

            withinSingleDayOrCycle = startTime >= confStartTime && startTime < confEndTime;
            if (withinSingleDayOrCycle) {
                return true;
            }

            withinSingleDayOrCycle = endTime > confStartTime && endTime <= confEndTime;
            if (withinSingleDayOrCycle) {
                return true;
            }

            withinSingleDayOrCycle = startTime < confEndTime && endTime > confEndTime;
            if (withinSingleDayOrCycle) {
                return true;
            }
        }
        return false;
    }

    /**
     * Toggles the section, swaps the arrow between up and down, and after opening posts a scroll
     * to the bottom, so the scroll runs after layout has measured the new content.
     */
    private void foldSettings(TextView textView, View contentView) {
        boolean isShow = contentView.getVisibility() == View.VISIBLE;
        contentView.setVisibility(isShow ? View.GONE : View.VISIBLE);
        Drawable drawable = ActivityCompat.getDrawable(mActivity,
                isShow ? R.mipmap.ic_schedule_arrow_down : R.mipmap.ic_schedule_arrow_up);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            textView.setCompoundDrawablesRelative(null, null, drawable, null);
        }

        if (!isShow) {
            nestedScrollView.post(() -> nestedScrollView.fullScroll(View.FOCUS_DOWN));
        }
    }

    /**
     * The local editOnce holds the negation of isEditOnce. Outside a repeating edit nothing is
     * locked. Within one, date and start stay open, the end time locks when isEditOnce is false,
     * the cycle locks when it is true, and the time zone stays open.
     */
    private boolean isNotClickable(int mode) {
        boolean editable = ScheduleManager.newInstance().isEditable();
        boolean editOnce = !ScheduleManager.newInstance().isEditOnce();
        if (!editable) {
            return false;
        } else {
            if (!isRepeat) {
                return false;
            } else {
                if (mode == VIEW_MEETING_DATE) {
                    return false;
                } else if (mode == VIEW_MEETING_START_TIME) {
                    return false;
                } else if (mode == VIEW_MEETING_END_TIME) {
                    return editOnce;
                } else {
                    return mode == VIEW_MEETING_CYCLE && !editOnce;
                }
            }
        }
    }

    /**
     * Greys the cycle text for a repeating series edited with editOnce (local editOnce false), and
     * greys the room type while a non-history meeting is edited.
     */
    private void setupTextColor() {
        boolean editOnce = !ScheduleManager.newInstance().isEditOnce();
        if (isRepeat && !editOnce) {
            meetingCycleTv.setTextColor(ActivityCompat.getColor(mActivity, R.color.color_C4C7CC));
        }
        if (ScheduleManager.newInstance().isEditable() && !ScheduleManager.newInstance().isHistory()) {
            mMeetingTypeTv.setTextColor(ActivityCompat.getColor(mActivity, R.color.color_C4C7CC));
        }
    }

    /**
     * invalidTime reflects only the host-code tip. validTime also needs the host-email tip hidden.
     * A public room needs a time, a number or conf id, and validTime; a random room needs a time
     * and validTime. Example: a public room with time and number but a visible email tip stays
     * disabled at alpha 0.4.
     */
    private void changeScheduleButton() {
        boolean isPublic = ScheduleParameter.newInstance().isPublic();
        String confNumber = ScheduleParameter.newInstance().getConferenceNumber();
        String confId = ScheduleParameter.newInstance().getConfId();
        List<TimeEntity> timeEntities = ScheduleManager.newInstance().getCheckedTimes();
        boolean invalidTime = tvHostErrorTip.getVisibility() == View.VISIBLE;
        boolean validTime = !invalidTime && (hostEmailErrorTv.getVisibility() != View.VISIBLE);
        boolean hasTime = !timeEntities.isEmpty();
        boolean hasNumber = !TextUtils.isEmpty(confNumber);
        boolean hasConfId = !TextUtils.isEmpty(confId);
        boolean enabled = false;
        if (isPublic) {
            enabled = hasTime && (hasNumber || hasConfId) && validTime;
        } else {
            enabled = hasTime && validTime;
        }
        btnSchedule.setEnabled(enabled);
        btnSchedule.setClickable(enabled);
        btnSchedule.setAlpha(enabled ? 1.0f : 0.4f);
    }

    /**
     * The host-settings toggle is disabled while either host tip is visible.
     */
    private void hostSettingEnabled() {
        boolean showEmailError = hostEmailErrorTv.getVisibility() == View.VISIBLE;
        boolean showHostError = tvHostErrorTip.getVisibility() == View.VISIBLE;
        boolean enabled = !showEmailError && !showHostError;
        hostSettingsTv.setEnabled(enabled);
    }

    private View decorView;
    private final Rect outRect = new Rect();
    /**
     * Kept in a final field so that removeOnGlobalLayoutListener gets the same instance that was
     * added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener softInputLayoutListener = this::reviseSoftInputLayout;

    private void registerSoftInputReviseLayout() {
        decorView = mActivity.getWindow().getDecorView();
        contentView = mActivity.findViewById(android.R.id.content);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(softInputLayoutListener);
    }

    private void unregisterSoftInputReviseLayout() {
        if (decorView != null) {
            // The same listener instance that was added is removed here.
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(softInputLayoutListener);
        }
    }

    /**
     * Pads the content bottom by the height the keyboard covers. Example: content height 2000 and
     * visible bottom 1200 give 800px of padding and a scroll to 800 unless the subject field has
     * focus. Padding is set only when it changes, because each setPadding relayouts and would fire
     * this listener again.
     */
    private void reviseSoftInputLayout() {
        decorView.getWindowVisibleDisplayFrame(outRect);
        contentView = mActivity.findViewById(android.R.id.content);
        int diffHeight = contentView.getHeight() - outRect.bottom;
        if (diffHeight != 0) {
            if (contentView.getPaddingBottom() != diffHeight) {
                contentView.setPadding(0, 0, 0, diffHeight);
            }
            boolean hasFocus = mMeetingSubjectEdt.hasFocus();
            if (!hasFocus) {
                nestedScrollView.scrollTo(0, diffHeight);
            }
        } else if (contentView.getPaddingBottom() != 0) {
            contentView.setPadding(0, 0, 0, 0);
        }
    }

    private void fixedEditTextScroll() {
        // When the field can scroll itself, the parent is asked not to intercept touches, so the
        // field scrolls instead of nestedScrollView. The request is released on ACTION_UP.
        // Returning false leaves normal text handling to the field.
        mMeetingSubjectEdt.setOnTouchListener((v, event) -> {
            if (mMeetingSubjectEdt.canScrollVertically(+1) || mMeetingSubjectEdt.canScrollVertically(-1)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        });

        meetingDescEdt.setOnTouchListener((v, event) -> {
            if (meetingDescEdt.canScrollVertically(+1) || meetingDescEdt.canScrollVertically(-1)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        });
        // The description height watcher is attached here; removeEditTextChangeListener detaches
        // it.
        meetingDescEdt.addTextChangedListener(mConferenceDesTextWatcher);
    }

    TextWatcher mConferenceDesTextWatcher = new TextWatcherImpl() {
        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
            Layout layout = meetingDescEdt.getLayout();
            if (layout != null) {
                int height = layout.getHeight();
                int minHeight = Common.dip2px(mActivity, 60.0F);
                int maxHeight = Common.dip2px(mActivity, 120.0F);
                // Keeps the height between 60dp and 120dp. Example at density 2: a 300px text
                // layout is clamped to 240px and a 50px layout grows to 120px.
                meetingDescEdt.getLayoutParams().height = Math.max(minHeight, Math.min(height, maxHeight));
                meetingDescEdt.requestLayout();
            }
        }
    };

    /**
     * Rebuilt on each selectMeetingRoomType call and read by index in onItemSelectedClick.
     */
    private final ArrayList<MeetingRoomType> meetingRoomTypeList = new ArrayList<>();
    /**
     * Set by onUpdateMeetingRooms; they decide whether the public and offline types are offered.
     */
    private boolean hasRoom = false;
    private boolean hasOfflineRoom = false;
    private View hostCodeRowLayout;
    private View mHostCodeLine;
    private ImageView mEmailErrorTagIv;

    private void selectMeetingRoomType() {
        // The room type cannot change while an existing non-history meeting is edited.
        if (ScheduleManager.newInstance().isEditable() && !isHistory) {
            L.w(TAG, "edit meeting info, but don't change meeting type");
            return;
        }
        meetingRoomTypeList.clear();
        // Random is always listed first; public and offline follow only when rooms of that kind
        // were loaded.
        MeetingRoomType randomRoomType = new MeetingRoomType(MeetingRoomType.ONLINE_RANDOM_MEETING_ROOM, getResources().getString(R.string.online_random_meeting_room));
        meetingRoomTypeList.add(randomRoomType);
        if (hasRoom) {
            MeetingRoomType addedType = new MeetingRoomType(MeetingRoomType.ONLINE_PUBLIC_MEETING_ROOM, getResources().getString(R.string.online_public_meeting_room));
            meetingRoomTypeList.add(addedType);
        }
        if (hasOfflineRoom) {
            MeetingRoomType addedOfflineType = new MeetingRoomType(MeetingRoomType.OFFLINE_MEETING_ROOM, getResources().getString(R.string.offline_meeting_room));
            meetingRoomTypeList.add(addedOfflineType);
        }

        View view = getPopupListView(mActivity.getString(R.string.meeting_room_type),
                meetingRoomTypeList, 3, ScheduleParameter.newInstance().getMeetingRoomType(), false);
        showBottomDialog(view);
    }

    private void selectOfflineMeetingRoom() {
        int size = ScheduleManager.newInstance().getOfflineMeetingRooms().size();
        // The offline room screen opens only when there is more than one offline room.
        // getOfflineConfName picks a single room automatically, so it needs no screen.
        if (size > 1) {
            ((ScheduleMeetingActivity) getActivity()).switchFragment(VIEW_MEETING_CYCLE);
        }
    }

    private boolean isOfflineMeeting() {
        return ScheduleParameter.newInstance().isOfflineMeeting();
    }

    /**
     * With exactly one offline room and none chosen, that room is picked and its id, name and
     * capacity are stored as a side effect. Otherwise the chosen name or the not-set text is
     * returned.
     */
    private String getOfflineConfName() {
        String confName = ScheduleParameter.newInstance().getConfName();
        if (ScheduleManager.newInstance().getOfflineMeetingRooms().size() == 1 &&
                TextUtils.isEmpty(confName)) {
            OfflineConferenceTime.OfflineTimeEntity offlineTimeEntity =
                    ScheduleManager.newInstance().getOfflineMeetingRooms().get(0);
            ScheduleParameter.newInstance().setConfId(offlineTimeEntity.getConf_id());
            ScheduleParameter.newInstance().setConfName(offlineTimeEntity.getConf_name());
            ScheduleParameter.newInstance().setMemberCapacity(offlineTimeEntity.getMember_capacity());
            return offlineTimeEntity.getConf_name();
        } else {
            return TextUtils.isEmpty(confName) ? mActivity.getString(R.string.schedule_time_no_set) : confName;
        }
    }

    /**
     * Adds accounts, contacts and schedule members, then remote meetings for a public audio
     * meeting or email entries otherwise. Example: 2 accounts, 1 contact, 0 members and 3 emails
     * give 6.
     */
    private int getParticipantsCount() {
        int confMemberCount = ScheduleManager.newInstance().getAccounts().size() +
                ScheduleManager.newInstance().getContacts().size() +
                ScheduleManager.newInstance().getScheduleMembers().size();
        boolean isPublic = ScheduleParameter.newInstance().isPublic();
        boolean isAudio = ScheduleParameter.newInstance().isAudio();
        int remoteCount = isAudio && isPublic ? ScheduleManager.newInstance().getRemoteMeetings().size() : ScheduleManager.newInstance().getEmailEntities().size();
        confMemberCount = confMemberCount + remoteCount;
        UCMLog.d(TAG, "getParticipantsCount : " + confMemberCount);
        return confMemberCount;
    }

    private void updateOfflineConfName() {
        String confId = ScheduleParameter.newInstance().getConfId();
        List<OfflineConferenceTime.OfflineTimeEntity> offlineMeetingRooms =
                ScheduleManager.newInstance().getOfflineMeetingRooms();
        boolean isValid = false;

        for (int i = 0; i < offlineMeetingRooms.size(); i++) {
            // A stored conf id that is missing from the refreshed offline list is cleared together
            // with its name, so the screen falls back to the automatic pick or the not-set text.
            if (offlineMeetingRooms.get(i).getConf_id().equals(confId)) {
                isValid = true;
                break;
            }
        }
        if (!isValid) {
            ScheduleParameter.newInstance().setConfName("");
            ScheduleParameter.newInstance().setConfId("");
        }
        // Redraws the form; getOfflineConfName inside it can pick the only remaining room.
        setupDefault();
    }

    /**
     * Bus subscriber for the "default_time_zone" action. It only refreshes the time-zone text from
     * ScheduleParameter.
     */
    @Subscribe(action = "default_time_zone")
    public void onDefaultTimeZone() {
        L.d(TAG, "onDefaultTimeZone: ");
        timeZoneTv.setText(ScheduleParameter.newInstance().getTimeZoneID());
    }
}
