/*
 * Formats timestamps and durations for display, following two settings read from
 * SharePreferenceUtil: a date-order code and a 12/24-hour code. Dates use getDateFormat's
 * slash-separated pattern and times come from formatTime; the combined formatters join them with
 * one space. An optional time-zone ID replaces the device zone for output. Durations become hour,
 * minute and second parts with localized unit labels, and parseDate reads strings back into Dates.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.wavesdk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * Uses the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone.
     */
    public static Date parseDate(String dateString) {
        return parseDate(dateString, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Parses with English names whatever the user locale. On a ParseException it returns the
     * current time, so callers never receive null for a bad string.
     */
    public static Date parseDate(String dateString, String format) {
        // 定义日期格式化模式
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        Date date = null;
        try {
            // 将字符串解析为日期对象
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }


    /**
     * isYesterday is tested first and gives the yesterday label plus the time. Otherwise isSameDay
     * gives the time alone, and any other case gives the date plus the time, with the year only
     * when isSameYear fails. Under date setting 0, a timestamp from earlier this year, past
     * yesterday, prints as MM/dd followed by the time.
     */
    public static String formatDateAndTimeAuto(Context context, long timestamp) {
        Calendar today = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timestamp);
        String formatTime = formatTime(context, timestamp);
        if (ChatTimeUtils.isYesterday(today, date)) {
            return context.getString(R.string.yesterday) + " " + formatTime;
        } else {
            boolean sameYear = ChatTimeUtils.isSameYear(today, date);
            boolean sameDay = ChatTimeUtils.isSameDay(today, date);
            boolean isNeedShowYear = !sameYear;
            if (sameDay) {
                return formatTime;
            }
            String formatDate = formatDate(context, date, isNeedShowYear);
            return formatDate + " " + formatTime;
        }
    }

    public static String formatDateAndTime(Context context, long timestamp) {
        return formatDateAndTime(context, timestamp, true);
    }

    public static String formatDateAndTime(Context context, long timestamp, boolean isNeedShowYear) {
        return formatDateAndTime(context, timestamp, isNeedShowYear, null);
    }

    /**
     * A null or empty zone leaves both parts in the device zone; a zone ID applies to the date and
     * the time strings alike.
     */
    public static String formatDateAndTime(Context context, long timestamp, boolean isNeedShowYear, String outputTimeZone) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timestamp);
        String formatDate = formatDate(context, date, isNeedShowYear, outputTimeZone);
        String formatTime = formatTime(context, timestamp, outputTimeZone);
        return formatDate + " " + formatTime;
    }

    public static String formatDate(Context context, long timestamp) {
        return formatDate(context, timestamp, true);
    }

    public static String formatDate(Context context, long timestamp, boolean isShowYear) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timestamp);
        return formatDate(context, date, isShowYear);
    }

    public static String formatDate(Context context, Calendar date, boolean isShowYear) {
        return formatDate(context, date, isShowYear, null);
    }

    /**
     * Formats with the getDateFormat pattern in the user's locale, applying outTimeZone only when
     * it is non-empty.
     */
    public static String formatDate(Context context, Calendar date, boolean isShowYear, String outTimeZone) {
        Locale locale = LocaleUtils.getDefault(context);
        String format = getDateFormat(context, isShowYear);
        String pattern = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, locale);
            if (!TextUtils.isEmpty(outTimeZone)) {
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(outTimeZone));
            }
            pattern = simpleDateFormat.format(date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pattern != null) {
            return pattern;
        }

        // Fallback used only if the formatter threw. The tokens yyyy, MM and dd are replaced by
        // zero-padded Calendar fields; a month field of 2 becomes 03 because Calendar months start
        // at 0. This path reads the Calendar's own zone, not outTimeZone.
        String YEAR = "yyyy";
        String MONTH = "MM";
        String DAY = "dd";

        String year = String.format(locale, "%04d", date.get(Calendar.YEAR));
        String month = String.format(locale, "%02d", date.get(Calendar.MONTH) + 1);
        String day = String.format(locale, "%02d", date.get(Calendar.DAY_OF_MONTH));

        String out = format
                .replace(YEAR, year)
                .replace(MONTH, month)
                .replace(DAY, day)
                ;
        return out;
    }

    public static String getDateFormat(Context context) {
        return getDateFormat(context, true);
    }

    /**
     * Date setting 1 gives dd/MM/yyyy, 2 gives MM/dd/yyyy, and 0 or any other value gives
     * yyyy/MM/dd. Without the year, setting 1 gives dd/MM and every other value gives MM/dd.
     */
    public static String getDateFormat(Context context, boolean isDisplayYear) {
        String YEAR = "yyyy";
        String MONTH = "MM";
        String DAY = "dd";
        int dateFormat = SharePreferenceUtil.getDateFormat(context);
        String format;
        switch (dateFormat) {
            case 1: {
                // day/month/year
                if (isDisplayYear) {
                    format = new StringBuffer()
                            .append(DAY).append("/")
                            .append(MONTH).append("/")
                            .append(YEAR)
                            .toString();
                } else {
                    format = new StringBuffer()
                            .append(DAY).append("/")
                            .append(MONTH)
                            .toString();
                }
            }
            break;
            case 2: {
                // month/day/year
                if (isDisplayYear) {
                    format = new StringBuffer()
                            .append(MONTH).append("/")
                            .append(DAY).append("/")
                            .append(YEAR)
                            .toString();
                } else {
                    format = new StringBuffer()
                            .append(MONTH).append("/")
                            .append(DAY)
                            .toString();
                }
            }
            break;
            case 0:
            default: {
                // year/month/day
                if (isDisplayYear) {
                    format = new StringBuffer()
                            .append(YEAR).append("/")
                            .append(MONTH).append("/")
                            .append(DAY)
                            .toString();
                } else {
                    format = new StringBuffer()
                            .append(MONTH).append("/")
                            .append(DAY)
                            .toString();
                }
            }
            break;
        }
        return format;
    }

    public static String formatTime(Context context, long timestamp) {
        return formatTime(context, timestamp, null);
    }

    public static String formatTime(Context context, long timestamp, String outputTimeZone) {
        return formatTime(context, timestamp, false, outputTimeZone);
    }

    /**
     * Picks HH:mm or h:mm, with :ss added when isContainSecond, according to use24HourFormat. The
     * 12-hour pattern has no AM/PM field, so a label from R.array.meeting_afternoon is appended
     * after a space: index 0 for AM, 1 for PM. For 13:05 this yields 1:05 plus the PM label.
     */
    public static String formatTime(Context context, long timestamp, boolean isContainSecond, String outputTimeZone) {
        Locale locale = LocaleUtils.getDefault(context);
        boolean isSimpleFormat24 = use24HourFormat(context, locale);
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timestamp);
        String result = null;
        SimpleDateFormat mSimpleDateFormat = null;
        if (isSimpleFormat24) {
            // 24小时制格式
            if (isContainSecond) {
                mSimpleDateFormat = new SimpleDateFormat("HH:mm:ss", locale);
            } else {
                mSimpleDateFormat = new SimpleDateFormat("HH:mm", locale);
            }
        } else {
            // 12小时制格式
            if (isContainSecond) {
                mSimpleDateFormat = new SimpleDateFormat("h:mm:ss", locale);
            } else {
                mSimpleDateFormat = new SimpleDateFormat("h:mm", locale);
            }
        }
        if (!TextUtils.isEmpty(outputTimeZone)) {
            TimeZone timeZone = TimeZone.getTimeZone(outputTimeZone);
            mSimpleDateFormat.setTimeZone(timeZone);
            // The zone goes on both the formatter and the Calendar so the appended AM/PM label
            // agrees with the printed hour.
            date.setTimeZone(timeZone);
        }
        result = mSimpleDateFormat.format(timestamp);
        if (!isSimpleFormat24) {
            // 12小时制格式 需要自己添加上午下午的标示
            String[] stringArray = context.getResources().getStringArray(R.array.meeting_afternoon);
            int meridiem = date.get(Calendar.AM_PM);
            result += " ";
            result += meridiem == 0
                    ? stringArray[0]
                    : stringArray[1]
            ;
        }
        return result;
    }

    public static boolean use24HourFormat(Context context) {
        return use24HourFormat(context, LocaleUtils.getDefault(context));
    }

    /**
     * Setting 0 follows the locale and chooses 24-hour only when the language is zh. Setting 1
     * forces 24-hour, and any other value gives 12-hour.
     */
    public static boolean use24HourFormat(Context context, Locale locale) {
        int timeSystem24Hour = SharePreferenceUtil.getTimeSystem24Hour(context);
        if (timeSystem24Hour == 0) {
            String currentLanguage = locale.getLanguage().toLowerCase(Locale.ENGLISH);
            return "zh".equals(currentLanguage);
        } else {
            return timeSystem24Hour == 1;
        }
    }

    public static String formatLongDuration(final Context context, long duration) {
        return formatLongDuration(context, duration, false);
    }

    /**
     * Takes milliseconds and truncates to whole seconds, so anything under 1000 ms, or negative,
     * returns early. That early return is 0 plus the seconds label when isDisplay1sZero is set,
     * otherwise the call-failed string.
     */
    public static String formatLongDuration(final Context context, long duration, boolean isDisplay1sZero) {
        StringBuilder outDurationBuilder = new StringBuilder();
        long totalSeconds;
        long totalMillis = duration;
        // 总时长 秒
        totalSeconds = totalMillis / 1000;
        if (isDisplay1sZero) {
            if (totalSeconds <= 0) {
                return "0" + context.getString(R.string.history_call_seconds);
            }
        } else {
            if (totalSeconds <= 0) {
                return context.getString(R.string.history_call_failed);
            }
        }

        final long tSeconds = totalSeconds;
        final long valueOfMinute = 60;
        // 总时长 分钟
        long totalMinutes = tSeconds / valueOfMinute;
        // Hours are minutes divided by the same 60 and are not wrapped at 24.
        final long valueOfHour = valueOfMinute;
        // 总时长 小时
        long totalHours = totalMinutes / valueOfHour;
        // 不够分钟的 秒数
        long lefSeconds = tSeconds % valueOfMinute;
        // 不够小时的 分钟数
        long leftMinutes = totalMinutes % valueOfMinute;
        // Each part is added only when non-zero, separated by spaces. So 3725000 ms is 3725 s, 62
        // min and 1 h, printed as 1 hour, 2 minutes and 5 seconds with their labels; exactly
        // 3600000 ms prints only the hour part.
        if (totalHours > 0) {
            outDurationBuilder.append(totalHours);
            outDurationBuilder.append(context.getString(R.string.history_call_hours));
        }
        if (leftMinutes > 0) {
            if (outDurationBuilder.length() > 0) {
                outDurationBuilder.append(' ');
            }
            outDurationBuilder.append(leftMinutes);
            outDurationBuilder.append(context.getString(R.string.history_call_minute));
        }
        if (lefSeconds > 0) {
            if (outDurationBuilder.length() > 0) {
                outDurationBuilder.append(' ');
            }
            outDurationBuilder.append(lefSeconds);
            outDurationBuilder.append(context.getString(R.string.history_call_seconds));
        }
        return outDurationBuilder.toString();
    }

    /**
     * Always shows the year and uses the device zone; isNeedShowSecond adds seconds to the time
     * part.
     */
    public static String formatFullTimeAuto(Context context, long timestamp, boolean isNeedShowSecond) {
        String mTime = formatTime(context, timestamp, isNeedShowSecond, null);
        String mDate = formatDate(context, timestamp, true);
        return mDate + " " + mTime;
    }

}
