/*
 * Logs the transfer speed of one file task, at most once every 15 seconds, plus one final line
 * when progress reaches 100. Each call to logSpeed compares the bytes written and the clock
 * against the values kept from the last logged line, so the speed covers only that interval. The
 * two static formatters turn byte counts and millisecond spans into short text and can be used on
 * their own.
 */
package com.cynonex.im.sdk.filetask.manager;

import android.os.SystemClock;

import com.cynonex.im.sdk.common.IMLog;

import java.text.DecimalFormat;
import java.util.Locale;

public class SpeedLogger {
    public static final String TAG = SpeedLogger.class.getSimpleName();

    /**
     * Printed at the start of every log line through its string form, so any object with a
     * readable toString serves as the task label.
     */
    private final Object mTaskTag;

    private static final int INTERVAL_MS = 15 * 1000;

    /**
     * Start of both the throttle window and the speed interval; set at construction and moved
     * forward only when a line is actually logged.
     */
    private long mLastLogTime;
    /**
     * Bytes written as of the last logged line; it starts at 0, so the first line's delta counts
     * everything written since the task began.
     */
    private long mWriteByte;
    /**
     * Progress of the last logged line; once it reaches 100, every later call returns early, so
     * completion is logged at most once.
     */
    private int mProgress;

    public SpeedLogger(Object taskTag) {
        mTaskTag = taskTag;
        mLastLogTime = SystemClock.elapsedRealtime();
    }

    public void logSpeed(long writeByte, int progress, long fileSize) {
        long now = SystemClock.elapsedRealtime();
        long duration = now - mLastLogTime;

        // Calls inside the 15-second window are dropped unless progress has reached 100, which
        // always gets past this throttle.
        if (duration < INTERVAL_MS && progress < 100) {
            return;
        }
        if (mProgress >= 100) {
            return;
        }
        mProgress = progress;

        mLastLogTime = now;
        long deltaByte = writeByte - mWriteByte;
        mWriteByte = writeByte;

        String speed;
        if (duration > 0) {
            // Bytes per second over the window, e.g. 3,000,000 bytes in 15,000 ms gives 200,000
            // B/s, shown as "195.31K/s".
            speed = formatFileSize(deltaByte / (duration / 1000F)) + "/s";
        } else {
            // A zero-length window can only happen when a 100% call arrives in the same
            // millisecond as the last line, so the raw delta is shown instead of dividing by zero.
            speed = formatFileSize(deltaByte) + " in 0ms";
        }
        String time = formatDuration(duration);
        String log = String.format(Locale.CHINESE, "%s: speed: %s, progress: %d%%, duration: %s",
                mTaskTag, speed, progress, time);
        if (progress >= 100) {
            log += ", fileSize: " + formatFileSize(fileSize);
        }

        IMLog.i(TAG, log);
    }

    public static String formatFileSize(float size) {
        String result;
        DecimalFormat format = new DecimalFormat("#0.00");
        // Each unit is chosen by comparing against 1000 but divided by 1024, e.g. 1000 bytes
        // becomes 0.98K rather than staying as 1000.00B.
        if (size < 1000) {
            result = format.format(size) + "B";
        } else {
            float kbValue = size / 1024;
            if (kbValue < 1000) {
                result = format.format(kbValue) + "K";
            } else {
                float mbValue = kbValue / 1024;
                if (mbValue < 1000) {
                    result = format.format(mbValue) + "M";
                } else {
                    float gbValue = mbValue / 1024;
                    if (gbValue < 1000) {
                        result = format.format(gbValue) + "G";
                    } else {
                        float tbValue = gbValue / 1024;
                        result = format.format(tbValue) + "T";
                    }
                }
            }
        }
        return result;
    }

    public static String formatDuration(long duration) {
        long absmillis = Math.abs(duration);

        // Splits the absolute value into fields, e.g. 3,723,456 ms gives 1 hour, 2 minutes, 3
        // seconds and 456 ms, formatted as "1:02:03.456"; without hours, 65,000 ms gives
        // "01:05.000".
        long totalSeconds = absmillis / 1000;
        long totalMinute = totalSeconds / 60;
        long hours = totalMinute / 60;
        long millis = absmillis % 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalMinute % 60;

        String str;
        if (hours > 0) {
            str = String.format(Locale.getDefault(), "%d:%02d:%02d.%03d",
                    hours, minutes, seconds, millis);
        } else {
            str = String.format(Locale.getDefault(), "%02d:%02d.%03d",
                    minutes, seconds, millis);
        }

        // The sign is removed before splitting and put back only here, so -1500 becomes
        // "-00:01.500".
        if (duration < 0) {
            str = "-" + str;
        }

        return str;
    }
}
