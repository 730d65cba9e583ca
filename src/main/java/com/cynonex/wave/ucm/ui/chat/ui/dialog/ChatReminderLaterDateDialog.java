/*
 * Lets the user pick a future date and time with a calendar, an hour wheel, a minute wheel and, in
 * 12-hour mode, an AM/PM wheel, then reports the chosen moment in milliseconds to a listener.
 * onViewCreated snapshots the current time, preselects a moment ten minutes ahead, and then builds
 * the calendar and the wheels. Whenever the date, the hour or AM/PM changes, the dependent wheels
 * are rebuilt so that hours and minutes already past today are not offered. The mSelected* fields
 * are shared by all wheel callbacks and hold the hour in 24-hour form. confirm turns them into a
 * timestamp and rejects one that is already past.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.bean.ReminderTime;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wave.ucm.ui.schedule.widget.wheel.adapter.WheelAdapter;
import com.cynonex.wave.ucm.ui.schedule.widget.wheel.view.WheelView;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * dialog for select custom time for message reminder later.
 */
public class ChatReminderLaterDateDialog extends BaseBottomDialogFragment {

    /**
     * Values stored in mSelectedAMPM and in the AM/PM wheel items; they also index mAMPMNameArray
     * in computeAMPM.
     */
    public static final int AM = 0;
    public static final int PM = 1;

    public static final int MAX_HOUR_24 = 24;
    public static final int MAX_HOUR_12 = 12;
    /**
     * First hour offered on a later day: the 12-hour wheel runs 1..12 and the 24-hour wheel runs
     * 0..23.
     */
    public static final int START_24_FORMAT = 0;
    public static final int START_12_FORMAT = 1;

    public static final int MAX_MINUTE = 60;

    /**
     * ONE_MINUTE keeps the earliest offered time at least a minute ahead, while THEN_MINUTES sets
     * the default selection.
     */
    public static final long ONE_MINUTE = 60 * 1000L;
    // 10 minutes
    public static final long THEN_MINUTES = 10 * 60 * 1000L;

    private static final String TAG = "ChatReminderLaterDateDialog";

    public static ChatReminderLaterDateDialog newInstance() {
        return new ChatReminderLaterDateDialog();
    }

    /**
     * Each list is handed to its adapter by reference, so the update methods clear and refill the
     * same list in place and then re-set the adapter.
     */
    List<ReminderTime> mHourList;
    List<ReminderTime> mMinuteList;
    List<ReminderTime> mAMPMList;
    String[] mAMPMNameArray;

    /**
     * Snapshot of "now" taken once in initDate with a 1-based month, used to decide whether the
     * selected date is today.
     */
    int mCurrentYear, mCurrentMonth, mCurrentDay, mCurrentHour, mCurrentMinute;

    /**
     * mSelectedHour stays in 0..23 even in 12-hour mode, and mSelectedMonth is 1-based.
     */
    int mSelectedYear, mSelectedMonth, mSelectedDay, mSelectedHour, mSelectedMinute, mSelectedAMPM;

    CalendarView mCalendarView;
    WheelView mHourWheelView;
    WheelView mMinuteWheelView;
    WheelView mAMPMWheelView;

    WheelAdapter<ReminderTime> mHourWheelAdapter;
    WheelAdapter<ReminderTime> mMinuteWheelAdapter;
    WheelAdapter<ReminderTime> mAMPMWheelAdapter;

    boolean mUse24HourFormat;

    OnCustomReminderLaterTimeListener mOnCustomReminderLaterTimeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_reminder_later_date_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();
        findView(view);
        setViewClickListener(view);
        // initDate must run before the setup methods, because they read the format flag, the AM/PM
        // names and the current and selected fields it fills.
        initDate();
        setupCalenderView();
        setupTimePicker();
        setupAMPM();
    }

    private void findView(View view) {
        mCalendarView = view.findViewById(R.id.calenderView);
        mHourWheelView = view.findViewById(R.id.wheelView_hour);
        mMinuteWheelView = view.findViewById(R.id.wheelView_minute);
        mAMPMWheelView = view.findViewById(R.id.wheelView_am_pm);
    }

    private void setViewClickListener(View view) {
        View rootView = view.findViewById(R.id.rootView);
        // A tap on the root area outside the content also closes the dialog.
        rootView.setOnClickListener(v -> dismiss());

        // close
        View btnClose = view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(v -> dismiss());

        // confirm
        View btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(v -> confirm());
    }

    private void initDate() {
        mUse24HourFormat = TimeUtils.use24HourFormat(getContext());
        Resources resources = getContext().getResources();
        // computeAMPM uses index 0 as the AM label and index 1 as the PM label.
        mAMPMNameArray = resources.getStringArray(R.array.meeting_afternoon);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        mCurrentYear = calendar.get(Calendar.YEAR);
        mCurrentMonth = calendar.get(Calendar.MONTH) + 1; // Calendar month starts from 0.
        mCurrentDay = calendar.get(Calendar.DAY_OF_MONTH);
        mCurrentHour = calendar.get(Calendar.HOUR_OF_DAY);
        mCurrentMinute = calendar.get(Calendar.MINUTE);

        // default selected 10 minutes then current time
        calendar.setTime(new Date(System.currentTimeMillis() + THEN_MINUTES));

        mSelectedYear = calendar.get(Calendar.YEAR);
        mSelectedMonth = calendar.get(Calendar.MONTH) + 1;
        mSelectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        mSelectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        mSelectedMinute = calendar.get(Calendar.MINUTE);
        // Hours 0..12 count as AM here, so noon is AM and only 13..23 are PM.
        mSelectedAMPM = mSelectedHour <= MAX_HOUR_12 ? AM : PM;
    }

    private void setupTimePicker() {
        mHourList = new ArrayList<>();
        mHourList.addAll(computeHours());
        mHourWheelAdapter = new WheelViewAdapter(mHourList);
        // The wheel value is converted back to 24-hour form with the current AM/PM, and the
        // minutes are rebuilt because their start depends on whether the hour is the current one.
        mHourWheelView.setOnItemSelectedListener(currentItem -> {
            ReminderTime reminderTime = mHourList.get(currentItem);
            mSelectedHour = selectedHour(reminderTime.getValue());
            updateMinute();
            updateAMPM();
        });
        mHourWheelView.setCyclic(false);
        mHourWheelView.setCurrentItem(hourCurrentIndex());
        mHourWheelView.setAdapter(mHourWheelAdapter);
        // Aligns mSelectedHour with what the wheel shows; if the default hour is not in the list,
        // index 0 is used.
        mSelectedHour = selectedHour(mHourList.get(hourCurrentIndex()).getValue());

        mMinuteList = new ArrayList<>();
        mMinuteList.addAll(computeMinutes());
        mMinuteWheelAdapter = new WheelViewAdapter(mMinuteList);
        // Only the minute is stored, because no other wheel depends on it.
        mMinuteWheelView.setOnItemSelectedListener(currentItem -> {
            ReminderTime reminderTime = mMinuteList.get(currentItem);
            mSelectedMinute = reminderTime.getValue();
        });
        mMinuteWheelView.setCyclic(false);
        mMinuteWheelView.setCurrentItem(minuteCurrentIndex());
        mMinuteWheelView.setAdapter(mMinuteWheelAdapter);
    }

    private void setupAMPM() {
        mAMPMList = new ArrayList<>();
        mAMPMList.addAll(computeAMPM());
        mAMPMWheelAdapter = new WheelViewAdapter(mAMPMList);
        // AM/PM changes the hour range, so hours are rebuilt, and then minutes. mSelectedAMPM must
        // be set first because selectedHour reads it.
        mAMPMWheelView.setOnItemSelectedListener(currentItem -> {
            ReminderTime reminderTime = mAMPMList.get(currentItem);
            mSelectedAMPM = reminderTime.getValue();

            updateHour();
            updateMinute();
        });
        mAMPMWheelView.setCyclic(false);
        mAMPMWheelView.setCurrentItem(apmCurrentIndex());
        mAMPMWheelView.setAdapter(mAMPMWheelAdapter);
        // In 24-hour mode the wheel is built but hidden, and updateAMPM returns early.
        mAMPMWheelView.setVisibility(mUse24HourFormat ? View.GONE : View.VISIBLE);
    }

    private void setupCalenderView() {
        // Dates can be picked from one minute ahead up to one year ahead.
        mCalendarView.setMinDate(System.currentTimeMillis() + ONE_MINUTE);
        mCalendarView.setMaxDate(calculateMaxTime());
        // Order matters: AM/PM first because startHour reads mSelectedAMPM, then hours because
        // startMinute reads mSelectedHour.
        mCalendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            mSelectedYear = year;
            mSelectedMonth = month + 1; // Calendar month starts from 0.
            mSelectedDay = dayOfMonth;

            updateAMPM();

            updateHour();

            updateMinute();
        });
        // Shows the same default day that initDate selected.
        mCalendarView.setDate(System.currentTimeMillis() + THEN_MINUTES);
    }

    /**
     * Keeps the current month, day and time but one year later; the lenient Calendar moves Feb 29
     * to Mar 1 in a non-leap year.
     */
    private long calculateMaxTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));

        // 1 year
        calendar.set(calendar.get(Calendar.YEAR) + 1,
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
        return calendar.getTimeInMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        measureWindow(getContext());
    }

    /**
     * Starts from a fresh Calendar and overrides every field down to milliseconds, so the result
     * lands exactly on the selected minute in local time.
     */
    private long selectedTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mSelectedYear);
        // Starts from 0.
        calendar.set(Calendar.MONTH, mSelectedMonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, mSelectedDay);
        calendar.set(Calendar.HOUR_OF_DAY, mSelectedHour);
        calendar.set(Calendar.MINUTE, mSelectedMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The minute is taken one minute ahead: at 10:20:30 it is 21, so a same-hour list is 21..59,
     * while a later day or hour gives 0..59 through startMinute.
     */
    private List<ReminderTime> computeMinutes() {
        Calendar calendar = Calendar.getInstance();
        // at least one minute greater than the current time
        calendar.setTime(new Date(System.currentTimeMillis() + ONE_MINUTE));

        int currentMinute = calendar.get(Calendar.MINUTE);

        List<ReminderTime> list = new ArrayList<>();
        for (int i = startMinute(currentMinute); i < MAX_MINUTE; i++) {
            list.add(new ReminderTime(String.valueOf(i), i));
        }
        return list;
    }

    /**
     * 24-hour mode gives begin..23 and 12-hour mode gives begin..12 inclusive; for example, today,
     * PM, at 15:40, startHour(15) is 3, so the list is 3..12.
     */
    private List<ReminderTime> computeHours() {
        Calendar calendar = Calendar.getInstance();
        // at least one minute greater than the current time
        calendar.setTime(new Date(System.currentTimeMillis() + ONE_MINUTE));

        List<ReminderTime> list = new ArrayList<>();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int begin = startHour(currentHour);
        int end = mUse24HourFormat ? MAX_HOUR_24 : MAX_HOUR_12 + 1;
        for (int i = begin; i < end; i++) {
            list.add(new ReminderTime(String.valueOf(i), i));
        }
        return list;
    }

    /**
     * PM is always present and AM only when isAMEnable, so the list has one or two entries and
     * index 0 may be PM.
     */
    private List<ReminderTime> computeAMPM() {
        List<ReminderTime> list = new ArrayList<>();
        if (isAMEnable()) {
            list.add(new ReminderTime(mAMPMNameArray[0], 0));
        }
        list.add(new ReminderTime(mAMPMNameArray[1], 1));
        return list;
    }

    /**
     * Returns true as soon as the selected year, month or day exceeds the current one, checked in
     * that order. Otherwise AM is offered only while the current hour is 12 or less.
     */
    private boolean isAMEnable() {
        if (mSelectedYear > mCurrentYear) {
            return true;
        } else if (mSelectedMonth > mCurrentMonth) {
            return true;
        } else if (mSelectedDay > mCurrentDay) {
            return true;
        } else {
            return mCurrentHour <= 12;
        }
    }

    private String label(int resId) {
        return getContext().getString(resId);
    }

    /**
     * A later day gives the full range. Today in 24-hour mode starts at the given hour. For
     * 12-hour AM the start is at least 1, for example 9 stays 9. For PM it is the hour minus 12,
     * for example 15 becomes 3, or 1 when the hour is not past noon.
     */
    private int startHour(int originalHour) {
        if (mSelectedYear > mCurrentYear) {
            // start is 00:00AM or 1:00AM
            return !mUse24HourFormat ? START_12_FORMAT : START_24_FORMAT;
        } else if (mSelectedMonth > mCurrentMonth) {
            // start is 00:00AM or 1:00AM
            return !mUse24HourFormat ? START_12_FORMAT : START_24_FORMAT;
        } else if (mSelectedDay > mCurrentDay) {
            // start is 00:00AM or 1:00AM
            return !mUse24HourFormat ? START_12_FORMAT : START_24_FORMAT;
        } else {
            if (mUse24HourFormat) {
                return originalHour;
            } else {
                // 12 AM
                if (mSelectedAMPM == AM) {
                    return Math.max(originalHour, START_12_FORMAT);
                } else {
                    return (originalHour > MAX_HOUR_12) ? (originalHour - MAX_HOUR_12) : START_12_FORMAT;
                }
            }
        }
    }

    /**
     * Returns 0 for a later day or a later hour than the one captured at open, and otherwise the
     * given minute; a value of 60 or more also becomes 0.
     */
    private int startMinute(int originalMinute) {
        if (mSelectedYear > mCurrentYear) {
            return 0;
        } else if (mSelectedMonth > mCurrentMonth) {
            return 0;
        } else if (mSelectedDay > mCurrentDay) {
            return 0;
        } else if (mSelectedHour > mCurrentHour) {
            return 0;
        } else {
            return (originalMinute >= MAX_MINUTE) ? 0 : originalMinute;
        }
    }

    /**
     * Refills the list, re-sets the adapter so the wheel rereads the count, and reselects the
     * previous value. If that value is gone, index 0 becomes the selection, for example PM once AM
     * drops out after noon today.
     */
    private void updateAMPM() {
        if (mUse24HourFormat) {
            return;
        }

        mAMPMList.clear();
        mAMPMList.addAll(computeAMPM());
        mAMPMWheelView.setAdapter(mAMPMWheelAdapter);
        int currentItem = apmCurrentIndex();
        mAMPMWheelView.setCurrentItem(currentItem);

        ReminderTime reminderTime = mAMPMList.get(currentItem);
        mSelectedAMPM = reminderTime.getValue();
    }

    /**
     * Same rebuild as updateAMPM. A selected minute that is no longer offered falls back to the
     * first remaining minute.
     */
    private void updateMinute() {
        mMinuteList.clear();
        mMinuteList.addAll(computeMinutes());
        mMinuteWheelView.setAdapter(mMinuteWheelAdapter);
        int currentItem = minuteCurrentIndex();
        mMinuteWheelView.setCurrentItem(currentItem);

        ReminderTime reminderTime = mMinuteList.get(currentItem);
        mSelectedMinute = reminderTime.getValue();
    }

    private void updateHour() {
        mHourList.clear();
        mHourList.addAll(computeHours());
        mHourWheelView.setAdapter(mHourWheelAdapter);
        int currentItem = hourCurrentIndex();
        mHourWheelView.setCurrentItem(currentItem);

        ReminderTime reminderTime = mHourList.get(currentItem);
        // The wheel value is converted back to 24-hour form before it is stored.
        mSelectedHour = selectedHour(reminderTime.getValue());
    }

    /**
     * Compares the wheel form of mSelectedHour with each entry and returns 0 when there is no
     * match.
     */
    private int hourCurrentIndex() {
        for (int i = 0; i < mHourList.size(); i++) {
            ReminderTime reminderTime = mHourList.get(i);
            if (selectedHourIndex(mSelectedHour) == reminderTime.getValue()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * In 12-hour mode, 13..23 map to 1..11 (15 becomes 3), while 12 and below are unchanged.
     */
    private int selectedHourIndex(int originalHour) {
        if (!mUse24HourFormat && originalHour > MAX_HOUR_12) {
            return originalHour - MAX_HOUR_12;
        }
        return originalHour;
    }

    /**
     * Inverse of selectedHourIndex: with PM, 3 becomes 15.
     */
    private int selectedHour(int originalHour) {
        if (mUse24HourFormat) {
            return originalHour;
        }
        // 12 Hour Format.
        if (mSelectedAMPM != AM) {
            return originalHour + MAX_HOUR_12;
        }
        return originalHour;
    }

    private int minuteCurrentIndex() {
        for (int i = 0; i < mMinuteList.size(); i++) {
            ReminderTime reminderTime = mMinuteList.get(i);
            if (mSelectedMinute == reminderTime.getValue()) {
                return i;
            }
        }
        return 0;
    }

    private int apmCurrentIndex() {
        for (int i = 0; i < mAMPMList.size(); i++) {
            ReminderTime reminderTime = mAMPMList.get(i);
            if (mSelectedAMPM == reminderTime.getValue()) {
                return i;
            }
        }
        return 0;
    }

    private void confirm() {
        long reminderLaterTime = selectedTime();
        // The time is checked against the clock at confirm, not at open; a past time shows a toast
        // and leaves the dialog open.
        if (reminderLaterTime < System.currentTimeMillis()) {
            // invalid time
            Toast.makeText(getContext(), R.string.chat_reminder_later_time_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        dismiss();
        if (mOnCustomReminderLaterTimeListener != null) {
            mOnCustomReminderLaterTimeListener.onCustomReminderLaterTime(reminderLaterTime);
        }
    }

    public void setOnCustomReminderLaterTimeListener(OnCustomReminderLaterTimeListener onReminderLaterTimeListener) {
        mOnCustomReminderLaterTimeListener = onReminderLaterTimeListener;
    }

    /**
     * callback for custom reminder time
     */
    public interface OnCustomReminderLaterTimeListener {
        void onCustomReminderLaterTime(long time);
    }

    /**
     * Reads the list it was given directly, so in-place changes show up on the next read after the
     * adapter is re-set.
     */
    public static class WheelViewAdapter implements WheelAdapter<ReminderTime> {

        private final List<ReminderTime> mDataList;

        public WheelViewAdapter(List<ReminderTime> dataList) {
            mDataList = dataList;
        }

        @Override
        public int getItemsCount() {
            return mDataList.size();
        }

        @Override
        public ReminderTime getItem(int index) {
            return mDataList.get(index);
        }

        @Override
        public int indexOf(ReminderTime o) {
            // Uses List.indexOf, so matching follows ReminderTime's equals.
            return mDataList.indexOf(o);
        }
    }
}
