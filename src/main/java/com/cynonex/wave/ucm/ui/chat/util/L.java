/*
 * Logging helpers that send a message to both logcat and LogToFile. Each message is built as
 * "[tag] " followed by the String.format result, and goes under the fixed tag IM-CHAT with
 * pid|uid-threadId-threadName appended. Any exception from formatting or printing is caught and
 * its stack trace printed, so the call itself never throws. Messages longer than 4000 bytes are
 * split into numbered chunks so logcat does not truncate them. d_debug discards its input.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.util.Log;

import com.cynonex.wave.ucm.common.LogToFile;

import java.util.Arrays;

/**
 * 日志快捷工具
 */
@SuppressWarnings("unused")
public class L {
    private static final String TAG = "IM-CHAT";

    private static final String DEBUG_TAG = "IM-DEBUG";
    private static final String formatTag = "[%s] ";

    /**
     * Does nothing; its arguments are never formatted.
     */
    public static void d_debug(String tag, String format, Object... args) {
    }

    public static void i(String tag, String format, Object... args) {
        try {
            // Any other arguments not used by the format are ignored; a format that needs more
            // arguments than given throws and is caught below.
            print(Log.INFO, TAG, String.format(formatTag, tag) + String.format(format, args));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void d(String tag, String format, Object... args) {
        try {
            print(Log.DEBUG, TAG, String.format(formatTag, tag) + String.format(format, args));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void w(String tag, String format, Object... args) {
        try {
            print(Log.WARN, TAG, String.format(formatTag, tag) + String.format(format, args));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, String format, Object... args) {
        try {
            print(Log.ERROR, TAG, String.format(formatTag, tag) + String.format(format, args));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void v(String tag, String format, Object... args) {
        try {
            print(Log.VERBOSE, TAG, String.format(formatTag, tag) + String.format(format, args));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void a(String tag, String format, Object... args) {
        try {
            print(Log.ASSERT, TAG, String.format(formatTag, tag) + String.format(format, args));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void print(int priority, String tag, String msg) {
        // Largest chunk, in bytes, written in one logcat call.
        final int SIZE = 4000;
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        long threadId = Thread.currentThread().getId();
        String threadName = Thread.currentThread().getName();
        tag = tag + "[" + pid + "|" + uid + "-" + threadId + "-" + threadName + "]";
        // With UTF-8 encoding, fewer than 1000 chars fit in 4000 bytes, so the byte count is
        // skipped for short messages.
        if (msg.length() < 1000) {
            LogToFile.instance().push(tag, msg);
            Log.println(priority, tag, msg);
            return;
        }

        int length = msg.getBytes().length;
        if (SIZE >= length) {
            LogToFile.instance().push(tag, msg);
            Log.println(priority, tag, msg);
            return;
        }

        int i = 1;
        byte[] bytes = msg.getBytes();
        // For a 9000-byte ASCII message, each pass prints 3999 bytes, because cutStr drops one
        // char. That leaves 5001 bytes, then 1002. The 1002 bytes are printed as part 3.
        while (SIZE < length) {
            String log = cutStr(bytes, SIZE);
            String s = String.format("分段打印(%s):%s", i, log);
            Log.println(priority, tag, s);
            LogToFile.instance().push(tag, s);
            // Advances by the re-encoded length of the chunk, so the char cutStr dropped starts
            // the next chunk instead of being lost.
            bytes = Arrays.copyOfRange(bytes, log.getBytes().length, bytes.length);
            length = bytes.length;
            i++;
        }
        String rest = new String(bytes, 0, bytes.length);
        String s = String.format("分段打印(%s):%s", i, rest);
        Log.println(priority, tag, s);
        // The file receives the remainder without the numbered prefix that logcat shows.
        LogToFile.instance().push(tag, rest);
    }

    /**
     * Returns null for null bytes or tail < 1; otherwise decodes the first tail bytes and drops
     * the last character (both chars of a surrogate pair), which may be a partial multibyte character.
     */
    private static String cutStr(byte[] bytes, int tail) {
        if (bytes == null || tail < 1) {
            return null;
        }
        if (tail >= bytes.length) {
            return new String(bytes, 0, bytes.length);
        }

        String format = new String(Arrays.copyOf(bytes, tail));
        int end = format.length() - 1;
        if (end > 0 && Character.isLowSurrogate(format.charAt(end))) {
            end--;
        }
        return format.substring(0, end);
    }

    /**
     * Logs the whole current call stack as one debug message, framed by marker lines.
     */
    public static void trace() {
        StackTraceElement[] stes = Thread.currentThread().getStackTrace();

        StringBuilder sb = new StringBuilder();
        sb.append("\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        for (StackTraceElement ste : stes) {
            sb.append("\n| ").append(ste.toString());
        }
        sb.append("\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>").append("\n");

        d(TAG, sb.toString());
    }
}
