/*
 * A LinearLayout tab that shows the public meeting rooms for one chosen day, with a wheel-based
 * date picker and a drop-down filter for all, online or offline rooms. A date confirmation, filter
 * change, pull-to-refresh or reload tap runs updateByDate, which turns the confirmed day into a
 * UTC start/end range and asks MeetingRoomModel for rooms. The model answers through
 * onMeetingRoomList, onError and onAllConfMeeting. Results are sorted, merged into mList according
 * to mCheckedIndex, and pushed to the adapter while the loading, error and empty views are
 * toggled. mSelectedCalendar holds the confirmed day, while the sCurrent fields track the wheels
 * and only reach the calendar on OK.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.bean.json.AllConferenceExtensionEntity;
import com.cynonex.wave.ucm.bean.json.MeetingRoom;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.schedule.adapter.TimeWheelAdapter;
import com.cynonex.wave.ucm.ui.schedule.entity.OfflineConferenceTime;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;
import com.cynonex.wave.ucm.ui.schedule.widget.wheel.view.WheelView;
import com.cynonex.wave.ucm.ui.timedateformat.DateFormatListenerManager;
import com.cynonex.wavesdk.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Receives date-format changes through InnerListener and meeting-room results from
 * MeetingRoomModel, which is created with this view as its callback.
 */
public class TabPublicMeetingView extends LinearLayout implements DateFormatListenerManager.InnerListener, MeetingRoomModel.OnMeetingRoomCallback {
    private static final String TAG = "TabPublicMeeting";
    /**
     * Clock mode passed to the adapter on every refresh; the 12/24 switch flips it and starts in
     * 24-hour mode.
     */
    private boolean isHour24 = true;
    private TextView meetingDate12Tv;
    private TextView meetingDate24Tv;
    private TextView meetingDateTv;
    private TextView mMeetingTypeTv;

    TextView mReLoad;
    private View mLoadingView;
    private View mLoadErrorView;
    private TextView mNoConfView;

    private RecyclerView mRecyclerView;
    private MeetingRoomAdapterV2 mRoomAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private MeetingRoomModel mModel;

    /**
     * Confirmed query day, created lazily by getSelectedCalendar; read through that getter so it
     * is never null.
     */
    private Calendar mSelectedCalendar;

    private WheelView yearWheelView;
    private WheelView monthWheelView;
    private WheelView dayWheelView;
    private TextView mDropOk;
    private TextView mDropCancel;
    private View mDropView;
    private View mDropDateView;
    private RecyclerView mDropRecyclerView;
    private View mVerticalLine;
    private View mHorizontalLine;

    /**
     * Year, 1-based month and day currently shown on the wheels; they are copied into
     * mSelectedCalendar only when OK is tapped.
     */
    private int sCurrentYear;
    private int sCurrentMonth;
    private int sCurrentDay;
    /**
     * Wheel contents are refilled in place rather than replaced, and the wheels are handed these
     * adapters again after each refill.
     */
    private final ArrayList<Integer> years = new ArrayList<>();
    private final ArrayList<Integer> months = new ArrayList<>();
    private final ArrayList<Integer> days = new ArrayList<>();
    private TimeWheelAdapter<Integer> yearAdapter;
    private TimeWheelAdapter<Integer> monthAdapter;
    private TimeWheelAdapter<Integer> dayAdapter;

    OnLoadingDismissListener onLoadingDismissListener;

    /**
     * Rows the adapter displays, rebuilt by setData from the two stored result lists according to
     * the filter; item clicks look up their position here.
     */
    List<Object> mList = new ArrayList<>();
    List<MeetingRoom> mMeetingRoomList = new ArrayList<>();
    List<OfflineConferenceTime.OfflineTimeEntity> mMeetingOfficeRoomList = new ArrayList<>();

    List<String> mMeetingTypes = new ArrayList<>();
    MeetingTypeAdapter mMeetingTypeAdapter;

    /**
     * Filter index matching the order of mMeetingTypes: 0 all, 1 online public rooms, 2 offline
     * rooms.
     */
    int mCheckedIndex = 0;

    /**
     * True once the last result held any room of either kind; onError leaves the screen alone
     * while it is set, and updateByDate clears it before each query.
     */
    boolean hasData;
    Fragment mContext;

    public interface OnLoadingDismissListener {
        void onDismiss();
    }

    /**
     * Inflates with the fragment's activity, so the fragment must already be attached when this
     * view is built.
     */
    public TabPublicMeetingView(Fragment context) {
        super(context.getActivity());
        mContext = context;
        init();
    }

    /**
     * initDropView and setupDate must run before any date drop is opened, because
     * updateMonthOfDays needs the wheels and adapters. setupAdapter creates mModel, which every
     * load path uses.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tab_publish_meeting, this, true);
        meetingDate12Tv = (TextView) findViewById(R.id.tv_date_12);
        meetingDate24Tv = (TextView) findViewById(R.id.tv_date_24);
        meetingDateTv = (TextView) findViewById(R.id.tv_date);
        mReLoad = (TextView) findViewById(R.id.public_meeting_reload);
        mLoadingView = findViewById(R.id.public_meeting_layout_loading);
        mLoadErrorView = findViewById(R.id.public_meeting_layout_error);
        mNoConfView = (TextView) findViewById(R.id.public_meeting_layout_no_data);
        mRecyclerView = findViewById(R.id.public_meeting_listview);
        mRefreshLayout = findViewById(R.id.public_meeting_refresh);
        mRefreshLayout.setOnRefreshListener(refreshLayout -> updateByDate());
        mMeetingTypeTv = (TextView) findViewById(R.id.tv_type);
        // No paging exists, so a load-more gesture is closed at once.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> mRefreshLayout.finishLoadMore());
        meetingDateTv.setOnClickListener(v -> selectDate());
        mMeetingTypeTv.setOnClickListener(v -> showMeetingType());

        findViewById(R.id.meeting_room_switch).setOnClickListener(v -> changeDateDisplay());
        initDropView();
        mReLoad.setOnClickListener((v) -> updateByDate());

        setupDate();
        setupAdapter();
    }

    private void initDropView() {
        yearWheelView = (WheelView) findViewById(R.id.yearWheelView);
        monthWheelView = findViewById(R.id.monthWheelView);
        dayWheelView = findViewById(R.id.dayWheelView);
        mDropOk = findViewById(R.id.tv_confirm);
        mDropCancel = findViewById(R.id.tv_cancel);
        mDropView = findViewById(R.id.meeting_drop_layout);
        mDropDateView = findViewById(R.id.layout_select_date);
        mVerticalLine = findViewById(R.id.view_vertical_line_1);
        mHorizontalLine = findViewById(R.id.view_horizontal_line);
        mDropRecyclerView = findViewById(R.id.recyclerView_type);

        mDropOk.setOnClickListener(v -> {
            dismissDrop();
            // Calendar months are zero-based while sCurrentMonth is 1-based, hence the minus one;
            // the time of day is left as it was.
            getSelectedCalendar().set(sCurrentYear, sCurrentMonth - 1, sCurrentDay);
            updateByDate();
        });
        mDropCancel.setOnClickListener(v -> dismissDrop());
        mDropView.setOnClickListener(v -> dismissDrop());
        findViewById(R.id.meeting_drop_mark).setOnClickListener(v -> dismissDrop());

        // Picking a year can put the stored month before the current month. fixMonthOfYear pulls
        // it forward, then the month and day lists are rebuilt for the new year.
        yearWheelView.setOnItemSelectedListener((index) -> {
                sCurrentYear = years.get(index);
            fixMonthOfYear();
            updateMonthOfDays();
        });

        monthWheelView.setOnItemSelectedListener((index) -> {
            sCurrentMonth = months.get(index);
            updateMonthOfDays();
        });

        // A day change only records the value; nothing depends on it until OK is tapped.
        dayWheelView.setOnItemSelectedListener((index) -> sCurrentDay = days.get(index));

        // The insertion order fixes the meaning of mCheckedIndex used by setData and updateByDate.
        mMeetingTypes.add(mContext.getString(R.string.chat_all));
        mMeetingTypes.add(mContext.getString(R.string.online_public_meeting_room));
        mMeetingTypes.add(mContext.getString(R.string.offline_meeting_room));
        mMeetingTypeAdapter  = new MeetingTypeAdapter(mContext.getContext(), this.mMeetingTypes);
        mMeetingTypeAdapter.setCheckedIndex(mCheckedIndex);
        // Choosing a type updates the label and check mark, closes the drop-down and reloads,
        // because updateByDate's request depends on the filter.
        mMeetingTypeAdapter.setOnItemClickListener((v, index) -> {
            mCheckedIndex = index;
            mMeetingTypeTv.setText(mMeetingTypes.get(index));
            mMeetingTypeAdapter.setCheckedIndex(mCheckedIndex);
            mMeetingTypeAdapter.notifyDataSetChanged();
            dismissDrop();
            updateByDate();
        });
        mMeetingTypeTv.setText(mMeetingTypes.get(mCheckedIndex));

        LinearLayoutManager manager = new LinearLayoutManager(mContext.getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext.getContext(), DividerItemDecoration.VERTICAL);
        // The custom divider is applied only if the drawable resolves; otherwise the decoration's
        // default divider stays.
        Drawable divider = ActivityCompat.getDrawable(mContext.getContext(), R.drawable.meeting_type_divider);
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider);
        }

        mDropRecyclerView.setLayoutManager(manager);
        mDropRecyclerView.addItemDecoration(dividerItemDecoration);
        mDropRecyclerView.setAdapter(mMeetingTypeAdapter);
    }

    /**
     * Hides the overlay and both of its panels, so the next open starts from a known state.
     */
    private void dismissDrop() {
        mDropView.setVisibility(GONE);
        mDropDateView.setVisibility(GONE);
        mDropRecyclerView.setVisibility(GONE);
    }

    public void showDrop() {
        mDropView.setVisibility(VISIBLE);
    }

    private boolean isMeetingTypeShowing() {
        return mDropRecyclerView.getVisibility() == VISIBLE;
    }

    private boolean isDateShowing() {
        return mDropDateView.getVisibility() == VISIBLE;
    }

    /**
     * Tapping the type label toggles the list, and opening it swaps the date panel out through
     * showDateDrop(false).
     */
    private void showMeetingType() {
        if (isMeetingTypeShowing()) {
            dismissDrop();
        } else {
            showDrop();
            showDateDrop(false);
        }
    }

    /**
     * Date panel (with its buttons and separator lines) and type list are mutually exclusive: one
     * is shown exactly when the other is hidden.
     */
    private void showDateDrop(boolean isShow) {
        mDropDateView.setVisibility(isShow ? VISIBLE : GONE);
        mDropCancel.setVisibility(isShow ? VISIBLE : GONE);
        mDropOk.setVisibility(isShow ? VISIBLE : GONE);
        mVerticalLine.setVisibility(isShow ? VISIBLE : GONE);
        mHorizontalLine.setVisibility(isShow ? VISIBLE : GONE);
        mDropRecyclerView.setVisibility(isShow ? GONE : VISIBLE);
    }

    private void setupAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext.getContext());
        manager.setSmoothScrollbarEnabled(true);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRoomAdapter = new MeetingRoomAdapterV2(mContext.getContext(), mList);
        mRoomAdapter.setShowTimeLine(true);
        mRoomAdapter.setHiddenOfflineType(false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mRoomAdapter);
        // A plain tap opens a call sheet for an online room or an office-room sheet for an offline
        // entry; other row types do nothing.
        mRoomAdapter.setOnItemClickListener((view, position) -> {
            Object entity = mList.get(position);
            if (entity instanceof MeetingRoom) {
                MeetingRoomCallFragment.newInstance((MeetingRoom)entity).show(mContext.getChildFragmentManager(), TAG);
            } else if (entity instanceof OfflineConferenceTime.OfflineTimeEntity) {
                MeetingOfficeRoomFragment.newInstance((OfflineConferenceTime.OfflineTimeEntity) entity)
                        .show(mContext.getChildFragmentManager(), TAG);
            }
        });

        // The detail action only reacts for offline entries, opening their detail dialog.
        mRoomAdapter.setOnItemDetailClickListener((view, position) -> {
            Object entity = mList.get(position);
            if (entity instanceof OfflineConferenceTime.OfflineTimeEntity) {
                MeetingDetailDialog.newInstance((OfflineConferenceTime.OfflineTimeEntity) entity)
                        .show(mContext.getFragmentManager(), TAG);
            }
        });

        L.i(TAG, "init room adapter ");
        mModel = new MeetingRoomModel(mContext.getContext(), this);
    }


    /**
     * The confirmed day of mSelectedCalendar, the day the rooms are queried for, not the wheel
     * fields, which can differ while the date wheel is open or after Cancel.
     */
    private Date getTimeDate() {
        return getSelectedCalendar().getTime();
    }

    @Override
    public void onDateFormatChanged() {
        setupShowSelectedTime();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * Opening the date drop first rebuilds the wheel lists from the sCurrent fields so they start
     * at today or later. Closing discards unconfirmed wheel changes from the query, but the fields
     * keep them.
     */
    private void selectDate() {
        if (isDateShowing()) {
            showDateDrop(false);
            dismissDrop();
        } else {
            showDateDrop(true);
            updateMonthOfDays();
            showDrop();
        }
    }

    /**
     * Flips the clock mode and swaps which label carries the highlight. Only the rows in the range
     * from ViewUtil are rebound, using its two values as start position and item count.
     */
    private void changeDateDisplay() {
        isHour24 = !isHour24;
        meetingDate12Tv.setBackgroundResource(isHour24 ? R.color.transparent : R.drawable.meeting_switch_blue);
        meetingDate12Tv.setTextColor(ActivityCompat.getColor(mContext.getContext(), isHour24 ? R.color.color_7C828A : R.color.white));
        meetingDate24Tv.setBackgroundResource(!isHour24 ? R.color.transparent :  R.drawable.meeting_switch_blue);
        meetingDate24Tv.setTextColor(ActivityCompat.getColor(mContext.getContext(), !isHour24 ? R.color.color_7C828A : R.color.white));
        int[] range = ViewUtil.calculateNotifyRange(mRecyclerView);
        mRoomAdapter.setTimeDate(getTimeDate());
        mRoomAdapter.setHour24(isHour24);
        mRoomAdapter.notifyItemRangeChanged(range[0], range[1]);
    }

    public void finishRefresh() {
        mRefreshLayout.finishRefresh();
    }

    /**
     * Resets the state views to the list, reloads the confirmed day and refreshes the conference
     * summary that controls the type selector.
     */
    public void onTabSelect() {
        mLoadingView.setVisibility(GONE);
        mLoadErrorView.setVisibility(GONE);
        mNoConfView.setVisibility(GONE);
        mRefreshLayout.setVisibility(VISIBLE);
        mRoomAdapter.setTimeDate(getTimeDate());
        updateByDate();
        onResume();
    }

    /**
     * The result of getAllConfMeeting comes back through onAllConfMeeting.
     */
    public void onResume() {
        if (mModel != null) {
            mModel.getAllConfMeeting();
        }
    }

    /**
     * Check if the selected date is expired
     *
     * @return true if expired
     */
    public boolean checkExpiredDate() {
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        int month =  instance.get(Calendar.MONTH) + 1;
        int day = instance.get(Calendar.DAY_OF_MONTH);

        if (sCurrentYear < year) {
            L.i(TAG, "More than a year");
            return true;
        }

        if (sCurrentYear == year && sCurrentMonth < month) {
            L.i(TAG, "More than a month");
            return true;
        }

        if (sCurrentYear == year && sCurrentMonth == month && sCurrentDay < day) {
            L.i(TAG, "More than a day");
            return true;
        }
        L.i(TAG, "the selected day is unexpired, don't need update selected day");
        return false;
    }

    /**
     * Resets both the confirmed day and the wheel fields to today. The years list holds 11
     * entries, the current year and the next ten. The month and day lists stay empty until
     * updateMonthOfDays fills them.
     */
    public void setupDate() {
        getSelectedCalendar().setTimeInMillis(System.currentTimeMillis());
        Calendar instance = Calendar.getInstance();
        sCurrentYear = instance.get(Calendar.YEAR);
        sCurrentMonth = instance.get(Calendar.MONTH) + 1;
        sCurrentDay = instance.get(Calendar.DAY_OF_MONTH);
        years.clear();
        years.addAll(getYears());
        yearAdapter = new TimeWheelAdapter<>(years);
        monthAdapter = new TimeWheelAdapter<>(months);
        dayAdapter = new TimeWheelAdapter<>(days);
    }

    /**
     * Also called from onDateFormatChanged, so the date label follows the system date format.
     */
    private void setupShowSelectedTime() {
        meetingDateTv.setText(com.cynonex.wave.ucm.common.TimeUtils.formatDate(mContext.getContext(), getSelectedCalendar(), false));
    }

    public Calendar getSelectedCalendar() {
        if (mSelectedCalendar == null) {
            mSelectedCalendar = Calendar.getInstance();
        }
        return mSelectedCalendar;
    }

    /**
     * Keeps the wheels from pointing before the current month. If the current month is 6 and the
     * wheel month is 3 when the current year is picked, the month becomes 6; other years are
     * untouched.
     */
    private void fixMonthOfYear() {
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH) + 1;
        if (sCurrentYear == year) {
            if (sCurrentMonth < month) {
                sCurrentMonth = month;
            }
        }
    }

    /**
     * Builds the whole local day from 00:00 to 23:59 of the confirmed date, then converts both
     * ends to UTC with the default time zone before querying.
     */
    public void updateByDate() {
        setupShowSelectedTime();
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(getSelectedCalendar().getTimeInMillis());
        String format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(instance.getTime());
        String start = format + " 00:00";
        String end = format + " 23:59";
        start = TimeUtil.toUTCTime(start, "yyyy-MM-dd HH:mm", TimeUtil.defaultTimeZone());
        end = TimeUtil.toUTCTime(end, "yyyy-MM-dd HH:mm", TimeUtil.defaultTimeZone());

        // Cleared so that an error for this request is shown unless setData finds rooms first.
        hasData = false;
        // Only when isUCMFp10 is true is the filter index passed through; otherwise the request
        // always uses 1, whatever filter is shown.
        if (HttpManager.instance(mContext.getContext()).isUCMFp10()) {
            if (this.mCheckedIndex == 0) {
                mModel.getAllMeetingRoom(0, start, end);
            } else if (this.mCheckedIndex == 1) {
                mModel.getAllMeetingRoom(1, start, end);
            } else if (this.mCheckedIndex == 2) {
                mModel.getAllMeetingRoom(2, start, end);
            }
        }else {
            mModel.getAllMeetingRoom(1, start, end);
        }
    }

    /**
     * Pushes the confirmed date and clock mode to the adapter before a full rebind, since rows are
     * drawn against both.
     */
    private void notifyAdapterDataChanged() {
        mRoomAdapter.setTimeDate(getTimeDate());
        mRoomAdapter.setHour24(isHour24);
        mRoomAdapter.notifyDataSetChanged();
    }

    /**
     * While hasData is set, an error keeps the rooms already on screen. Otherwise it shows the
     * error view, empties the list and notifies the dismiss listener.
     */
    public void onError() {
        UCMLog.d(TAG, "onError");
        if (hasData) return;
        mRefreshLayout.finishRefresh();
        mLoadingView.setVisibility(GONE);
        mLoadErrorView.setVisibility(VISIBLE);
        mNoConfView.setVisibility(GONE);
        mRefreshLayout.setVisibility(GONE);
        mList.clear();
        notifyAdapterDataChanged();
        dismissLoading();
    }

    /**
     * Shows only the loading view; the listener is not notified here but later in onError or
     * handleNoDataView.
     */
    public void onPrepare() {
        mRefreshLayout.finishRefresh();
        mLoadingView.setVisibility(VISIBLE);
        mLoadErrorView.setVisibility(GONE);
        mNoConfView.setVisibility(GONE);
        mRefreshLayout.setVisibility(GONE);
    }

    /**
     * Rebuilds months for sCurrentYear and days for sCurrentMonth, then repositions the wheels. A
     * stored month or day no longer in its list falls back to the first entry. For example, day 31
     * in month 4 becomes 1, and day 10 in the current month becomes today's day. Neither list can
     * be empty, since months start at most at 12 and days at most at today's day, so get(0) is
     * valid.
     */
    private void updateMonthOfDays() {
        fixMonthOfYear();
        months.clear();
        months.addAll(getMonthForYear(sCurrentYear));
        monthWheelView.setAdapter(monthAdapter);
        days.clear();
        days.addAll(getDayForMonth(sCurrentYear, sCurrentMonth));
        dayWheelView.setAdapter(dayAdapter);
        yearWheelView.setAdapter(yearAdapter);
        int yearIndex = years.indexOf(sCurrentYear);
        int monthIndex = months.indexOf(sCurrentMonth);
        int dayIndex = days.indexOf(sCurrentDay);
        if (monthIndex < 0) {
            sCurrentMonth = months.get(0);
            monthIndex = 0;
        }

        if (dayIndex < 0) {
            sCurrentDay = days.get(0);
            dayIndex = 0;
        }
        yearWheelView.setCurrentItem(yearIndex);
        monthWheelView.setCurrentItem(monthIndex);
        dayWheelView.setCurrentItem(dayIndex);
        yearWheelView.setCyclic(false);
        monthWheelView.setCyclic(false);
        dayWheelView.setCyclic(false);
    }

    /**
     * Current year plus the ten following years; earlier years are never offered.
     */
    private ArrayList<Integer> getYears() {
        final ArrayList<Integer> data = new ArrayList<>();
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for(int i = 0; i <= 10; i++) {
            data.add(currentYear + i);
        }
        return data;
    }

    /**
     * In the current year the list starts at the current month, so past months cannot be chosen;
     * other years list 1 to 12.
     */
    private ArrayList<Integer> getMonthForYear(int year) {
        final ArrayList<Integer> data = new ArrayList<>();
        Calendar instance = Calendar.getInstance();
        int currentYear = instance.get(Calendar.YEAR);
        int currentMonth = instance.get(Calendar.MONTH) + 1;
        int start = year == currentYear ? currentMonth : 1;
        for (int i = start; i <= 12; i++) {
            data.add(i);
        }
        return data;
    }

    /**
     * Leap years follow the Gregorian rule: divisible by 400, or by 4 but not by 100. So a year
     * divisible by 100 but not by 400 gets 28 days in month 2. In the current month the list
     * starts at today's day, for example 20 to 30 for a 30-day month.
     */
    private ArrayList<Integer> getDayForMonth(int year, int month) {
        final ArrayList<Integer> data = new ArrayList<>();
        final boolean isLeap = (year % 400 == 0) || (year % 4 == 0 && year % 100 != 0);
        int dayForMonth = 31;

        switch (month) {
            case 4:
            case 6:
            case 9:
            case 11:
                dayForMonth = 30;
                break;
            case 2:
                dayForMonth = isLeap ? 29 : 28;
                break;
        }
        Calendar instance = Calendar.getInstance();
        int currentYear = instance.get(Calendar.YEAR);
        int currentMonth = instance.get(Calendar.MONTH) + 1;
        int currentDay = instance.get(Calendar.DAY_OF_MONTH);
        boolean isThisMonth = currentYear == year && month == currentMonth;
        int start = isThisMonth ? currentDay : 1;
        L.i(TAG, "start: %d", start);
        for (int i = start; i <= dayForMonth; i++) {
            data.add(i);
        }

        L.i(TAG, "data size: %d", data.size());
        return data;
    }

    @Override
    public void onMeetingRoomList(List<MeetingRoom> meetingRoomList, List<OfflineConferenceTime.OfflineTimeEntity> meetingOfficeRoomList) {
        L.d(TAG, "onMeetingRoomList: online size: %d, offline size: %d", meetingRoomList.size(), meetingOfficeRoomList.size());
        mRefreshLayout.finishRefresh();

        this.mMeetingRoomList.clear();
        this.mMeetingRoomList.addAll(meetingRoomList);
        // The second sort is stable, so online rooms end up video first, and within each group in
        // order of their conference-number hash code.
        this.mMeetingRoomList.sort(Comparator.comparingInt(room -> room.getConf_number().hashCode()));
        this.mMeetingRoomList.sort((room1, room2) -> Integer.compare(!"video".equals(room1.getConf_type()) ? 1 : 0,
                !"video".equals(room2.getConf_type()) ? 1 : 0));

        // Rooms of type random are dropped; the index steps back after each removal so the element
        // shifted into place is not skipped.
        for (int i = 0; i < this.mMeetingRoomList.size(); i++) {
            if ("random".equals(this.mMeetingRoomList.get(i).getConf_type())) {
                this.mMeetingRoomList.remove(i);
                i--;
            }
        }
        L.i(TAG, "roomList size: %d", this.mMeetingRoomList.size());

        this.mMeetingOfficeRoomList.clear();
        this.mMeetingOfficeRoomList.addAll(meetingOfficeRoomList);

        setData();
        notifyAdapterDataChanged();
        handleNoDataView();
    }

    @Override
    public void onError(String msg, int code) {
        onError();
    }

    @Override
    public void onAllConfMeeting(AllConferenceExtensionEntity meeting) {
        if (meeting != null) {
            boolean hasConf = meeting.getConference().size() > 0;
            boolean hasOffice = meeting.getPhy_conf().size() > 0;
            L.d(TAG, "hasConf: %b, hasOffice: %b", hasConf, hasOffice);
            mMeetingTypeTv.setVisibility(hasConf && hasOffice ? VISIBLE : GONE);
        }
    }

    /**
     * Rebuilds the display from the stored result lists without touching them.
     */
    private void updateMeetingRooms (List<MeetingRoom> meetingRoomList) {
        mRefreshLayout.finishRefresh();
        setData();
        notifyAdapterDataChanged();
        handleNoDataView();
    }

    /**
     * The empty view depends on the filtered mList rather than the hasData field. Offline-only
     * results under the online filter therefore show the no-data text.
     */
    private void handleNoDataView() {
        boolean hasData = mList.size() > 0;
        mLoadingView.setVisibility(GONE);
        mLoadErrorView.setVisibility(GONE);
        mNoConfView.setVisibility(hasData ? GONE : VISIBLE);
        mRefreshLayout.setVisibility(VISIBLE);
        dismissLoading();
    }

    /**
     * hasData counts both stored lists regardless of the filter, so a later error keeps a filtered
     * but empty screen instead of showing the error view.
     */
    private void setData() {
        mList.clear();
        if (mCheckedIndex == 0) {
            mList.addAll(0, mMeetingRoomList);
            mList.addAll(mMeetingOfficeRoomList);
        } else if (mCheckedIndex == 1) {
            mList.addAll(mMeetingRoomList);
        } else if (mCheckedIndex == 2) {
            mList.addAll(mMeetingOfficeRoomList);
        }
        hasData = mMeetingOfficeRoomList.size() > 0 || mMeetingRoomList.size() > 0;
    }

    public boolean isShowLoading() {
        return mLoadingView.getVisibility() == VISIBLE;
    }

    public void setOnLoadingDismissListener(OnLoadingDismissListener onLoadingDismissListener) {
        this.onLoadingDismissListener = onLoadingDismissListener;
    }

    /**
     * Called once results or an error have been displayed, so the host can hide its own loading
     * indicator.
     */
    public void dismissLoading() {
        if (onLoadingDismissListener != null) {
            onLoadingDismissListener.onDismiss();
        }
    }
}
