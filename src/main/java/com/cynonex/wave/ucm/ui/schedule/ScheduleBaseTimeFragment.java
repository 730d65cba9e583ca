/*
 * Provides the date-picking logic for scheduling: three wheels (year, month, day) whose item lists
 * are rebuilt so that, in the current year and month, months and days before today are left out.
 * initDate seeds the checked values and lists from the time held by ScheduleManager, or from now.
 * getTimePopupView inflates the popup and binds the wheels, and a year or month change cascades
 * through updateMonths and updateDays, which rebuild the lists and clamp the checked values into
 * them. getDateMillis and formatDate turn the checked year, month and day back into a Calendar or
 * a string. "Today" is judged in the schedule's time zone.
 */
package com.cynonex.wave.ucm.ui.schedule;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.adapter.TimeWheelAdapter;
import com.cynonex.wave.ucm.ui.schedule.entity.DateEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;
import com.cynonex.wave.ucm.ui.schedule.widget.wheel.view.WheelView;
import com.cynonex.wavesdk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ScheduleBaseTimeFragment<T> extends ScheduleBaseFragment<T> {
    public static final String TAG = ScheduleBaseTimeFragment.class.getSimpleName();
    protected WheelView monthWheelView;
    protected WheelView dayWheelView;
    protected WheelView yearWheelView;

    protected TimeWheelAdapter monthAdapter;
    protected TimeWheelAdapter dayAdapter;
    /**
     * Month names indexed from 0; its length bounds the month list, so it must be loaded before
     * any month list is built.
     */
    private String[] monthArray;

    /**
     * Rebuilt in place with clear and addAll, and these same list objects are handed to the wheel
     * adapters.
     */
    protected List<DateEntity> months = new ArrayList<>();
    protected List<DateEntity> years = new ArrayList<>();
    protected List<DateEntity> days = new ArrayList<>();
    /**
     * The checked values are shared by every wheel listener and by getDateMillis; checkedMonth is
     * 1-based (1 to 12), unlike Calendar.MONTH.
     */
    protected int checkedDay;
    protected int checkedMonth;
    protected int checkedYear;
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must precede initDate, because initDate calls getMonthsForYear, which reads monthArray.
        initResources();
        initDate();
    }

    private void initResources() {
        monthArray = mActivity.getResources().getStringArray(R.array.schedule_months);
    }

    protected void initDate() {
        ScheduleManager scheduleManager = ScheduleManager.newInstance();
        long millis = scheduleManager.getSelectedTimeMillis();

        Calendar instance = getCalender();

        // A non-positive stored time counts as no selection, and the picker starts at the current
        // time.
        if (millis <= 0) {
            instance.setTime(new Date(System.currentTimeMillis()));
        } else {
            instance.setTime(new Date(millis));
        }

        checkedYear = instance.get(Calendar.YEAR);
        checkedMonth = instance.get(Calendar.MONTH) + 1;
        checkedDay = instance.get(Calendar.DAY_OF_MONTH);

        years.clear();
        // The year list starts at the checked year, not at the current year.
        years.addAll(getYears(checkedYear));
        months.clear();
        months.addAll(getMonthsForYear(checkedYear));
        days.clear();
        days.addAll(getDaysForMonth(checkedYear, checkedMonth));

        L.d(TAG, "initDate: %d/%d/%d", checkedYear, checkedMonth, checkedDay);
    }

    /**
     * Compares the checked date with today, at day granularity, in the schedule's zone; today
     * itself is valid. Example: with current month 5 and day 10, checked month 6 day 1 in the same
     * year is valid, while month 5 day 9 is not.
     */
    protected boolean checkTimeValid() {
        boolean isValid = false;

        Calendar instance = getCalender();
        int currentYear = instance.get(Calendar.YEAR);
        int currentMonth = instance.get(Calendar.MONTH) + 1;
        int currentDay = instance.get(Calendar.DAY_OF_MONTH);

        L.d(TAG, "checkTimeValid current: %d/%d/%d", currentYear, currentMonth, currentDay);
        L.d(TAG, "checkTimeValid checked: %d/%d/%d", checkedYear, checkedMonth, checkedDay);

        if (checkedYear > currentYear) {
            isValid = true;
        } else if (checkedYear == currentYear && checkedMonth > currentMonth) {
            isValid = true;
        } else if (checkedYear == currentYear && checkedMonth == currentMonth && checkedDay >= currentDay) {
            isValid = true;
        } else {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Returns the current time in the zone from ScheduleParameter, or in the device default zone
     * when the ID is empty; every "current" comparison here goes through it.
     */
    private Calendar getCalender() {
        Calendar instance = Calendar.getInstance();
        //use specified time zone
        String timeZoneID = ScheduleParameter.newInstance().getTimeZoneID();
        L.d(TAG, "getCalender: %s", timeZoneID);
        if (!TextUtils.isEmpty(timeZoneID)) {
            instance.setTimeZone(TimeZone.getTimeZone(timeZoneID));
        }

        return instance;
    }

    /**
     * The date string must be in the app's date format, since initWheelAdapter parses it with
     * TimeUtils.getDateFormat.
     */
    protected View getTimePopupView(String date) {
        View time_view = LayoutInflater.from(mActivity).inflate(R.layout.layout_schedule_meeting_time, null);

        time_view.findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            dismissBottomDialog();
        });
        time_view.findViewById(R.id.tv_confirm).setOnClickListener(view -> {
            // The Handler is created on the click's thread, so updateTime runs on that looper 200
            // ms later; the confirm click does not dismiss the dialog here.
            Handler handler = new Handler();
            handler.postDelayed(() -> updateTime(), 200);
        });
        ((TextView) time_view.findViewById(R.id.tv_title)).getPaint().setFakeBoldText(true);

        monthWheelView = time_view.findViewById(R.id.monthWheelView);
        dayWheelView = time_view.findViewById(R.id.dayWheelView);
        yearWheelView = time_view.findViewById(R.id.yearWheelView);

        initWheelAdapter(date);

        return time_view;
    }

    /**
     * Empty hook; subclasses supply what confirming does.
     */
    protected void updateTime() {

    }

    private void initWheelAdapter(String date) {
        L.d_debug(TAG, "initWheelAdapter: %s", date);
        // Parsed in the device default zone, and the Calendar below also uses that zone, not the
        // schedule zone from getCalender.
        Date startDate = TimeUtil.toDate(date, TimeUtils.getDateFormat(mActivity), TimeZone.getDefault().getID());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);

        checkedYear = calendar.get(Calendar.YEAR);
        checkedMonth = calendar.get(Calendar.MONTH) + 1;
        checkedDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The lists are filled and clamped before the adapters are built over them; updateMonths
        // already calls setAdapter on the wheel found just before.
        updateMonths();
        updateDays();

        TimeWheelAdapter yearAdapter = new TimeWheelAdapter<>(years);
        monthAdapter = new TimeWheelAdapter<>(months);
        dayAdapter = new TimeWheelAdapter<>(days);

        yearWheelView.setAdapter(yearAdapter);
        monthWheelView.setAdapter(monthAdapter);
        dayWheelView.setAdapter(dayAdapter);

        // A year change can drop months, so months are rebuilt first and days follow with the
        // possibly clamped month.
        yearWheelView.setOnItemSelectedListener(index -> {
            checkedYear = years.get(index).getValue();
            updateMonths();
            updateDays();
        });

        monthWheelView.setOnItemSelectedListener(index -> {
            checkedMonth = months.get(index).getValue();
            updateDays();
        });

        dayWheelView.setOnItemSelectedListener(index -> checkedDay = days.get(index).getValue());

        // currentIndex returns 0 for a value absent from the list, so each wheel lands on its
        // first entry.
        yearWheelView.setCurrentItem(currentIndex(checkedYear, years));
        monthWheelView.setCurrentItem(currentIndex(checkedMonth, months));
        dayWheelView.setCurrentItem(currentIndex(checkedDay, days));

        yearWheelView.setCyclic(false);
        monthWheelView.setCyclic(false);
        dayWheelView.setCyclic(false);
    }

    /**
     * Rebuilds the months for checkedYear and clamps checkedMonth into them. Example: in the
     * current year with Calendar month 4 (month 5), a checked month of 2 is not found, so the
     * index is 0 and checkedMonth becomes 5.
     */
    private void updateMonths() {
        months.clear();
        months.addAll(getMonthsForYear(checkedYear));
        monthWheelView.setAdapter(monthAdapter);

        int index = currentIndex(checkedMonth, months);
        monthWheelView.setCurrentItem(index);

        // Written back so that updateDays works with a month that is actually listed.
        checkedMonth = months.get(index).getValue();
    }

    /**
     * Rebuilds the days for the checked month and clamps checkedDay. Example: going from month 1
     * day 31 to month 2 of a non-leap year, day 31 is absent, so the index is 0 and day becomes
     * the first listed day.
     */
    private void updateDays() {
        L.d_debug(TAG, "updateDays: %d/%d/%d", checkedYear, checkedMonth, checkedDay);

        days.clear();
        days.addAll(getDaysForMonth(checkedYear, checkedMonth));

        dayWheelView.setAdapter(dayAdapter);

        int index;
        // A checked day of 0 means no day yet; today's day of month is used as the index, falling
        // back to 0 when it lies past the list.
        if (checkedDay == 0) {
            index = getCalender().get(Calendar.DAY_OF_MONTH) - 1;
            if (index >= days.size()) {
                index = 0;
            }
        } else {
            index = currentIndex(checkedDay, days);
        }

        dayWheelView.setCurrentItem(index);

        checkedDay = days.get(index).getValue();
    }

    /**
     * direction is a SimpleDateFormat pattern, applied to the checked date.
     */
    public String formatDate(String direction) {
        Calendar calendar = getDateMillis();
        return formatDate(direction, calendar);
    }

    /**
     * An empty time zone ID here keeps the default zone, as getCalender does.
     */
    public String formatDate(String direction, Calendar calendar) {
        // The calendar from getDateMillis is built in the same zone, so the fields set there print
        // back unchanged.
        String timeZoneID = ScheduleParameter.newInstance().getTimeZoneID();
        SimpleDateFormat simple = new SimpleDateFormat(direction, Locale.getDefault());
        if (!TextUtils.isEmpty(timeZoneID)) {
            simple.setTimeZone(TimeZone.getTimeZone(timeZoneID));
        }
        String formatDate = simple.format(calendar.getTime());
        L.d(TAG, "formatDate: %s", formatDate);
        return formatDate;
    }

    /**
     * Only year, month and day are set; the time of day stays at the current time. All three are
     * set before any read, so Calendar resolves them together.
     */
    public Calendar getDateMillis() {
        int year = checkedYear;
        int month = checkedMonth;
        int day = checkedDay;
        L.d(TAG, "getDateMillis: %d/%d/%d", year, month, day);
        Calendar calendar = getCalender();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }

    /**
     * In the current year the list starts at the current month; any other year gets all months.
     * Each entry's value is i + 1, so values are 1-based.
     */
    private ArrayList<DateEntity> getMonthsForYear(int year) {
        L.d(TAG, "getMonthsForYear: %d", year);
        ArrayList<DateEntity> data = new ArrayList<>();

        int startMonth = 0;
        Calendar calendar = getCalender();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        boolean currMonth = currentYear == year;
        if (currMonth) {
            startMonth = currentMonth;
        }
        for (int i = startMonth; i < monthArray.length; i++) {
            DateEntity model = new DateEntity(monthArray[i], i + 1);
            data.add(model);
        }
        return data;
    }

    /**
     * Builds the day list up to the month's last day. By the leap rule 2000 has 29 days in month 2
     * and 1900 has 28. In the current year and month it starts at today.
     */
    private List<DateEntity> getDaysForMonth(int year, int month) {
        ArrayList<DateEntity> data = new ArrayList<>();
        int computing = 0;
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {//闰年判断
            computing = 29;
        } else {
            computing = 28;
        }

        //将该月的最后一天作为边界值
        int criticalDay = 31;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                criticalDay = 31;//大月
                break;
            case 2:
                criticalDay = computing;//二月
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                criticalDay = 30;//小月
                break;
        }

        int startDay = 1;
        Calendar calendar = getCalender();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        boolean currentMonthIs = currentYear == year && month == currentMonth;
        if (currentMonthIs) {
            startDay = currentDay;
        }

        L.d_debug(TAG, "getDaysForMonth: %d/%d", year, month);
        L.i(TAG, "current: %d", startDay);

        int index = startDay;
        // For months 1 to 12 the start never exceeds the last day, so the list is not empty.
        for (int i = index; i <= criticalDay; i++) {
            data.add(new DateEntity(String.valueOf(i), i));
        }
        
        L.i(TAG, "data size: %d", data.size());
        return data;
    }

    /**
     * Yields 11 entries, currentYear through currentYear + 10; the argument is the first year
     * listed, and initDate passes checkedYear.
     */
    public ArrayList<DateEntity> getYears(int currentYear) {
        ArrayList<DateEntity> list = new ArrayList<>();
        //现在时间往后延伸10年
        for (int j = 0; j < 11; j++) {
            int i = currentYear + j;
            DateEntity entity = new DateEntity(String.valueOf(i), i);
            list.add(entity);
        }

        return list;
    }

    /**
     * Linear search returning the first match, or 0 when the value is absent.
     */
    private int currentIndex(int value, List<DateEntity> list) {
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (value == list.get(i).getValue()) {
                index = i;
                break;
            }
        }
        return index;
    }

}
