/*
 * Turns millisecond timestamps into the short labels a chat screen shows: a clock time for today,
 * a "yesterday" string resource, month and day within the current year, and the full year
 * otherwise. The day tests compare year, month and day fields in the default time zone. The format
 * methods use those tests to choose among six shared static SimpleDateFormat instances built from
 * the pattern constants. The formatters are created once with the zone current at class load, so
 * setupTimeZone re-points them at the current default zone. It runs before formatting in
 * formatMessageTime and in the date branches of the other two format methods. Two further helpers
 * convert between second-based timestamps and strings, using patterns the caller chooses.
 */
package com.cynonex.chat.util;

import android.content.Context;
import android.provider.Settings;

import com.cynonex.chat.ui.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * 时间格式工具类
 *
 */
public class TimeUtil {
    private static final String TAG = "TimeUtil";

    /**
     * 24小时格式
     */
    public static final String _24_HOURS = "HH:mm";
    /**
     * 12小时格式
     */
    public static final String _12_HOURS = "h:mm a";

    /**
     * 24小时显示月份格式
     */
    public static final String _24_HOURS_MONTH = "MM/dd HH:mm";
    /**
     * 12小时显示月份格式
     */
    public static final String _12_HOURS_MONTH = "MM/dd h:mm a";
    /**
     * 24小时显示年份格式
     */
    public static final String _24_HOURS_YEAR = "yyyy/MM/dd HH:mm";
    /**
     * 12小时显示年份格式
     */
    public static final String _12_HOURS_YEAR = "yyyy/MM/dd h:mm a";

    /**
     * Shared by all callers and changed in place by setupTimeZone; each takes the default locale
     * at class load, so the AM/PM marker in the 12-hour patterns follows that locale.
     */
    public static SimpleDateFormat _12_HOURS_F = new SimpleDateFormat(_12_HOURS, Locale.getDefault());
    public static SimpleDateFormat _24_HOURS_F = new SimpleDateFormat(_24_HOURS, Locale.getDefault());
    public static SimpleDateFormat _12_HOURS_YEAR_F = new SimpleDateFormat(_12_HOURS_YEAR, Locale.getDefault());
    public static SimpleDateFormat _24_HOURS_YEAR_F = new SimpleDateFormat(_24_HOURS_YEAR, Locale.getDefault());
    public static SimpleDateFormat _12_HOURS_MONTH_F = new SimpleDateFormat(_12_HOURS_MONTH, Locale.getDefault());
    public static SimpleDateFormat _24_HOURS_MONTH_F = new SimpleDateFormat(_24_HOURS_MONTH, Locale.getDefault());

    /**
     * 一天的毫秒数
     */
    public static final long dayMillis = 24 * 3600 * 1000;


    /**
     * 根据系统时区设置获取是否使用24小时制
     *
     * @param context Context
     * @return True为24小时格式， False为12小时格式
     */
    public static boolean is24Hours(Context context) {
        // TIME_12_24 holds the user's choice as "12" or "24", or null when never set; comparing
        // from the literal side makes both null and "12" give false, meaning 12-hour.
        String timeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        return "24".equals(timeFormat);
    }

    /**
     * 判断给定时间是否是设置时区之后的今天
     *
     * @param timeStamp 毫秒级时间戳
     * @return  今天=true，否则=false
     */
    public static boolean isToday(long timeStamp) {
        // Reads the current date's fields first, then reuses the same Calendar for the given
        // timestamp.
        Date nowDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate);
        // setTimeZone after setTime keeps the same instant and only changes how fields are
        // computed, so year, month and day come out in the default zone.
        calendar.setTimeZone(TimeZone.getDefault());
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowDay = calendar.get(Calendar.DATE);

        Date specifiedDate = new Date(timeStamp);
        calendar.setTime(specifiedDate);
        calendar.setTimeZone(TimeZone.getDefault());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        // All three fields must match; comparing the day alone would match the same day number in
        // another month.
        return nowYear == year && nowMonth == month && nowDay == day;
    }

    /**
     * 判断给定时间是不是设置时区的昨天
     * @param timeStamp 毫秒级时间戳
     * @return  昨天=true，否则=false
     */
    public static boolean isYesterday(long timeStamp) {
        Date nowDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate);
        calendar.setTimeZone(TimeZone.getDefault());
        // Steps the current date back one calendar day before reading fields, so the comparison
        // targets yesterday's date rather than the moment 24 hours ago.
        calendar.add(Calendar.DATE, -1);
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowDay = calendar.get(Calendar.DATE);

        Date specifiedDate = new Date(timeStamp);
        calendar.setTime(specifiedDate);
        calendar.setTimeZone(TimeZone.getDefault());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        // Compares year, month and day with the day before today, so month and year boundaries
        // are handled.
        return nowYear == year && nowMonth == month && nowDay == day;
    }

    /**
     * 判断给定时间是否是设置时区今年
     * @param timeStamp 毫秒级时间戳
     * @return  是=true，否则=false
     */
    public static boolean thisYear(long timeStamp) {
        // Only the year is compared, both in the zone Calendar.getInstance uses, so any instant
        // within the current calendar year counts.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timeStamp));
        int year = calendar.get(Calendar.YEAR);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        return year == thisYear;
    }

    /**
     * 判断两个时间戳是否是来自设置时区的同一天
     *
     * @param timeStamp 毫秒级时间戳
     * @param targetTimeStamp   毫秒级时间戳
     * @return  同一天=true，否则=false
     */
    public static boolean isSameDay(long timeStamp, long targetTimeStamp) {
        // Each timestamp gets its own Calendar in the default zone; the test is symmetric, so
        // argument order does not matter.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTime(new Date(timeStamp));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTimeZone(TimeZone.getDefault());
        targetCalendar.setTime(new Date(targetTimeStamp));
        int targetYear = targetCalendar.get(Calendar.YEAR);
        int targetMonth = targetCalendar.get(Calendar.MONTH) + 1;
        int targetDay = targetCalendar.get(Calendar.DATE);

        return year == targetYear && month == targetMonth && day == targetDay;
    }

    /**
     * 计算给定时间消息展示的时间
     *
     * @param time      消息创建毫秒时间戳
     * @param is24Hours 是否为24小时格式
     * @return  格式化好的时间字符串
     */
    public static String formatMessageTime(Context context, long time, boolean is24Hours) {
        // All three tests are computed up front, but the branches below check today, then
        // yesterday, then this year, so a timestamp from today gets only the clock time.
        boolean today = isToday(time);
        boolean yesterday = isYesterday(time);
        boolean thisYear = thisYear(time);

        Date messageDate = new Date(time);

        // Resets the shared formatters to the current default zone before any branch formats.
        setupTimeZone();

        if (today) {
            SimpleDateFormat format = is24Hours ? _24_HOURS_F : _12_HOURS_F;
            return format.format(messageDate);
        }

        if (yesterday) {
            SimpleDateFormat format = is24Hours ? _24_HOURS_F : _12_HOURS_F;
            // Yesterday shows the resource string, a space and the time, for example the string
            // then "14:05" in 24-hour mode.
            return context.getString(R.string.chat_yeartoday) + " " + format.format(messageDate);
        }

        if (thisYear) {
            SimpleDateFormat format = is24Hours ? _24_HOURS_MONTH_F : _12_HOURS_MONTH_F;
            return format.format(messageDate);
        }

        // Any other year, earlier or later, gets the full year pattern.
        SimpleDateFormat format = is24Hours ? _24_HOURS_YEAR_F : _12_HOURS_YEAR_F;
        return format.format(messageDate);
    }

    /**
     * 计算会话列表最后一条消息时间
     *
     * @param context   Context
     * @param time      消息创建的毫秒时间戳
     * @param is24Hours 是否为24小时格式
     * @return  计算完成的时间字符串
     */
    public static String formatLastMessageTime(Context context, long time, boolean is24Hours) {
        // Computes today's fields inline rather than calling isToday; it is the same test of year,
        // month and day in the default zone.
        Date nowDate = new Date();
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeZone(TimeZone.getDefault());
        nowCalendar.setTime(nowDate);
        int nowYear = nowCalendar.get(Calendar.YEAR);
        int nowMonth = nowCalendar.get(Calendar.MONTH) + 1;
        int nowDay = nowCalendar.get(Calendar.DATE);

        Date theDate = new Date(time);
        Calendar theCalendar = Calendar.getInstance();
        theCalendar.setTime(theDate);
        theCalendar.setTimeZone(TimeZone.getDefault());
        int theYear = theCalendar.get(Calendar.YEAR);
        int theMonth = theCalendar.get(Calendar.MONTH) + 1;
        int theDay = theCalendar.get(Calendar.DATE);

        boolean thisYear = nowYear == theYear;

        // Today needs year, month and day to match; the previous day is checked with isYesterday,
        // which handles month and year boundaries.
        if (thisYear && nowMonth == theMonth && nowDay == theDay) {
            SimpleDateFormat timeFormat = is24Hours ? _24_HOURS_F : _12_HOURS_F;
            return timeFormat.format(theDate);
        } else if (isYesterday(time)) {
            // In this label yesterday shows only the resource string, without a time.
            return context.getString(R.string.chat_yeartoday);
        } else {
            setupTimeZone();
            // The month pattern is used even for other years, so older messages show month and day
            // without a year.
            SimpleDateFormat format = is24Hours ? _24_HOURS_MONTH_F : _12_HOURS_MONTH_F;
            String dateString = format.format(theDate);
            // Splitting at spaces keeps only the date part: "MM/dd HH:mm" yields "MM/dd", and the
            // 12-hour "MM/dd h:mm a" splits into three pieces whose first is also "MM/dd".
            String[] dateArray = dateString.split(" ");
            return dateArray[0];
        }
    }

    /**
     * 计算聊天消息的日期标签（今天、昨天或日期）
     *
     * @param context   Context
     * @param is24Hours 是否为24小时格式
     * @param time      消息创建的毫秒时间戳
     * @return  日期字符串
     */
    public static String formatChatMessageDate(Context context, boolean is24Hours, long time) {
        Date nowDate = new Date();
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeZone(TimeZone.getDefault());
        nowCalendar.setTime(nowDate);
        int nowYear = nowCalendar.get(Calendar.YEAR);
        int nowMonth = nowCalendar.get(Calendar.MONTH) + 1;
        int nowDay = nowCalendar.get(Calendar.DATE);

        Date theDate = new Date(time);
        Calendar theCalendar = Calendar.getInstance();
        theCalendar.setTime(theDate);
        theCalendar.setTimeZone(TimeZone.getDefault());
        int theYear = theCalendar.get(Calendar.YEAR);
        int theMonth = theCalendar.get(Calendar.MONTH) + 1;
        int theDay = theCalendar.get(Calendar.DATE);

        boolean thisYear = nowYear == theYear;

        // The today and yesterday branches return resource labels without formatting, so only the
        // date branch needs the zone reset.
        if (thisYear && nowMonth == theMonth && nowDay == theDay) {
            return context.getString(R.string.chat_today);
        } else if (isYesterday(time)) {
            return context.getString(R.string.chat_yeartoday);
        } else {
            setupTimeZone();
            SimpleDateFormat format;
            // The current year gives "MM/dd" after the split below; any other year gives
            // "yyyy/MM/dd".
            if (thisYear) {
                format = is24Hours ? _24_HOURS_MONTH_F : _12_HOURS_MONTH_F;
            } else {
                format = is24Hours ? _24_HOURS_YEAR_F : _12_HOURS_YEAR_F;
            }
            String dateString = format.format(theDate);
            String[] dateArray = dateString.split(" ");
            return dateArray[0];
        }
    }

    /**
     * 将formatter设置到设置的时区
     */
    private static void setupTimeZone() {
        // Each formatter keeps the zone it last received until set here, so a change of the
        // device's default zone shows up only after this call.
        _12_HOURS_YEAR_F.setTimeZone(TimeZone.getDefault());
        _12_HOURS_MONTH_F.setTimeZone(TimeZone.getDefault());
        _12_HOURS_F.setTimeZone(TimeZone.getDefault());
        _24_HOURS_YEAR_F.setTimeZone(TimeZone.getDefault());
        _24_HOURS_MONTH_F.setTimeZone(TimeZone.getDefault());
        _24_HOURS_F.setTimeZone(TimeZone.getDefault());
    }

    /**
     * 时间戳转字符串
     * @param timestamp 秒级时间戳
     * @param formatStr 格式化样式, null或空时默认"MMdd HH:mm"
     * @return  格式化好的字符串
     */
    public static String timeStamp2Date(long timestamp, String formatStr) {
        // Zero is treated as no time and gives an empty string instead of the epoch.
        if (timestamp == 0) {
            return "";
        }

        // A null or empty pattern falls back to "MMdd HH:mm", which puts month and day together
        // with no separator.
        String format = (formatStr == null || formatStr.isEmpty()) ? "MMdd HH:mm" : formatStr;
        // A new formatter per call, with the default locale and zone, independent of the shared
        // formatters.
        SimpleDateFormat date = new SimpleDateFormat(format);
        // The input is in seconds, so 90 becomes 90,000 ms before formatting.
        return date.format(new Date(timestamp * 1000));
    }

    /**
     * date类型转时间戳
     * @param dateStr   字符串日期
     * @param format    字符串日期格式
     * @return  秒级时间戳
     */
    public static String date2TimeStamp(String dateStr,String format){
        try{
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            // The parsed milliseconds are divided by 1000 with truncation, so 1,999 ms gives "1";
            // requireNonNull turns a null parse result into an exception that the catch handles.
            long time = Objects.requireNonNull(simpleDateFormat.parse(dateStr)).getTime()/1000;
            return String.valueOf(time);
        } catch (Exception e) {
            // Any failure, including an unparseable string, a null argument or an invalid pattern,
            // is printed and ends in the empty string below.
            e.printStackTrace();
        }
        return "";
    }
}
