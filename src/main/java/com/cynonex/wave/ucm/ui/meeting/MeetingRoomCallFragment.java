/*
 * Shows a meeting room in a bottom-anchored dialog with its number, a status line and a schedule
 * action, and lets the user join the room's conference. newInstance puts the room into the
 * arguments. onCreateView inflates the layout and calls setupView, which binds the views and click
 * listeners, then calls setup to read the room back and fill in the text. Joining goes through
 * checkMeetingResources, which either dials at once or first asks the server for free member
 * slots. onResume and onConfigurationChanged size the window to full screen width.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.bean.json.MeetingRoom;
import com.cynonex.wave.ucm.bean.json.MeetingTime;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.span.CenterAlignImageSpan;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.IntentExtra;
import com.cynonex.wave.ucm.ui.schedule.ScheduleMeetingActivity;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRoomCallFragment extends BaseBottomDialogFragment {

    public static final String TAG = "MeetingRoomCallFragment";

    /**
     * Set in onAttach; every string, color, toast and dial call below goes through it, so these
     * steps need the fragment to be attached.
     */
    Activity mActivity;
    TextView meetingNumberTv;
    TextView meetingStatusTv;
    TextView meetingScheduleTv;
    SimpleDateFormat format12 = new SimpleDateFormat("h:mm a", Locale.getDefault());
    SimpleDateFormat format24 = new SimpleDateFormat("HH:mm", Locale.getDefault());

    MeetingRoom meetingRoom;

    /**
     * Inflated only once and reused on later onCreateView calls, but setupView still runs each
     * time, so listeners and text are bound again on the cached view.
     */
    View convertView;

    /**
     * The room is stored under the key "room", which setup reads back, so the two keys must stay
     * the same.
     */
    public static MeetingRoomCallFragment newInstance(MeetingRoom meetingRoom) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("room", meetingRoom);
        MeetingRoomCallFragment fragment = new MeetingRoomCallFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i(TAG, "onCreate");
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_meeting_room_call, null, false);
        }
        setupView();
        return convertView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stretches the dialog to the width from Common.getScreenWidth, anchors it at the bottom
        // and clears the window background so the layout's own background shows.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(Common.getScreenWidth(mActivity), ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Repeats the sizing because the screen width can change on rotation. It runs before the
        // super call.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(Common.getScreenWidth(mActivity), ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        super.onConfigurationChanged(newConfig);
    }

    private void setupView() {
        this.meetingNumberTv = convertView.findViewById(R.id.tv_meeting_number);
        this.meetingStatusTv = convertView.findViewById(R.id.tv_meeting_status);
        this.meetingScheduleTv = convertView.findViewById(R.id.tv_meeting_schedule);

        convertView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        convertView.findViewById(R.id.container).setOnClickListener(v -> dismiss());
        // Dismisses first, then starts the join checks; the later steps use only mActivity and
        // meetingRoom, not this dialog's views.
        convertView.findViewById(R.id.tv_meeting_join).setOnClickListener(v -> {
            dismiss();
            checkMeetingResources();
        });

        meetingScheduleTv.setOnClickListener(v -> {
            dismiss();
            if (meetingRoom != null) {
                // Rooms with a PIN cannot be scheduled. The user gets a toast and no screen is
                // opened.
                if (hasPassword()) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.meeting_room_not_schedule), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any type other than "audio", including null, counts as video here (confType 1).
                // The resource check below treats only the exact value "video" as video.
                boolean isVideo = !"audio".equals(meetingRoom.getConf_type());
                IntentExtra intentExtra = IntentExtra.Factory.newBuilder()
                        .requestCode(100)
                        .confNumber(meetingRoom.getConf_number())
                        .confType(isVideo ? 1 : 0)
                        .build();
                ScheduleMeetingActivity.startScheduleMeeting(this.mActivity, intentExtra);
            }
        });
        // Runs after the listeners are set because it assigns meetingRoom, which the listeners
        // read only when clicked.
        setup();
    }

    private boolean hasPassword() {
        // Only the exact value "yes" counts as protected; null or any other value means no PIN.
        return "yes".equals(meetingRoom.getPincode());
    }

    private void checkMeetingResources() {
        if (meetingRoom == null) {
            return;
        }
        if ("idle".equals(meetingRoom.getConf_status())) {
            doCallConf();
        } else if (HttpManager.instance(mActivity).isUCMFp11()) { // 会议中，FP1.1不用检测成员个数
            doCallConf();
        } else {
            // A busy room on a server that is not FP1.1 must first confirm that a member slot is
            // free.
            doCheckMeetingResources();
        }
    }

    private void doCheckMeetingResources() {
        // is_sfu is "yes" only for the exact type "video".
        boolean isVideo = "video".equals(meetingRoom.getConf_type());
        Map<String, String> params = new HashMap<>();
        params.put("action", "getConfMembersResource");
        params.put("is_sfu", isVideo ? "yes" : "no");
        HttpManager.instance(mActivity).checkMeetingResources(0, params, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String errorMessage) {
                ErrorCode.error(mActivity);
            }

            @Override
            public void onRequestSuccess(Object object, int id) {
                L.i(TAG, "code: %d", id);
                // An id of 0 means the request succeeded; any other id is turned into a message by
                // ErrorCode.getError and shown as a toast.
                if (id == 0) {
                    String result = object.toString();
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        JSONObject resp = json.optJSONObject("response");
                        // optInt returns 0 when the field is missing, which counts as full. For
                        // example, a count of 3 dials, while 0 shows the maximum-members toast.
                        int availableCount = resp.optInt("available_member_count");
                        L.i(TAG, "count: %d", availableCount);
                        if (0 < availableCount) {
                            doCallConf();
                        } else {
                            Toast.makeText(mActivity, R.string.meeting_member_maximum, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged; the user sees no toast and no call is
                        // placed.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mActivity, ErrorCode.getError(mActivity, id), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void doCallConf() {
        if (meetingRoom == null) {
            return;
        }
        // When canDialOut refuses the number, the method returns without dialing.
        if (!UCMDialCommon.canDialOut(0, mActivity, meetingRoom.getConf_number())) {
            return;
        }

        // The callback stores callInfo in UCMConfig before DialUtils dials callInfo.mCallNumber,
        // so that state is already set when the dial starts.
        UCMDialCommon.doCallConf(0, mActivity, meetingRoom.getConf_number(), true,
                callInfo -> {
                    UCMConfig.instance().setCallInfo(callInfo);
                    DialUtils.directDial(false, mActivity, callInfo.mCallNumber, 0, false, true);
                });
    }

    private void setup() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // If there are no arguments, meetingRoom stays null and the views stay blank; the join and
        // schedule listeners then do nothing.
        meetingRoom = arguments.getParcelable("room");
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (hasPassword()) {
            // The image span covers a copy of the number, so that copy is drawn as the lock icon.
            // For "8001" the text holds "8001" twice, and the user sees the lock followed by 8001.
            SpannableString span = new SpannableString(meetingRoom.getConf_number());
            span.setSpan(new CenterAlignImageSpan(mActivity, R.mipmap.ic_chat_e2ee_lock), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(span);
        }
        sb.append(meetingRoom.getConf_number());
        Drawable scheduleDrawable = ActivityCompat.getDrawable(mActivity, hasPassword() ? R.mipmap.ic_meeting_room_schedule_disable : R.mipmap.ic_meeting_room_schedule);
        if (scheduleDrawable != null) {
            // setCompoundDrawablesRelative draws using the drawable's own bounds, so without this
            // line the icon would have no size.
            scheduleDrawable.setBounds(0, 0, scheduleDrawable.getIntrinsicWidth(), scheduleDrawable.getIntrinsicHeight()); // 必须
        }
        meetingScheduleTv.setCompoundDrawablesRelative(scheduleDrawable, null, null, null);
        // The dimmed color and the disabled icon show that scheduling is blocked for protected
        // rooms.
        meetingScheduleTv.setTextColor(ActivityCompat.getColor(mActivity, hasPassword() ? R.color.color_33222222 : R.color.color_222222));
        meetingNumberTv.setText(sb);
        meetingStatusTv.setText(getMeetingStatus(meetingRoom));
        meetingStatusTv.setTextColor(getStatusTextColor(meetingRoom));
    }

    /**
     * Checks in order: an idle conf_status, then about_to_begin, then an in-use type of
     * reservation or instant for busy; anything else falls back to idle. About_to_begin with no
     * start within ten minutes gives an empty string.
     */
    private String getMeetingStatus(MeetingRoom room) {
        String confStatus = room.getConf_status();
        String inUseType = room.getInuse_type();
        if ("idle".equals(confStatus)) {
            return mActivity.getString(R.string.meeting_room_status_idle);
        }
        if ("about_to_begin".equals(confStatus)) {
            String startTime = calculateStartTime(room);
            return TextUtils.isEmpty(startTime) ? "" : (startTime + " " + mActivity.getString(R.string.meeting_room_status_will_start));
        }
        if ("reservation".equals(inUseType)
                || "instant".equals(inUseType)) {
            return mActivity.getString(R.string.meeting_room_status_busy);
        }
        return mActivity.getString(R.string.meeting_room_status_idle);
    }

    // Sorts the meeting times by start time and returns the formatted start time of the first
    // meeting that starts within the next ten minutes, or an empty string if there is none.
    private String calculateStartTime(MeetingRoom meetingRoom) {
        ArrayList<MeetingTime> times = meetingRoom.getTimes();
        // When either start time is empty, Boolean.compare(true, false) returns 1, so entries
        // without a time sort after those with one; two empty times compare as equal.
        Collections.sort(times, (time1, time2) -> {
            String start1 = time1.getUtc_start_time();
            String start2 = time2.getUtc_start_time();
            if (TextUtils.isEmpty(start1) || TextUtils.isEmpty(start2)) {
                return Boolean.compare(TextUtils.isEmpty(start1), TextUtils.isEmpty(start2));
            }
            long l1 = TimeUtil.toTimeMillis(start1, "yyyy-MM-dd HH:mm", "UTC");
            long l2 = TimeUtil.toTimeMillis(start2, "yyyy-MM-dd HH:mm", "UTC");
            return Long.compare(l1, l2);
        });
        long startLong = 0;
        for (int i = 0; i < times.size(); i++) {
            MeetingTime meetingTime = times.get(i);
            long start = TimeUtil.toTimeMillis(meetingTime.getUtc_start_time(), "yyyy-MM-dd HH:mm", "UTC");
            long time = start - System.currentTimeMillis();
            // For example, at 10:00 a start of 10:06 gives 360000 ms and is taken, 10:11 gives
            // 660000 ms and is skipped, and exactly 10:00 gives 0 and is skipped.
            boolean startsWithinTenMinutes = time <= 600000L && time > 0;
            L.i(TAG, "y: %b", startsWithinTenMinutes);
            if (start > System.currentTimeMillis()) {
                if (startsWithinTenMinutes) {
                    startLong = start;
                    // Because the list is sorted ascending, the first match is the earliest
                    // upcoming start.
                    break;
                }
            }
        }
        // Zero means no start in the window was found.
        if (startLong == 0) {
            return "";
        }
        return TimeUtils.formatTime(mActivity, startLong);
    }

    /**
     * Reads the system TIME_12_24 setting; only the exact value "24" means 24-hour, so an unset
     * (null) value counts as 12-hour.
     */
    public static boolean is24Hours(Context context) {
        String value = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        return "24".equals(value);
    }

    /**
     * Depends only on conf_status: idle gets one color, about_to_begin another, and every other
     * value gets the busy color, whatever its in-use type.
     */
    public @ColorInt
    int getStatusTextColor(MeetingRoom room) {
        if ("idle".equals(room.getConf_status())) {
            // free
            return ActivityCompat.getColor(mActivity, R.color.color_21D175);
        }
        if ("about_to_begin".equals(room.getConf_status())) {
            // will start
            return ActivityCompat.getColor(mActivity, R.color.color_FF9A00);
        }
        // busy
        return ActivityCompat.getColor(mActivity, R.color.color_FA7900);
    }
}
