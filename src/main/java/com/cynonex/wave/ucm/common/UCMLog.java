/*
 * Static logging facade: each of i, e, w, d and v joins its arguments, each preceded by a space,
 * writes the line with a ':' prefix to LogToFile under PROJECTNAME, and then prints it to logcat
 * at the matching level. print and cutStr split long messages into numbered pieces, so that no
 * logcat line carries more than 4000 bytes of message.
 */
package com.cynonex.wave.ucm.common;

import android.util.Log;

import java.util.Arrays;

public class UCMLog {
    /**
     * Used both as the file-log project name and as the logcat tag, so changing it at runtime
     * redirects all later output.
     */
    public static String PROJECTNAME = "ucm";

    /**
     * Returns a fresh builder holding only ':', which record appends the message to, so the file
     * line reads ':' followed by the message.
     */
    private static StringBuilder getCurrentClassInfo(int skipFrames) {
        StringBuilder log = new StringBuilder();
        log = log.append(":");
        return log;

    }

    private static void record(LogLevelEnum type, Object... obj) {
        // Only a null argument array stops logging; null elements inside the array are printed as
        // 'null'.
        if (obj == null) return;
        StringBuilder msg = new StringBuilder();
        for (Object o : obj) {
            msg.append(" ").append(o);
        }
        StringBuilder log = getCurrentClassInfo(6).append(msg);
        LogToFile.instance().push(PROJECTNAME, log.toString());

        switch (type) {
            case VERBOSE: {
                print(Log.VERBOSE, PROJECTNAME, msg.toString());
            }
            break;
            case DEBUG: {
                print(Log.DEBUG, PROJECTNAME, msg.toString());
            }
            break;
            case INFO: {
                print(Log.INFO, PROJECTNAME, msg.toString());
            }
            break;
            case WARN: {
                print(Log.WARN, PROJECTNAME, msg.toString());
            }
            break;
            case ERROR: {
                print(Log.ERROR, PROJECTNAME, msg.toString());
            }
            break;
        }
    }

    private static void print(int level, String tag, String msg) {
        // Under 1000 characters the message is printed directly, without measuring its bytes.
        if (msg.length() < 1000) {
            Log.println(level, tag, msg);
        } else {
            byte[] bytes = msg.getBytes();

            int maxByteSize = 4000;
            if (maxByteSize >= bytes.length) {
                Log.println(level, tag, msg);
                return;
            }

            // Each pass prints a chunk of at most 4000 bytes with its 1-based index, then advances
            // by the chunk's re-encoded byte length, so the bytes that cutStr dropped from the end
            // begin the next chunk. For 9000 ASCII bytes the chunks are 3999 and 3999 bytes, and
            // the final line prints the remaining 1002 bytes as piece 3.
            int i = 1;
            while (maxByteSize < bytes.length) {
                String str = cutStr(bytes, maxByteSize);
                Log.println(level, tag, String.format("分段打印(%s):%s", i, str));
                bytes = Arrays.copyOfRange(bytes, str.getBytes().length, bytes.length);
                i++;
            }

            Log.println(level, tag, String.format("分段打印(%s):%s", i, new String(bytes)));
        }
    }

    /**
     * Returns null for a null array or a limit below 1, and returns the whole array decoded when
     * it already fits.
     */
    private static String cutStr(byte[] arr, int maxByteSize) {
        if (arr == null) {
            return null;
        }
        if (maxByteSize < 1) {
            return null;
        }
        if (maxByteSize >= arr.length) {
            return new String(arr);
        }
        byte[] bytes = Arrays.copyOf(arr, maxByteSize);
        String str = new String(bytes);
        // Drops the last character (both chars of a surrogate pair) because the byte cut may land
        // inside a multi-byte character that decodes as a replacement char; this also means each
        // chunk is one character shorter than it could be.
        int end = str.length() - 1;
        if (end > 0 && Character.isLowSurrogate(str.charAt(end))) {
            end--;
        }
        return str.substring(0, end);
    }

    public static void i(Object... obj) {
        record(LogLevelEnum.INFO, obj);
    }

    public static void e(Object... obj) {
        record(LogLevelEnum.ERROR, obj);
    }

    public static void w(Object... obj) {
        record(LogLevelEnum.WARN, obj);
    }

    public static void d(Object... obj) {
        record(LogLevelEnum.DEBUG, obj);
    }

    public static void v(Object... obj) {
        record(LogLevelEnum.VERBOSE, obj);
    }

    /**
     * Logs every frame of the current thread's stack at debug level, boxed between rule lines,
     * with PROJECTNAME as the first argument. The frames include getStackTrace and trace
     * themselves.
     */
    public static void trace() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StringBuilder msg = new StringBuilder();
        msg.append("\n┌--------------------------------------------------");
        for (StackTraceElement stackTraceElement : trace) {
            msg.append("\n| ").append(stackTraceElement.toString());
        }
        msg.append("\n└---------------------------------------------------");
        msg.append("\n");
        d(PROJECTNAME, msg.toString());
    }

    public static void debug(Object... obj) {
    }

    /**
     * Prints the stack trace to standard error, then logs the message and the exception's string
     * form at debug level, not at error level. ex must be non-null, because its stack trace is
     * printed first.
     */
    public static void printErrorLog(String tag, String msg, Exception ex) {
        ex.printStackTrace();
        d(tag, msg + " Exception :" + ex);
    }

    private enum LogLevelEnum {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
    }
}
