/*
 * Lets the user pick a meeting date, time slots for that day and, for public rooms, a meeting
 * room, then writes the choice back to shared schedule state. Setup creates a ScheduleMeetingModel
 * whose callbacks come back to this fragment, and a TimeAdapterV2 that reports check changes. Each
 * showing runs restore, which fills the date and room views, then update, which loads the day's
 * slots and asks the model for that day's bookings. The model answers through
 * onRefreshMeetingTime, which reloads the list. Checked times, conference number, time zone and
 * dates are read and written through ScheduleManager.newInstance() and
 * ScheduleParameter.newInstance(), which the time zone screen also changes.
 */
package com.cynonex.wave.ucm.ui.schedule;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.bus.MessageBus;
import com.cynonex.wave.ucm.bean.json.AllConferenceExtensionEntity;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.adapter.TimeAdapterV2;
import com.cynonex.wave.ucm.ui.schedule.entity.MeetingRoomType;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.entity.TimeEntity;
import com.cynonex.wave.ucm.ui.schedule.model.IScheduleMeetingTimeView;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleMeetingModel;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleTimeFragment extends ScheduleBaseTimeFragment implements IScheduleMeetingTimeView, TimeAdapterV2.OnCheckedTimeChangeListener {

    private static final String TAG = "ScheduleTimeFragment";

    private ListView listView;

    private TextView tvMeetingDate;
    private TextView tvMeetingRoom;

    private ScheduleMeetingModel model;
    /**
     * Slots of the shown date; update and onRefreshMeetingTime empty and refill it in place before
     * handing it to the adapter.
     */
    private List<TimeEntity> timeEntities = new ArrayList<>();

    private TimeAdapterV2 adapter;

    /**
     * Room type from ScheduleParameter, read again by refreshConferenceTime so that an offline
     * room is queried by its conference id instead of by number.
     */
    private int meetingRoomType;

    /**
     * Day last requested by refreshConferenceTime; saveSelectedTimes falls back to getDateMillis
     * when it is still null.
     */
    private Calendar mSelectedDate;
    /**
     * The same day formatted with the user's date format, saved together with mSelectedDate's
     * millis.
     */
    private String sDate;

    public static ScheduleTimeFragment newInstance() {
        return new ScheduleTimeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_meeting_time, container, false);
        setSpace(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initActionBar(view, mActivity.getString(R.string.schedule_meeting_time), mActivity.getString(R.string.ok));
        findView(view);
        setup();

        initData();

        L.d_debug(TAG, "onCreated");
    }

    /**
     * Action bar OK view: enabled at full opacity only while at least one time is stored,
     * otherwise disabled at half opacity.
     */
    private TextView tvActionSave;

    private void findView(View view) {
        listView = view.findViewById(R.id.listView);

        tvMeetingDate = view.findViewById(R.id.tv_meeting_date);
        tvMeetingRoom = view.findViewById(R.id.tv_meeting_room);

        tvActionSave = view.findViewById(R.id.actionbar_menu);

        // Only the date view opens a picker here; the room view gets no listener in this fragment.
        tvMeetingDate.setOnClickListener(this);
    }

    private void setup() {
        model = new ScheduleMeetingModel(mActivity);
        model.setScheduleMeetingTimeView(this);

        timeEntities = new ArrayList<>();
        adapter = new TimeAdapterV2(mActivity);
        adapter.setOnCheckedTimeChangeListener(this);
        listView.setAdapter(adapter);

        // 初始化会议室类型
        meetingRoomType = ScheduleParameter.newInstance().getMeetingRoomType();
    }

    private void initData() {
        // restore must run before update, because it puts the room number into tvMeetingRoom,
        // which refreshConferenceTime (called from update) reads as the conference number.
        restore();
        update();

        // The save button follows the stored checked times, not the adapter's current checks.
        onCheckedTimeChange(ScheduleManager.newInstance().getCheckedTimes().size() > 0);
    }

    @Override
    protected void onActionBarMenuClick() {
        super.onActionBarMenuClick();

        saveSelectedTimes();
    }

    /**
     * 保存选中的时间段
     */
    private void saveSelectedTimes() {
        // 是否公共会议室
        boolean isPublic = ScheduleParameter.newInstance().isPublic();

        boolean isOfflineMeeting = ScheduleParameter.newInstance().isOfflineMeeting();

        // The adapter's checks replace the stored list before anything else is saved.
        ScheduleManager.newInstance().updateCheckedTimes(adapter.getCheckedTimes());

        // For offline meetings tvMeetingRoom shows the room name (see restore), so only public,
        // non-offline meetings copy its text into the conference number.
        if (isPublic && !isOfflineMeeting) {
            ScheduleParameter.newInstance().setConferenceNumber(tvMeetingRoom.getText().toString().trim());
        }

        if (mSelectedDate == null) {
            mSelectedDate = getDateMillis();
        }

        // sDate and mSelectedDate are set at the top of refreshConferenceTime, which update calls
        // on every showing.
        ScheduleManager.newInstance().updateSelectedDate(sDate, mSelectedDate.getTimeInMillis());

        MessageBus.getDefault().post("back_press_offline_meeting_room");

        getActivity().onBackPressed();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.tv_meeting_date) {
            // The picker starts from the date currently shown.
            showBottomDialog(getTimePopupView(tvMeetingDate.getText().toString()));
        }
    }

    @Override
    protected void onActionBarClick() {
        super.onActionBarClick();
        // initDate runs only when no time is stored, so a stored selection keeps the chosen date.
        if (ScheduleManager.newInstance().getCheckedTimes().size() == 0) {
            initDate();
        }
    }


    @Override
    protected void updateTime() {
        super.updateTime();

        // On a time that is too early the toast is shown and the bottom dialog stays open, so the
        // user can pick again.
        if (!checkTimeValid()) {
            Toast.makeText(mActivity, mActivity.getString(R.string.schedule_time_too_early), Toast.LENGTH_SHORT).show();
            return;
        }
        dismissBottomDialog();

        String oldDate = tvMeetingDate.getText().toString();
        String newDate = formatDate(TimeUtils.getDateFormat(mActivity));

        // Picking the same date changes nothing, so the stored checked times survive.
        if (oldDate.equals(newDate)) {
            L.d(TAG, "oldDate: %s, newDate: %s", oldDate, newDate);
            return;
        }
        L.d(TAG, "updateTime newDate: %s", newDate);

        tvMeetingDate.setText(newDate);

        // Times checked for the old date no longer apply, so they are dropped before the new day's
        // bookings are requested.
        ScheduleManager.newInstance().getCheckedTimes().clear();

        // The list itself is reloaded when the model answers through onRefreshMeetingTime.
        refreshConferenceTime();


    }

    /**
     * 会议室列表item选中
     * 更新会议室时间列表
     */
    @Override
    protected void onItemSelectedClick(int position, int type) {
        super.onItemSelectedClick(position, type);

        // Type 1 is a room pick: position indexes getMeetingRoom(), which is the audio or the
        // video list depending on ScheduleParameter.isAudio(). Every type ends with a delayed
        // dialog dismissal.
        if (type == 1) {
            String selectMeetingRoom = getMeetingRoom().get(position).getExtension();//选择的会议室
            tvMeetingRoom.setText(selectMeetingRoom);

            if (popupAdapter != null) {
                popupAdapter.setCurrentConfNum(selectMeetingRoom);
                popupAdapter.notifyDataSetChanged(getMeetingRoom());
            }

            // Bookings depend on the room, so the same day is requested again for the new number.
            refreshConferenceTime();
        }
        delayDismissBottomDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The views may not exist when the fragment is not attached.
        if (!isAdded()) {
            L.d(TAG, "fragment is not add ");
            return;
        }

        if (!hidden) {
            // Repeats the initData steps on every reshow so that changes made elsewhere show up,
            // such as the time zone screen clearing checked times or changing the zone id.
            restore();
            update();

            onCheckedTimeChange(ScheduleManager.newInstance().getCheckedTimes().size() > 0);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        L.d_debug(TAG, "onDestroyView");
        // Detaches the fragment from the model so that later callbacks do not touch the destroyed
        // views.
        model.setScheduleMeetingTimeView(null);
        model = null;
    }

    private void restore() {
        // 时间
        boolean isOfflineMeeting = ScheduleParameter.newInstance().isOfflineMeeting();
        tvMeetingDate.setText(formatDate(TimeUtils.getDateFormat(mActivity)));
        // Offline meetings show the room name; other meetings show the conference number.
        tvMeetingRoom.setText(isOfflineMeeting ? ScheduleParameter.newInstance().getConfName() : ScheduleParameter.newInstance().getConferenceNumber());

        // The room row is visible only for public meetings; for non-public ones
        // refreshConferenceTime queries with "random" instead of its text.
        if (ScheduleParameter.newInstance().isPublic()) {
            tvMeetingRoom.setVisibility(View.VISIBLE);
        } else {
            tvMeetingRoom.setVisibility(View.GONE);
        }

        boolean enable = ScheduleManager.newInstance().getCheckedTimes().size() > 0;
        tvActionSave.setEnabled(enable);
        tvActionSave.setAlpha(enable ? 1f : 0.5f);

    }

    private void update() {
        timeEntities.clear();
        // Slots come from the model for the base class's selected date in yyyy-MM-dd form, and
        // stored checks are filtered by getCheckedTimes before they are marked.
        timeEntities.addAll(model.getScheduleTimes(formatDate("yyyy-MM-dd")));
        adapter.updateChecked(getCheckedTimes());
        adapter.notifyDataSetChanged(timeEntities);

        // Scrolls to the first slot whose start and end (both inclusive) contain the current time,
        // or to row 0 when none does. With slots 09:00-09:30 and 09:30-10:00 at exactly 09:30, the
        // first one is chosen.
        int index = 0;
        for (int i = 0; i < timeEntities.size(); i++) {
            TimeEntity entity = timeEntities.get(i);
            if (System.currentTimeMillis() >= entity.getStartTime() && System.currentTimeMillis() <= entity.getEndTime()) {
                index = i;
                break;
            }
        }
        Log.i(TAG, "update: "+index);
        listView.setSelection(index);

        refreshConferenceTime();
    }

    // 获取选中的时间列表
    private List<TimeEntity> getCheckedTimes() {
        List<TimeEntity> list = new ArrayList<>(ScheduleManager.newInstance().getCheckedTimes());
        for (TimeEntity entity : timeEntities) {
            if (list.contains(entity)) {
                if (entity.getStatus() != 1) {
                    list.remove(entity);
                }
            }
        }
        return list;
    }

    //刷新会议时间
    private void refreshConferenceTime() {
        meetingRoomType = ScheduleParameter.newInstance().getMeetingRoomType();
        mSelectedDate = getDateMillis();
        sDate = formatDate(TimeUtils.getDateFormat(mActivity), mSelectedDate);
        String date = formatDate("yyyy-MM-dd", mSelectedDate);
        String beginTime = date + " " + "00:00";
        String endTime = date + " " + "23:59";

        beginTime = TimeUtil.toUTCTime(beginTime, "yyyy-MM-dd HH:mm", ScheduleParameter.newInstance().getTimeZoneID());
        endTime = TimeUtil.toUTCTime(endTime, "yyyy-MM-dd HH:mm", ScheduleParameter.newInstance().getTimeZoneID());

        Log.i(TAG, "refreshConferenceTime: " + beginTime + " - " + endTime);

        // Offline rooms are queried by conference id; with no id, no request is made.
        if (meetingRoomType == MeetingRoomType.OFFLINE_MEETING_ROOM) {
            String confNum = ScheduleParameter.newInstance().getConfId();
            if (!TextUtils.isEmpty(confNum)) {
                model.offlineConferenceTimeByDay(confNum, beginTime, endTime);
            }
        } else {
            String confNum = tvMeetingRoom.getText().toString().trim();

            // Non-public meetings query with the literal "random" instead of a room number.
            if (!ScheduleParameter.newInstance().isPublic()) {
                confNum = "random";
            }

            // A public meeting with an empty room number makes no request, so the list keeps its
            // current slots.
            if (TextUtils.isEmpty(confNum)) {
                Log.w(TAG, "refreshConferenceTime: the meeting number is not empty !!!");
                return;
            }
            model.conferenceTimeByDay(confNum, beginTime, endTime);
        }
    }


    // 获取会议室列表
    private List<AllConferenceExtensionEntity.Conference> getMeetingRoom() {
        if (ScheduleParameter.newInstance().isAudio()) {
            return ScheduleManager.newInstance().getAudioRooms();
        } else {
            return ScheduleManager.newInstance().getVideoRooms();
        }
    }

    /**
     * The passed list is not read; slots are reloaded from the model for the same date and the
     * stored checks are filtered again. Unlike update, it neither scrolls nor requests again.
     */
    @Override
    public void onRefreshMeetingTime(List list) {
        dismissProgressBar();
        timeEntities.clear();
        timeEntities.addAll(model.getScheduleTimes(formatDate("yyyy-MM-dd")));
        adapter.updateChecked(getCheckedTimes());
        adapter.notifyDataSetChanged(timeEntities);

        updateButtonState(ScheduleManager.newInstance().getCheckedTimes().size() > 0);
    }

    @Override
    public void showLoading() {
        showProgressBar();
    }

    @Override
    public void onFailed(String errorMsg, int action) {
        dismissProgressBar();
    }

    @Override
    public void onCheckedTimeChange(boolean isChecked) {
        updateButtonState(isChecked);
    }

    private void updateButtonState(boolean isChecked) {
        tvActionSave.setAlpha(isChecked ? 1f : 0.5f);
        tvActionSave.setEnabled(isChecked);
    }

}
