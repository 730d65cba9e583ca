/*
 * Shows a bottom-sheet picker of three linked wheels (year, month, day) that offers dates from
 * today onward and reports the chosen date to a listener. The starting date arrives as epoch
 * millis in the arguments and is split into 1-based year, month and day. Each wheel is set to that
 * value or, when the value is not offered, to its first entry. A year or month change rebuilds the
 * dependent month and day lists in place, because each adapter wraps the same list object. Confirm
 * turns the three selected fields back into a Date plus a yyyy-MM-dd string.
 */
package com.cynonex.wave.ucm.ui.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wave.ucm.ui.schedule.entity.DateEntity;
import com.cynonex.wave.ucm.ui.schedule.widget.wheel.adapter.WheelAdapter;
import com.cynonex.wave.ucm.ui.schedule.widget.wheel.view.WheelView;
import com.cynonex.wavesdk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScheduleMeetingDateDialog extends BaseBottomDialogFragment {
    public static final String TAG = "ScheduleMeetingDateDialog";
    public static final int MONTHS = 12; // 月
    public static final int START = 1;
    public static final int MONTH_BIG = 31;
    public static final int MONTH_SMALL = 30;
    public static final int MONTH_FEB = 28;
    public static final int MONTH_LEAP_FEB = 29;
    public static final int YEARS = 10; // 年
    List<DateEntity> mYearList;
    List<DateEntity> mMonthList;
    List<DateEntity> mDayList;
    WheelAdapterImpl<DateEntity> mYearWheelAdapter;
    WheelAdapterImpl<DateEntity> mMonthWheelAdapter;
    WheelAdapterImpl<DateEntity> mDayWheelAdapter;
    WheelView mYearWheelView;
    WheelView mMonthWheelView;
    WheelView mDayWheelView;
    String[] mMonthNames;
    OnScheduleMeetingDateListener mOnScheduleMeetingDateListener;
    /**
     * Months in this group and the next are 1-based (1 to 12), unlike Calendar.MONTH; once
     * initWheelView has run, the selected fields hold values read back from the wheel lists.
     */
    int mSelectedYear, mSelectedMonth, mSelectedDay; // 当前滑动选中的日期
    int mCurrentYear, mCurrentMonth, mCurrentDay; // 当前默认选中的日期，一般为当前系统时间day
    long mSelectedDateTime; // 传入的选中日期（毫秒）
    SimpleDateFormat mDateFormat;

    /**
     * Stores the date under the "millis" key that parseArgs reads. Without it the time stays 0,
     * whose year is before the current one, so the year wheel opens on the current year.
     */
    public static ScheduleMeetingDateDialog newInstance(long selectedDateTime) {
        ScheduleMeetingDateDialog meetingDateDialog = new ScheduleMeetingDateDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("millis", selectedDateTime);
        meetingDateDialog.setArguments(bundle);
        return meetingDateDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_meeting_date_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();
        // Order matters: parseArgs supplies the millis read by initDefaultData, findView binds the
        // wheels that initWheelView fills, and initDefaultData sets the current date and month
        // names that the list builders read.
        parseArgs();
        findView(view);
        initDefaultData();
        initWheelView();
    }

    private void findView(View view) {
        mMonthWheelView = view.findViewById(R.id.monthWheelView);
        mDayWheelView = view.findViewById(R.id.dayWheelView);
        mYearWheelView = view.findViewById(R.id.yearWheelView);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.getPaint().setFakeBoldText(true);

        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> confirmSelectedDate());
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.rootView).setOnClickListener(v -> dismissAllowingStateLoss());
    }

    private void confirmSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance starts at the present moment and set(year, month, day) changes only
        // the date fields, so the Date keeps the current time of day; the month is reduced by 1
        // because Calendar months start at 0.
        calendar.set(mSelectedYear, mSelectedMonth - 1, mSelectedDay);
        Date date = calendar.getTime();
        if (mOnScheduleMeetingDateListener != null) {
            mOnScheduleMeetingDateListener.onScheduleMeetingDate(date, mDateFormat.format(date));
        }
        dismissAllowingStateLoss();
    }

    private void initDefaultData() {
        Calendar dCalendar = Calendar.getInstance();
        dCalendar.setTime(new Date(mSelectedDateTime));
        mSelectedYear = dCalendar.get(Calendar.YEAR);
        mSelectedMonth = dCalendar.get(Calendar.MONTH) + 1;
        mSelectedDay = dCalendar.get(Calendar.DATE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        mCurrentYear = calendar.get(Calendar.YEAR);
        mCurrentMonth = calendar.get(Calendar.MONTH) + 1; // java.util.Calendar.JANUARY value is 0
        mCurrentDay = calendar.get(Calendar.DATE);
        // calculateMonths indexes these labels by month - 1, so the array needs at least twelve
        // entries.
        mMonthNames = getContext().getResources().getStringArray(R.array.schedule_months);
    }

    private void parseArgs() {
        Bundle args = getArguments();
        if (args != null) {
            mSelectedDateTime = args.getLong("millis");
        }
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    /**
     * Builds the wheels in year, month, day order because months depend on mSelectedYear and days
     * on both year and month. After each setCurrentItem the value is read back from the list, so a
     * starting value the list does not offer is replaced by its first entry before the next wheel
     * is built.
     */
    private void initWheelView() {
        mMonthList = new ArrayList<>();
        mDayList = new ArrayList<>();
        mYearList = new ArrayList<>();

        mYearList.addAll(calculateYears());
        mYearWheelAdapter = new WheelAdapterImpl<>(mYearList);
        mYearWheelView.setAdapter(mYearWheelAdapter);
        mYearWheelView.setOnItemSelectedListener(index -> {
            mSelectedYear = mYearList.get(index).getValue();
            // A year change can alter the month range and, through it, the day range, so both are
            // rebuilt, months first.
            updateMonthWheelView();
            updateDayWheelView();
        });
        mYearWheelView.setCurrentItem(selectedIndex(mSelectedYear, mYearList));
        mSelectedYear = mYearList.get(mYearWheelView.getCurrentItem()).getValue();

        mMonthList.addAll(calculateMonths());
        mMonthWheelAdapter = new WheelAdapterImpl<>(mMonthList);
        mMonthWheelView.setAdapter(mMonthWheelAdapter);
        mMonthWheelView.setOnItemSelectedListener(index -> {
            mSelectedMonth = mMonthList.get(index).getValue();
            updateDayWheelView();
        });
        mMonthWheelView.setCurrentItem(selectedIndex(mSelectedMonth, mMonthList));
        mSelectedMonth = mMonthList.get(mMonthWheelView.getCurrentItem()).getValue();

        mDayList.addAll(calculateDays());
        mDayWheelAdapter = new WheelAdapterImpl<>(mDayList);
        mDayWheelView.setAdapter(mDayWheelAdapter);
        mDayWheelView.setOnItemSelectedListener(index -> mSelectedDay = mDayList.get(index).getValue());
        mDayWheelView.setCurrentItem(selectedIndex(mSelectedDay, mDayList));
        mSelectedDay = mDayList.get(mDayWheelView.getCurrentItem()).getValue();
    }

    /**
     * Refills the list object the adapter wraps and sets the adapter again to refresh the wheel.
     * The old month stays if still offered, else the first is taken. Example: on 15 March, with
     * next year and January shown, switching to this year starts the list at 3, January is
     * missing, so March is selected.
     */
    private void updateMonthWheelView() {
        mMonthList.clear();
        mMonthList.addAll(calculateMonths());
        mMonthWheelView.setAdapter(mMonthWheelAdapter);
        mMonthWheelView.setCurrentItem(selectedIndex(mSelectedMonth, mMonthList));
        mSelectedMonth = mMonthList.get(mMonthWheelView.getCurrentItem()).getValue();
    }

    /**
     * Same pattern for days: after picking 31 and then a 30-day month, 31 is not in the list, so
     * the first offered day is selected.
     */
    private void updateDayWheelView() {
        mDayList.clear();
        mDayList.addAll(calculateDays());
        mDayWheelView.setAdapter(mDayWheelAdapter);
        mDayWheelView.setCurrentItem(selectedIndex(mSelectedDay, mDayList));
        mSelectedDay = mDayList.get(mDayWheelView.getCurrentItem()).getValue();
    }

    // 默认总共显示（10+1）年，向前
    private List<DateEntity> calculateYears() {
        List<DateEntity> yearList = new ArrayList<>();
        // The loop is inclusive, so there are YEARS + 1 entries. With a current year of 2024 the
        // wheel runs 2024 up to 2034, current year first.
        for (int i = 0; i <= YEARS; i++) {
            yearList.add(new DateEntity(String.valueOf(mCurrentYear + i), mCurrentYear + i));
        }
        return yearList;
    }

    // 默认从当前day 开始，不允许向前
    private List<DateEntity> calculateDays() {
        List<DateEntity> dayList = new ArrayList<>();
        // The start day is capped at max so the list is never empty. The get(...) calls in
        // updateDayWheelView rely on this.
        int max = calculateDaysOfMonth();
        int day = Math.min(startDay(), max);
        for (; day <= max; day++) {
            dayList.add(new DateEntity(String.valueOf(day), day));
        }
        return dayList;
    }

    /**
     * February has 29 days when the year divides by 400, or by 4 but not by 100; a year divisible
     * by 100 but not by 400 gets 28.
     */
    private int calculateDaysOfMonth() {
        int maxDays;
        switch (mSelectedMonth) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                maxDays = MONTH_BIG;
                break;
            case 2:
                if (mSelectedYear % 400 != 0 && (mSelectedYear % 4 != 0 || mSelectedYear % 100 == 0)) {
                    maxDays = MONTH_FEB;
                } else {
                    maxDays = MONTH_LEAP_FEB;
                }
                break;
            // The default label shares the 30-day branch, so a month value outside 1 to 12 gets
            // 30.
            default:
            case 4:
            case 6:
            case 9:
            case 11:
                maxDays = MONTH_SMALL;
                break;
        }
        return maxDays;
    }

    // 默认Month 开始，不允许向前
    private List<DateEntity> calculateMonths() {
        List<DateEntity> monthList = new ArrayList<>();
        // Earlier months are left out only while the current year is selected; each entry pairs
        // the label with its 1-based number.
        int month = startMonth();
        for (; month <= MONTHS; month++) {
            monthList.add(new DateEntity(mMonthNames[month - 1], month));
        }
        return monthList;
    }

    /**
     * Returns 1 for a future year or a later month of the current year, otherwise today's day of
     * month. Example: on the 20th, choosing this month of this year offers days 20 to 31 in a
     * 31-day month.
     */
    private int startDay() {
        int day = START;
        if (mSelectedYear > mCurrentYear) { // future year
            day = START;
        } else if (mSelectedMonth > mCurrentMonth) {
            day = START;
        } else {
            day = mCurrentDay;
        }
        return day;
    }

    private int startMonth() {
        int month = START;
        if (mSelectedYear > mCurrentYear) { // future year
            month = START;
        } else {
            month = mCurrentMonth;
        }
        return month;
    }

    /**
     * Linear search for the first entry with a matching value; when none matches, index 0, the
     * first entry, is returned (START - START is 0).
     */
    private int selectedIndex(int value, List<DateEntity> dataList) {
        int index = START - START;
        for (int i = 0; i < dataList.size(); i++) {
            if (value == dataList.get(i).getValue()) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onResume() {
        super.onResume();
        measureWindow(getContext());
    }

    public interface OnScheduleMeetingDateListener {
        void onScheduleMeetingDate(Date selectedDate, String dateTitle);
    }

    public void setOnScheduleMeetingDateListener(OnScheduleMeetingDateListener onScheduleMeetingDateListener) {
        mOnScheduleMeetingDateListener = onScheduleMeetingDateListener;
    }

    /**
     * Wraps the caller's list by reference, so clearing and refilling that list changes what the
     * wheel shows once the adapter is set again.
     */
    private static class WheelAdapterImpl<T> implements WheelAdapter<T> {
        List<T> mDataList;

        public WheelAdapterImpl(List<T> dataList) {
            mDataList = dataList;
        }

        @Override
        public int getItemsCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public T getItem(int index) {
            T t = mDataList.get(index);
            // For DateEntity items the display name is returned in place of the entity, so the
            // wheel draws the label, while indexOf still searches the entities.
            if (t instanceof DateEntity) {
                return (T) ((DateEntity) t).getName();
            }
            return t;
        }

        @Override
        public int indexOf(T item) {
            return mDataList.indexOf(item);
        }
    }
}
