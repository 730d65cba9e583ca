/*
 * Static time helpers for scheduling: resolving zone IDs through TimeZoneCache, converting
 * wall-clock text between UTC and other zones, turning text into epoch millis or a Date, and
 * listing the days of a month. Each conversion builds fresh SimpleDateFormat instances with an
 * English locale, parses the text in one zone and formats the result in another. Parse failures
 * return the input text or the current time instead of throwing. currentTimeZone and the date
 * helpers that take a TimeZone read the zone ID stored in ScheduleParameter.
 */
package com.cynonex.wave.ucm.ui.schedule.util;

import android.text.TextUtils;

import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.TimeZoneCache;
import com.cynonex.wave.ucm.ui.schedule.entity.DateEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.entity.TimeZoneEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {


    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String CONF_PATTERN = "yyyy-MM-dd HH:mm";
    private static final String TAG = "TimeUtil";

    public static String defaultTimeZone() {
        return TimeZone.getDefault().getID();

    }

    public static String defaultGMTTimeZone() {
        // Short display name of the device zone's standard time. The false argument leaves out the
        // daylight-saving name even during summer.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    public static String gmtTimeZoneValue(String deviceTimeZone) {

        float hour;
        // The ID passes through getTimeZone, so TimeZoneCache checks it before the offset is read.
        TimeZone timezone = getTimeZone(deviceTimeZone);
        int offset = timezone.getRawOffset();
        // The DST saving is added only when the zone is in daylight time right now, so the result
        // can change with the season.
        if (timezone.inDaylightTime(new Date(System.currentTimeMillis()))) {
            offset = offset + timezone.getDSTSavings();
        }

        // Converts milliseconds to hours as a float: an offset of 19800000 gives 5.5, and
        // -18000000 gives -5.0.
        hour = offset * 1.0F / 1000 / 3600;

        // Non-negative hours get a leading '+', so 5.5 becomes "+5.5" and 0 becomes "+0.0".
        // Negative values already carry '-'.
        String hourValue = hour >= 0 ? "+" + hour : String.valueOf(hour);
        L.i(TAG, "gmtTimeZoneValue: zoneId: %s, zoneValue: %s", deviceTimeZone, hourValue);
        return hourValue;

    }

    public static TimeZone getTimeZone(String defaultTimeZone) {

        // Before the lookup, the ID is replaced by whatever TimeZoneCache reports as available.
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise.
        String availableTimeZone = TimeZoneCache.newCache().checkAvailableTimeZone(defaultTimeZone);
        L.d(TAG, "getTimeZone: %s", availableTimeZone);

        return TimeZone.getTimeZone(availableTimeZone);

    }

    public static String timeZoneId(TimeZoneEntity timeZoneEntity) {
        // Uses the display name and falls back to the TZ field when the name is null or empty.
        return TextUtils.isEmpty(timeZoneEntity.getDisplayName()) ? timeZoneEntity.getTZ() : timeZoneEntity.getDisplayName();
    }

    public static String getSTD(TimeZoneEntity timeZoneEntity) {
        String std = "";
        // Follows the same choice as timeZoneId. With no display name the STD field is used.
        // Otherwise the summer zone of the nested value is returned, or "" when that value is
        // null.
        if (TextUtils.isEmpty(timeZoneEntity.getDisplayName())) {
            std = timeZoneEntity.getSTD();
        } else {
            TimeZoneEntity.ValueBean value = timeZoneEntity.getValue();
            if (value != null)
                std = value.getSummer_timezone();
        }
        return std;
    }

    public static String defaultUTCTime(String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Formats the current instant as UTC wall-clock text in the given pattern.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static String toLocalTime(String time, String pattern, String defaultTimeZone) {
        SimpleDateFormat simpleDateFormatUTC = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // The input is read as UTC and written back in the target zone: 10:00 UTC shown in a zone
        // at +8 hours gives 18:00. On a parse failure the original text is returned unchanged.
        simpleDateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date parse = simpleDateFormatUTC.parse(time);
            if (parse != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(defaultTimeZone));
                return simpleDateFormat.format(parse.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String toUTCTime(String time, String pattern, String defaultTimeZone) {
        SimpleDateFormat simpleDateFormatUTC = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Parses the text as wall time in defaultTimeZone to get the instant.
        simpleDateFormatUTC.setTimeZone(TimeZone.getTimeZone(defaultTimeZone));
        try {
            Date parse = simpleDateFormatUTC.parse(time);
            if (parse != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(parse.getTime());
                // Calendar.getInstance uses the device zone, and the formatter below has no zone
                // set. Subtracting the device's zone and DST offset and then formatting in the
                // device zone therefore prints UTC wall time. Example: with the device at +8 hours
                // and an instant of 18:00 device time, the millis move back 8 hours and the output
                // is 10:00.
                calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
                return simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String toUTCTime(long timeMillis, String pattern) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Applies the same shift as the text overload to a raw instant, so the output is the UTC
        // wall time of timeMillis.
        calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        return simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
    }

    public static String toGMTTime(String time, String pattern, String defaultTimeZone, String gmtTimeZone) {
        SimpleDateFormat simpleDateFormatUTC = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Reads the text as wall time in defaultTimeZone and rewrites it in gmtTimeZone. A parse
        // failure returns the input.
        simpleDateFormatUTC.setTimeZone(TimeZone.getTimeZone(defaultTimeZone));
        try {
            Date parse = simpleDateFormatUTC.parse(time);
            if (parse != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(gmtTimeZone));
                return simpleDateFormat.format(parse.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static long toTimeMillis(String time) {
        // Defaults to minute precision and UTC when no pattern or zone is given.
        return toTimeMillis(time, CONF_PATTERN);
    }

    public static long toTimeMillis(String time, String pattern) {
        return toTimeMillis(time, pattern, "UTC");
    }

    public static long toTimeMillis(String time, String pattern, String defaultTimeZone) {
        long currentTimeMillis = System.currentTimeMillis();
        // Null or empty text yields the current time, and so does text that fails to parse, so
        // callers get no error signal.
        if (TextUtils.isEmpty(time)) {
            return currentTimeMillis;
        }
        SimpleDateFormat simpleDateFormatUTC = new SimpleDateFormat(pattern, Locale.ENGLISH);
        simpleDateFormatUTC.setTimeZone(TimeZone.getTimeZone(defaultTimeZone));
        Date parse = null;
        try {
            parse = simpleDateFormatUTC.parse(time);
            if (parse != null) {
                currentTimeMillis = parse.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentTimeMillis;
    }

    public static Date toDate(String time, String pattern, String defaultTimerZone) {
        SimpleDateFormat simpleDateFormatUTC = new SimpleDateFormat(pattern, Locale.ENGLISH);
        simpleDateFormatUTC.setTimeZone(TimeZone.getTimeZone(defaultTimerZone));
        // The current time is the fallback when parsing fails.
        Date date = new Date(System.currentTimeMillis());
        try {
            Date parse = simpleDateFormatUTC.parse(time);
            if (parse != null)
                date = parse;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatDate(Object date, String pattern, String defaultTimeZone) {
        // date may be a Date or a Number of epoch millis, as DateFormat.format(Object) accepts.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(defaultTimeZone));
        return simpleDateFormat.format(date);
    }

    public static TimeZone currentTimeZone() {
        // Uses the zone ID stored in ScheduleParameter, resolved through getTimeZone.
        String timeZoneID = ScheduleParameter.newInstance().getTimeZoneID();
        return TimeUtil.getTimeZone(timeZoneID);
    }

    public static Date currentDate(TimeZone timeZone) {
        // The formatter starts in the device zone, so the text holds the device's wall time.
        // Re-parsing that text in the target zone moves the instant by the difference between the
        // two offsets. Example: with the device at +8 and the target at 0, 18:00 device time is
        // read back as 18:00 in the target zone, 8 hours later than now. The pattern drops
        // milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DEFAULT_PATTERN, Locale.ENGLISH);
        Date date = new Date(System.currentTimeMillis());
        String utcTime = simpleDateFormat.format(date);
        simpleDateFormat.setTimeZone(timeZone);
        try {
            Date parse = simpleDateFormat.parse(utcTime);
            if (parse != null)
                date = parse;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static long currentMillis(TimeZone timeZone) {
        // Epoch millis of that shifted date, so they carry the same offset shift and loss of
        // milliseconds.
        Date currentDate = currentDate(timeZone);
        return currentDate.getTime();
    }

    // 获取指定年份月份的所有日期列表
    public static List<DateEntity> getDaysForMonth(int year, int month) {
        List<DateEntity> days = new ArrayList<>();
        // 是否为闰年
        boolean leapYear;
        // Gregorian rule: years divisible by 400 are leap years, other century years are not, and
        // other years divisible by 4 are. 2000 is a leap year and 1900 is not.
        leapYear = (year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0);
        // 当月的天数
        int dayOfMonths;
        switch (month) {
            // 大月
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayOfMonths = 31;
                break;
            // 小月
            case 4:
            case 6:
            case 9:
            case 11:
                dayOfMonths = 30;
                break;
            // 平年闰年的2月
            case 2:
                dayOfMonths = leapYear ? 29 : 28;
                break;
            // Months outside 1 to 12 get 30 days rather than an error.
            default:
                dayOfMonths = 30;
                break;
        }

        for (int i = 0; i < dayOfMonths; ) {
            // The prefix increment runs before either argument is read, so each entry gets
            // matching text and number from 1 up to the day count, starting with "1" and 1.
            days.add(new DateEntity(String.valueOf(++i), i));
        }

        return days;
    }
}
