/*
 * Turns message timestamps into chat display labels by comparing them with the current day in the
 * default time zone. The day checks all come down to isSameDay, which matches year and
 * day-of-year. Each formatter tests its cases in the same order: same day, then yesterday, then
 * older. It hands the chosen form to TimeUtils and uses the string resource chat_yeartoday as the
 * yesterday label. Every call reads the clock afresh, and no state is shared between calls.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;

import com.cynonex.wavesdk.R;

import java.util.Calendar;

public class ChatTimeUtils {
    /**
     * Format with two placeholders, filled as label then time, for example the yesterday label
     * followed by the formatted time.
     */
    public static final String DATE_TIME = "%s %s";

    /**
     * Matching both year and day-of-year is needed because the same day-of-year number recurs in
     * every year.
     */
    public static boolean isSameDay(Calendar fromDate, Calendar toDate) {
        int fYear = fromDate.get(Calendar.YEAR);
        int fDay = fromDate.get(Calendar.DAY_OF_YEAR);
        int tYear = toDate.get(Calendar.YEAR);
        int tDay = toDate.get(Calendar.DAY_OF_YEAR);
        return fYear == tYear && fDay == tDay;
    }

    /**
     * Both millisecond values are read in the default time zone, so the answer can change when the
     * zone changes.
     */
    public static boolean isSameDay(long fromTimeStamp, long toTimeStamp) {
        Calendar fromDate = Calendar.getInstance();
        fromDate.setTimeInMillis(fromTimeStamp);
        Calendar toDate = Calendar.getInstance();
        toDate.setTimeInMillis(toTimeStamp);
        return isSameDay(fromDate, toDate);
    }

    public static boolean isToday(long timeStamp) {
        Calendar currentDay = Calendar.getInstance();
        Calendar fromDate = Calendar.getInstance();
        fromDate.setTimeInMillis(timeStamp);
        return isSameDay(currentDay, fromDate);
    }

    public static boolean isYesterday(long timeStamp) {
        Calendar currentDay = Calendar.getInstance();
        Calendar fromDate = Calendar.getInstance();
        fromDate.setTimeInMillis(timeStamp);
        return isYesterday(currentDay, fromDate);
    }

    /**
     * The copy keeps the caller's currentDay unchanged. Subtracting one from DAY_OF_MONTH rolls
     * over month and year, so a current day of 1 January gives 31 December of the previous year.
     */
    public static boolean isYesterday(Calendar currentDay, Calendar fromDate) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(currentDay.getTimeInMillis());
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return isSameDay(yesterday, fromDate);
    }

    public static boolean isSameYear(Calendar currentDay, Calendar fromDate) {
        int currentYear = currentDay.get(Calendar.YEAR);
        int fromYear = fromDate.get(Calendar.YEAR);
        return currentYear == fromYear;
    }

    /**
     * The same-day test comes first, so a timestamp from today never reaches the yesterday or year
     * branches. Older timestamps get a date and time, with the boolean set to true only when the
     * year differs.
     */
    public static String formatMessageTime(Context context, long timeStamp) {
        Calendar currentDay = Calendar.getInstance();
        Calendar fromDate = Calendar.getInstance();
        fromDate.setTimeInMillis(timeStamp);
        boolean isSameDay = isSameDay(currentDay, fromDate);
        boolean isYesterday = isYesterday(currentDay, fromDate);
        boolean isSameYear = isSameYear(currentDay, fromDate);
        if (isSameDay) {
            return TimeUtils.formatTime(context, timeStamp);
        } else if (isYesterday) {
            String yesterday = context.getString(R.string.chat_yeartoday);
            String time = TimeUtils.formatTime(context, timeStamp);
            return yesterday + " " + time;
        } else if (!isSameYear) {
            return TimeUtils.formatDateAndTime(context, timeStamp, true);
        } else {
            return TimeUtils.formatDateAndTime(context, timeStamp, false);
        }
    }

    /**
     * Unlike formatMessageTime, the yesterday case returns only the label, with no time.
     */
    public static String formatLastMessageTime(Context context, long timeStamp) {
        Calendar currentDay = Calendar.getInstance();
        Calendar fromDate = Calendar.getInstance();
        fromDate.setTimeInMillis(timeStamp);
        boolean isSameDay = isSameDay(currentDay, fromDate);
        boolean isYesterday = isYesterday(currentDay, fromDate);
        if (isSameDay) {
            return TimeUtils.formatTime(context, timeStamp);
        } else if (isYesterday) {
            return context.getString(R.string.chat_yeartoday);
        } else {
            return TimeUtils.formatDate(context, fromDate, false);
        }
    }

    public static String formatChatMessageDate(Context context, long timeStamp) {
        Calendar currentDay = Calendar.getInstance();
        Calendar fromDate = Calendar.getInstance();
        fromDate.setTimeInMillis(timeStamp);
        boolean isSameYear = isSameYear(currentDay, fromDate);
        boolean isSameDay = isSameDay(currentDay, fromDate);
        boolean isYesterday = isYesterday(currentDay, fromDate);
        if (isSameDay) {
            return TimeUtils.formatTime(context, timeStamp);
        } else if (isYesterday) {
            String yesterday = context.getString(R.string.chat_yeartoday);
            String time = TimeUtils.formatTime(context, timeStamp);
            return String.format(DATE_TIME, yesterday, time);
        } else {
            // The flag is true only when the year differs, so dates in the current year are
            // formatted without it.
            String dateAndTime = TimeUtils.formatDate(context, fromDate, !isSameYear);
            String time = TimeUtils.formatTime(context, timeStamp);
            return String.format(DATE_TIME, dateAndTime, time);
        }
    }
    /**
     * Expects seconds, not milliseconds. A zero value is treated as absent and gives an empty
     * string.
     */
    public static String timeStamp2Date(Context context, long yourLong, boolean showXBadge) {
        if (yourLong == 0) {
            return "";
        }
        // Converts seconds to milliseconds, so 1,700,000,000 becomes 1,700,000,000,000.
        yourLong = yourLong * 1000;
        if (showXBadge) {
            return TimeUtils.formatDateAndTime(context, yourLong, false);
        } else {
            return TimeUtils.formatTime(context, yourLong);
        }
    }
}
