/*
 * Writes log messages both to a log file and to the Android console. Each level method (i, e, w,
 * d, v) passes its arguments to record. record joins them into one line and pushes it to LogToFile
 * at once on the caller's thread. It then hands console output to ThreadManager, which calls
 * print. print splits long text into chunks of about 4000 bytes, and cutStr finds where each chunk
 * can end. trace logs the current thread's stack at INFO level.
 */
package com.cynonex.im.sdk.common;

import android.util.Log;

import com.cynonex.wave.ucm.common.LogToFile;

import java.util.Arrays;

public class IMLog {
    /**
     * The tag for every file and console line. It is public and mutable, so a new value affects
     * every later call from any thread.
     */
    public static String PROJECTNAME = "IM";

    /**
     * Returns a new builder holding the className value followed by a colon. record adds this
     * prefix only to the file line, never to the console line.
     */
    private static StringBuilder getCurrentClassInfo() {

        String className = "";

        StringBuilder sb = new StringBuilder();
        sb.append(className);
        sb.append(":");
        return sb;
    }

    /**
     * Each constant maps to the android.util.Log priority of the same name in record's switch.
     */
    private enum LogLevelEnum {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
    }

    /**
     * A null array returns without logging anything. A null element is appended as "null" by
     * StringBuilder.
     */
    private static void record(final LogLevelEnum level, Object... obj) {
        if(obj == null){
            return;
        }

        StringBuilder builder = new StringBuilder();
        // Each argument gets a leading space, so i("a", 5) builds " a 5".
        for (Object o : obj) {
            builder.append(" ").append(o);
        }
        StringBuilder tag = IMLog.getCurrentClassInfo();
        // Appending copies builder's text into tag, and builder is not changed afterwards. The
        // lambda below therefore prints exactly the text without the prefix.
        tag.append(builder);
        LogToFile.instance().push(PROJECTNAME, tag.toString());
        // Console printing runs later on another thread, so console lines can appear after file
        // lines or out of call order. The file push above stays synchronous.
        ThreadManager.execute(() -> {
            switch (level) {
                case INFO:
                    print(Log.INFO, PROJECTNAME, builder.toString());
                    break;
                case ERROR:
                    print(Log.ERROR, PROJECTNAME, builder.toString());
                    break;
                case WARN:
                    print(Log.WARN, PROJECTNAME, builder.toString());
                    break;
                case DEBUG:
                    print(Log.DEBUG, PROJECTNAME, builder.toString());
                    break;
                case VERBOSE:
                    print(Log.VERBOSE, PROJECTNAME, builder.toString());
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * i, e, w, d and v differ only in the level they pass to record.
     */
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
     * 在控制台打印数据，超过 4000 字节时分段打印
     *
     * @param priority 优先级
     * @param tag      标记
     * @param content  数据
     */
    private static void print(int priority, String tag, String content) {
        // This check counts characters, not bytes. Text shorter than 1000 characters is printed
        // whole without being encoded.
        if (content.length() < 1000) {
            Log.println(priority, tag, content);
            return;
        }
        byte[] oc = content.getBytes();
        // 每段最多 4000 字节
        int byteLimit = 4000;
        // Text of 1000 or more characters still prints in one call when its bytes fit in the
        // limit.
        if (byteLimit >= oc.length) {
            Log.println(priority, tag, content);
            return;
        }
        String str;
        int num = 1;
        // Worked example with 9000 ASCII bytes: each cutStr call returns 3999 characters, because
        // it drops its last one. The remaining bytes go from 9000 to 5001, then to 1002. The final
        // call below prints part 3 with those 1002 bytes.
        while (byteLimit < oc.length) {
            str = cutStr(oc, byteLimit);
            Log.println(priority, tag,
                    String.format(
                            "分段打印(%s):%s",
                            num, str
                    )
            );
            // The chunk is re-encoded to find out how many bytes it actually used. Bytes that
            // cutStr dropped stay at the front of the next chunk, so no text is lost.
            oc = Arrays.copyOfRange(oc, str.getBytes().length, oc.length);
            num++;
        }
        Log.println(priority, tag, String.format("分段打印(%s):%s", num, new String(oc)));
    }

    /**
     * 截取byte字节指定长度时的中文将其截断时，返回值会丢失一个字节<br>
     * 乱码问题使用两个中文字节转换后通常会产生乱码
     *
     * @param bytes    使用 utf-8 编码的字节数组
     * @param interval 截取到的索引长度
     * @return 指定索引下的 utf-8 编码的字符串
     */
    private static String cutStr(byte[] bytes, int interval) {
        // A null array or a non-positive length returns null.
        if (null == bytes || 1 > interval) {
            return null;
        }
        // When the length covers the whole array, the full text is decoded and nothing is dropped.
        if (interval >= bytes.length) {
            return new String(bytes);
        }
        String str = new String(Arrays.copyOf(bytes, interval));
        // The last decoded character (both chars of a surrogate pair) is dropped because a
        // multi-byte character split at the cut decodes to a replacement character. A whole
        // character there is dropped from this chunk too, but it starts the next one.
        int end = str.length() - 1;
        if (end > 0 && Character.isLowSurrogate(str.charAt(end))) {
            end--;
        }
        return str.substring(0, end);
    }

    public static void trace() {
        // The array also contains the frames of getStackTrace and of trace itself, above the
        // caller's frames.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder builder = new StringBuilder();
        builder.append("\n\u250c\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508");
        for (StackTraceElement traceElement : stack) {
            builder.append("\n| ").append(traceElement.toString());
        }
        builder.append("\n\u2514\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508");
        builder.append("\n");
        // Passes "IM" as the first argument, so the line reads " IM" followed by the framed stack,
        // at INFO level.
        i("IM", builder.toString());
    }

    // 空实现，不输出日志
    public static void debug(Object... obj) {}
}
