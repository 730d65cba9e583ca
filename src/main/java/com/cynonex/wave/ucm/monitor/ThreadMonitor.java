/*
 * Gathers process diagnostics on Android and logs them or writes them to files: thread snapshots,
 * Binder counts, and system, native-heap, VM and ART memory figures. monitorThread compares the
 * live thread set with a static snapshot from its previous call and logs stack traces of threads
 * it has not seen before. memory assembles the sectioned report from the private helper builders,
 * and every byte figure passes through format, which scales it by powers of 1024. monitorMemory
 * and monitorVirtualMemory write to files in a "memory" folder under the cache dir from work
 * handed to ThreadManager.execute. startMonitor schedules memoryInfo to log compact
 * slash-separated summaries every 30 seconds.
 */
package com.cynonex.wave.ucm.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;
import com.garnelio.common.ThreadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 线程监控
 */
public class ThreadMonitor {
    public static final String TAG = "ThreadMonitor";
    /**
     * Holds the threads seen by the previous monitorThread call; every call after the first
     * replaces its contents, so each call compares against the one just before it.
     */
    private static final ArrayList<Thread> mThreadCache = new ArrayList<>();
    /**
     * Set once by getActivityManager from the application context and reused afterwards, whatever
     * context later callers pass.
     */
    private static ActivityManager mActivityManager;

    /**
     * Reports only threads whose count-increase is visible between two calls, so this must be
     * called repeatedly, for example on a timer, to be useful.
     */
    public static void monitorThread() {
        ArrayList<Thread> threads = new ArrayList<>(Thread.getAllStackTraces().keySet());
        L.d(TAG, "monitorThread threads size %d, thread cache size %d", threads.size(), mThreadCache.size());
        // With no earlier snapshot there is nothing to compare, so the first call only records the
        // current threads and logs no report.
        if (mThreadCache.isEmpty()) {
            mThreadCache.addAll(threads);
            return;
        }
        // Only a net growth in count triggers a report: going from 40 to 42 threads lists the
        // threads absent from the cache, but if two threads ended and two new ones started, the
        // sizes match and nothing is reported.
        if (threads.size() > mThreadCache.size()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("\n").append("------------------------- Add New Thread -------------------------");
            for (Thread nextThread: threads) {
                // Thread does not override equals, so contains matches the same Thread object; a
                // thread object from the last snapshot never counts as new.
                if (!mThreadCache.contains(nextThread)) {
                    ThreadGroup threadGroup = nextThread.getThreadGroup();
                    if (threadGroup != null) {
                        stringBuilder.append("\n|").append("threadGroup:").append(threadGroup.getName());
                    }
                    // A thread that has finished since the snapshot was taken yields an empty
                    // trace here, which threadTrace turns into an empty string.
                    List<StackTraceElement> stackTrace = Arrays.asList(nextThread.getStackTrace());
                    stringBuilder.append("\n|").append("threadName: ").append(nextThread.getName());
                    stringBuilder.append("\n|").append("threadID: ").append(nextThread.getId());
                    stringBuilder.append("\n|").append("threadTrace:").append(threadTrace(stackTrace));
                    stringBuilder.append("\n").append("------------------------------");
                }
            }
            stringBuilder.append("\n")
                    .append("----------------------------- End --------------------------------");
            L.d(TAG, "monitorThread: %s", stringBuilder.toString());
        }
        // The cache is replaced whether or not a report was written, so a thread is reported as
        // new at most once.
        mThreadCache.clear();
        mThreadCache.addAll(threads);
    }

    /**
     * Appends a timestamped full report to one file per local day, named like 20240131_memory.txt,
     * while the caller's thread also logs a report; memory is computed separately for each, so the
     * file and the log can show different values.
     */
    public static void monitorMemory(Context context) {
        ThreadManager.execute(() -> {
            OutputStreamWriter writer;
            try {
                File file = checkFileDir(context);
                TimeZone timeZone = TimeZone.getDefault();
                String dataString = TimeUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd",
                        timeZone.getID()) + "_memory.txt";
                File fileName = new File(file, dataString);
                // A file from earlier the same day is opened in append mode so reports accumulate;
                // otherwise a new file is created.
                if (fileName.exists()) {
                    writer = new OutputStreamWriter(Files.newOutputStream(fileName.toPath(), StandardOpenOption.APPEND));
                } else {
                    writer = new OutputStreamWriter(Files.newOutputStream(fileName.toPath()));
                }
                try {
                    writer.write("\n\n");
                    writer.write(TimeUtil.formatDate(System.currentTimeMillis(),
                            "yyyy-MM-dd HH:mm:ss.SSS", timeZone.getID()));
                    writer.write("      ");
                    writer.write(memory(context).toString());
                    writer.flush();
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                // The failure is rethrown unchecked on the worker thread running the task, not
                // returned to the caller of monitorMemory.
                throw new RuntimeException(e);
            }
        });
        L.d(TAG, "monitorThread %s", memory(context));
    }

    /**
     * Sections appear in a fixed order: threads, Binder, system, native heap, runtime PSS and VM,
     * then ART; each helper returns lines that begin with a newline and a bar, so they line up
     * under the dashed headers.
     */
    public static StringBuilder memory(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("\n").append("--------------- Thread ----------------");
        builder.append(threadCount());
        builder.append("\n").append("--------------- Binder ----------------");
        builder.append(binderCount());
        builder.append("\n").append("--------------- System Memory ----------------");
        builder.append(usageSystemMemory(context));
        builder.append("\n").append("--------------- Native Memory ----------------");
        builder.append(usageNativeMemory());
        builder.append("\n").append("-------------- Runtime Memory  ----------");
        builder.append(usageRuntimeMemory());
        builder.append("\n").append("--------------- Art Memory ---------------");
        builder.append(artRuntimeMemory());
        builder.append("\n").append("--------------- End ----------------");
        return builder;
    }

    /**
     * getAllStackTraces returns only live threads, so the count excludes threads not yet started
     * or already ended.
     */
    private static StringBuilder threadCount() {
        StringBuilder builder = new StringBuilder();
        Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
        ArrayList<Thread> threads = new ArrayList<>(stackTraces.keySet());
        builder.append("\n|thread size: ").append(threads.size());
        return builder;
    }

    /**
     * The Debug native-heap getters return bytes, so the values go to format unscaled.
     */
    public static StringBuilder usageNativeMemory() {
        long nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();
        long nativeHeapFreeSize = Debug.getNativeHeapFreeSize();
        long nativeHeapSize = Debug.getNativeHeapSize();

        StringBuilder builder = new StringBuilder();
        builder.append("\n|").append("NativeHeapSize: ")
                .append(format(nativeHeapSize));
        builder.append("\n|").append("NativeHeapFreeSize: ")
                .append(format(nativeHeapFreeSize));
        builder.append("\n|").append("NativeHeapAllocatedSize: ")
                .append(format(nativeHeapAllocatedSize));
        return builder;
    }

    public static StringBuilder usageRuntimeMemory() {
        // Debug.MemoryInfo reports PSS in kilobytes, so each value below is multiplied by 1024L, a
        // long, to hand bytes to format without int overflow.
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        StringBuilder builder = new StringBuilder();
        // dalvikPss->nativePss->otherPss
        builder.append("\n|").append("dalvikPss: ").append(format(memoryInfo.dalvikPss * 1024L));
        builder.append("\n|").append("nativePss: ").append(format(memoryInfo.nativePss * 1024L));
        builder.append("\n|").append("otherPss: ").append(format(memoryInfo.otherPss * 1024L));

        long maxMemory = Runtime.getRuntime().maxMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        builder.append("\n|").append("VM maxMemory: ").append(format(maxMemory));
        builder.append("\n|").append("VM freeMemory: ").append(format(freeMemory));
        builder.append("\n|").append("VM totalMemory: ").append(format(totalMemory));
        // Used memory is the current heap minus its free part: a 64 MB heap with 16 MB free prints
        // 48 MB; maxMemory is the ceiling the heap may grow to, not what is in use.
        builder.append("\n|").append("VM usageMemory: ").append(format(totalMemory - freeMemory));
        return builder;
    }

    /**
     * Usage is derived as totalMem minus availMem; threshold is the availMem level at which the
     * system considers memory low, and lowMemory reports whether that point has been reached.
     */
    public static StringBuilder usageSystemMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = getActivityManager(context);
        activityManager.getMemoryInfo(memoryInfo);
        StringBuilder builder = new StringBuilder();
        builder.append("\n|").append("System total memory: ").append(format(memoryInfo.totalMem));
        builder.append("\n|").append("System avail memory: ").append(format(memoryInfo.availMem));
        builder.append("\n|").append("System usage memory: ").append(format(memoryInfo.totalMem - memoryInfo.availMem));
        builder.append("\n|").append("System threshold: ").append(format(memoryInfo.threshold));
        builder.append("\n|").append("System lower memory: ").append(memoryInfo.lowMemory);
        return builder;
    }

    /**
     * The runtime stats map holds ready-formatted string values; the memory stats values are taken
     * as kilobytes, hence the KB suffix added to each.
     */
    public static StringBuilder artRuntimeMemory() {
        StringBuilder builder = new StringBuilder();
        Map<String, String> runtimeStats = Debug.getRuntimeStats();
        ArrayList<String> keys = new ArrayList<>(runtimeStats.keySet());
        // Lines follow the map's own key order, which is not guaranteed to be sorted.
        for (String nextKey: keys) {
            builder.append("\n|Runtime Art ").append(nextKey).append(": ").append(runtimeStats.get(nextKey));
        }
        builder.append("\n").append("-----------------------------------");
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        Map<String, String> memoryStats = memoryInfo.getMemoryStats();
        ArrayList<String> memoryKeys = new ArrayList<>(memoryStats.keySet());
        for (String nextKey: memoryKeys) {
            builder.append("\n|Runtime Memory ").append(nextKey).append(": ").append(memoryStats.get(nextKey)).append(" KB");
        }
        return builder;
    }

    /**
     * The application context is used so the cached service is not tied to an Activity that may be
     * destroyed.
     */
    private static ActivityManager getActivityManager(Context context) {
        if (mActivityManager == null) {
            mActivityManager = context.getApplicationContext()
                    .getSystemService(ActivityManager.class);
        }
        return mActivityManager;
    }

    private static StringBuilder binderCount() {
        int binderDeathObjectCount = Debug.getBinderDeathObjectCount();
        int binderLocalObjectCount = Debug.getBinderLocalObjectCount();
        int binderProxyObjectCount = Debug.getBinderProxyObjectCount();
        int binderReceivedTransactions = Debug.getBinderReceivedTransactions();
        int binderSentTransactions = Debug.getBinderSentTransactions();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n|").append("Binder death object: ").append(binderDeathObjectCount);
        stringBuilder.append("\n|").append("Binder local object: ").append(binderLocalObjectCount);
        stringBuilder.append("\n|").append("Binder proxy object: ").append(binderProxyObjectCount);
        stringBuilder.append("\n|").append("Binder received object: ").append(binderReceivedTransactions);
        stringBuilder.append("\n|").append("Binder sent object: ").append(binderSentTransactions);
        return stringBuilder;
    }

    /**
     * One indented line per frame in call-stack order, innermost first; an empty list produces an
     * empty string.
     */
    private static StringBuilder threadTrace(List<StackTraceElement> threadTrace) {
        StringBuilder stringBuilder = new StringBuilder();
        for (StackTraceElement element : threadTrace) {
            stringBuilder.append("\n|").append("    ").append(element.toString());
        }
        return stringBuilder;
    }

    /**
     * Picks the largest power of 1024 not above the value and prints up to two decimals with
     * thousands grouping: 1536 gives 1.5 KB, 5242880 gives 5 MB and 1023 gives 1,023 B.
     */
    private static String format(long size) {
        String hrSize = null;

        try {
            double b = size;

            DecimalFormat dec = new DecimalFormat("#,###.##");
            String[] suffix = new String[]{"B", "KB", "MB", "GB", "TB"};
            // For 0 the log is negative infinity, the cast gives Integer.MIN_VALUE and the array
            // lookup throws; a negative size gives NaN, casts to 0 and prints in bytes; 1024 to
            // the fifth or more overflows the suffix array.
            int index = (int) (Math.log10(b) / Math.log10(1024));
            double picSize = b / Math.pow(1024, index);
            hrSize = dec.format(picSize) + " " + suffix[index];
        } catch (Exception e) {
            e.printStackTrace();
            hrSize = size + "";
        }
        return hrSize;
    }

    /**
     * Starts top for this process and copies each output line, prefixed with the time it was read,
     * into a new file named by the current second; a call in the same second as another reuses the
     * name and truncates that file.
     */
    public static void monitorVirtualMemory(Context context) {
        ThreadManager.execute(() -> {
            try {
                File file = checkFileDir(context);
                TimeZone timeZone = TimeZone.getDefault();
                String dateString = TimeUtil.formatDate(System.currentTimeMillis(),"yyyyMMddHHmmss", timeZone.getID());
                File fileName = new File(file, dateString + ".txt");
                OutputStreamWriter writer = new OutputStreamWriter(Files.newOutputStream(fileName.toPath()));
                Process process = null;
                BufferedReader reader = null;
                try {
                    int myPid = android.os.Process.myPid();
                    // -H lists individual threads, -d 30 refreshes every 30 seconds and -p limits
                    // output to this process id; without an iteration count top keeps running, so
                    // the read loop holds the worker thread until top exits or the stream fails.
                    String command = "top -H -d 30 -p " + myPid;
                    L.d(TAG, "monitorVirtualMemory: %s", command);
                    process = Runtime.getRuntime().exec(command);
                    InputStream inputStream = process.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    String readLine = null;
                    // readLine blocks between refreshes; flushing after every line keeps the file
                    // current even if the app is killed mid-run.
                    while ((readLine = reader.readLine()) != null) {
                        L.d(TAG, "length: %d, %s", readLine.length(), readLine);
                        writer.write(TimeUtil.formatDate(System.currentTimeMillis(),
                                "yyyy-MM-dd HH:mm:ss.SSS", timeZone.getID()));
                        writer.write("      ");
                        writer.write(readLine);
                        writer.write("\n");
                        writer.flush();
                    }
                } finally {
                    // Cleanup runs on success and on failure: the reader is closed, the top
                    // process destroyed, then the file writer closed, and null checks cover an
                    // exec that failed before they were assigned.
                    if (reader != null) {
                        reader.close();
                    }
                    if (process != null) {
                        process.destroy();
                    }
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        });
    }
    /**
     * Returns a "memory" folder under the cache dir; the result of mkdirs is only logged, so a
     * failed creation shows up later as an IOException when a file inside is opened.
     */
    private static File checkFileDir(Context context) {
        // The external cache dir can be null when shared storage is not available; the internal
        // cache dir is used then.
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir == null) {
            externalCacheDir = context.getCacheDir();
        }
        L.d(TAG, "checkFileDir: %s", externalCacheDir.getAbsolutePath());
        File file = new File(externalCacheDir, "memory");
        if (!file.exists()) {
            L.d(TAG, "checkFileDir: %b", file.mkdirs());
        }
        return file;
    }

    /**
     * Builds six slash-separated summary lines and logs them; the ActivityManager is fetched fresh
     * here rather than through the cached getActivityManager.
     */
    public static void memoryInfo(Context context) {
        // Android系统可分配的总内存/剩余可用内存/已使用内存/临界值/是否处于低内存运行
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        String systemMemoryInfo = format(memoryInfo.totalMem) + "/"
                + format(memoryInfo.availMem) + "/"
                + format(memoryInfo.totalMem - memoryInfo.availMem) + "/"
                + format(memoryInfo.threshold) + "/"
                + memoryInfo.lowMemory;

        // VM最大可用内存/当前已用内存/VM已使用内存/VM未使用内存
        long maxMemory = Runtime.getRuntime().maxMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        // Order is max/total/used/free, for example 256 MB/64 MB/48 MB/16 MB, which differs from
        // the order stated in the comment above.
        String vmMemory = format(maxMemory) + "/" +  format(totalMemory) + "/"
                + format(totalMemory - freeMemory) + "/" + format(freeMemory);

        // dalvik->Dalvik内存使用情况 Class Object Code Large Bitmap Other
        // native->Native内存使用情况
        // other->Dalvik和Native之外的其他内存，如图层缓冲表面等
        Debug.MemoryInfo debugMemoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(debugMemoryInfo);
        String runtimeMemory = format(debugMemoryInfo.dalvikPss * 1024L) + "/"
                + format(debugMemoryInfo.nativePss * 1024L) + "/"
                + format(debugMemoryInfo.otherPss * 1024L);

        // PSS：分配的内存 已使用内存 空闲内存 进程占的总内存
        long allocatedSize = Debug.getNativeHeapAllocatedSize();
        long freeSize = Debug.getNativeHeapFreeSize();
        long heapSize = Debug.getNativeHeapSize();
        long pss = Debug.getPss();
        // Order is heap/allocated/free/pss; getPss is reported in kilobytes, so it is scaled to
        // bytes before formatting.
        String memory = format(heapSize) + "/" + format(allocatedSize) + "/"
                + format(freeSize) + "/" + format(pss * 1024L);

        //本地/代理/死亡监听数
        String binderInfo = Debug.getBinderLocalObjectCount() + "/"
                + Debug.getBinderProxyObjectCount() + "/"
                + Debug.getBinderDeathObjectCount();

        // 线程数
        ArrayList<Thread> threads = new ArrayList<>(Thread.getAllStackTraces().keySet());
        ArrayList<Thread> newThreads = new ArrayList<>();
        ArrayList<Thread> runnables = new ArrayList<>();
        ArrayList<Thread> blocks = new ArrayList<>();
        ArrayList<Thread> waitThreads = new ArrayList<>();
        ArrayList<Thread> timeWaitThreads = new ArrayList<>();
        ArrayList<Thread> terminatedThreads = new ArrayList<>();
        // Each thread goes into exactly one list because the branches cover every Thread.State;
        // since only live threads are listed, the NEW and TERMINATED counts normally stay 0 unless
        // a thread ends between the snapshot and getState.
        for (Thread nextThread : threads) {
            Thread.State state = nextThread.getState();
            if (Thread.State.NEW == state) {
                // NEW
                newThreads.add(nextThread);
            } else if (Thread.State.RUNNABLE == state) {
                // RUNNABLE
                runnables.add(nextThread);
            } else if (Thread.State.BLOCKED == state) {
                // BLOCKED 线程被阻塞，为申请内置monitor ， 用于操作下一条语句的内置锁
                blocks.add(nextThread);
            } else if (Thread.State.WAITING == state) {
                // WAITING
                waitThreads.add(nextThread);
            } else if (Thread.State.TIMED_WAITING == state) {
                // TIMED_WAITING
                timeWaitThreads.add(nextThread);
            } else if (Thread.State.TERMINATED == state) {
                // TERMINATED
                terminatedThreads.add(nextThread);
            }
        }

        // Order is total/new/runnable/blocked/waiting/timed waiting/terminated, for example
        // 45/0/12/0/20/13/0, where the state counts add up to the total.
        String threadInfo = threads.size() + "/" + newThreads.size() + "/" +
                runnables.size() + "/" + blocks.size() + "/" + waitThreads.size() + "/" +
                timeWaitThreads.size() + "/" + terminatedThreads.size();
        // The log order puts the native heap line before the PSS line, the reverse of the order in
        // which they were built.
        L.d(TAG, systemMemoryInfo);
        L.d(TAG, vmMemory);
        L.d(TAG, memory);
        L.d(TAG, runtimeMemory);
        L.d(TAG, binderInfo);
        L.d(TAG, threadInfo);
    }

    /**
     * Each call creates its own scheduler thread, so calling twice doubles the logging; the first
     * run waits 30 seconds, later runs start every 30 seconds, and under fixed-rate scheduling an
     * exception thrown by a run stops all later runs.
     */
    public static void startMonitor(Context context) {
        Executors.newSingleThreadScheduledExecutor()
                .scheduleAtFixedRate(() -> memoryInfo(context), 30, 30, TimeUnit.SECONDS);
    }
}
