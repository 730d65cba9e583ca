/*
 * Logs a one-off snapshot of process and device memory from a background task. statisticsMemory
 * collects thread counts, Java heap figures, system memory from ActivityManager and Binder
 * counters, then runs three shell commands through the private helpers and logs their output. Each
 * helper starts a process, reads its standard output line by line, waits for it to exit and
 * destroys it. A failing command yields an empty or partial result instead of an exception, so
 * logging still goes ahead.
 */
package com.cynonex.wave.ucm.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;

import com.cynonex.wave.ucm.ui.chat.task.BackgroundTask;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MemoryMonitor {

    public static final String TAG = "MemoryMonitor";
    private static final String COMMAND_MEMORY = "cat /proc/meminfo";
    private static final String COMMAND_MEMORY_STATUS = "cat /proc/self/status";

    /**
     * Returns at once, because all collection and logging run inside the BackgroundTask, so the
     * shell commands never block the caller's thread. The first log line holds slash-separated
     * groups: system total/used/available, heap max/total/used/free, the two thread counts, five
     * Binder counters, then the top result.
     */
    public static void statisticsMemory(Context context) {
        new BackgroundTask.Builder<Void, Void>()
                .with(context)
                .taskRunnable(o -> {
                    // count is the number of live threads that have stack traces, while
                    // activeCount only estimates the threads in the current thread group, so the
                    // two can differ.
                    int count = Thread.getAllStackTraces().size();
                    int threads = Thread.activeCount();
                    // Get the maximum heap size of the app
                    long maxMemory = Runtime.getRuntime().maxMemory();
                    // Get the currently acquired heap size
                    long totalMemory = Runtime.getRuntime().totalMemory();
                    // Get the remaining heap size
                    long freeMemory = Runtime.getRuntime().freeMemory();
                    // Get the used heap size
                    long usedMemory = totalMemory - freeMemory;
                    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                    ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                    am.getMemoryInfo(info);
                    // Used system memory is logged as total minus available, so 4000 and 1500 log
                    // as 4000/2500/1500.
                    long sysTotalMemory = info.totalMem;
                    long sysAvailableMemory = info.availMem;
                    // Binder statistics
                    int countBinderLO = Debug.getBinderLocalObjectCount();
                    int countBinderPO = Debug.getBinderProxyObjectCount();
                    int countBinderDO = Debug.getBinderDeathObjectCount();
                    int countBinderSendTrans = Debug.getBinderSentTransactions();
                    int countBinderRevTrans = Debug.getBinderReceivedTransactions();
                    String virtualMemory = virtualMemory();
                    String virtualMemoryStatus = virtualMemoryStatus();
                    String virtualMeminfo = virtualMeminfo();
                    L.d(TAG, sysTotalMemory + "/" + (sysTotalMemory - sysAvailableMemory) + "/" + sysAvailableMemory + " "
                            + maxMemory + "/" + totalMemory + "/" + usedMemory + "/" + freeMemory + " "
                            + count + "/" + threads + " " + countBinderLO + "/" + countBinderPO + "/" + countBinderDO + "/" + countBinderSendTrans + "/" + countBinderRevTrans + " "
                            + virtualMemory);
                    L.d(TAG, virtualMemoryStatus);
                    L.d(TAG, virtualMeminfo);

                    return null;
                }).build().execute();
    }

    /**
     * Runs top once and keeps the space-separated fields of the last output line that contains the
     * fixed marker string, joined by slashes. The first field and the empty fields left by
     * repeated spaces are dropped, so the line x 12 S 40M yields 12/S/40M. An empty string is
     * returned when no line matches or the command fails.
     */
    private static String virtualMemory() {
        String memoryInfo = "";
        try {
            Process process = Runtime.getRuntime().exec("top -n 1");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Parsing process memory footprint parameters
                if (line.contains("com.grand")) {
                    String[] memoryParams = line.split(" ");
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < memoryParams.length; i++) {
                        if (TextUtils.isEmpty(memoryParams[i].trim()) || i <= 0) {
                            continue;
                        }
                        stringBuilder.append(memoryParams[i].trim());
                        if (i < memoryParams.length - 1) {
                            stringBuilder.append("/");
                        }
                    }
                    memoryInfo = stringBuilder.toString();
                }
            }
            // stop
            bufferedReader.close();
            // Output is read to its end before waitFor, so the child cannot stall on a full output
            // pipe while this thread waits for it.
            process.waitFor();
            process.destroy();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            L.e(TAG, "doInBackground: %s", e);
        }
        return memoryInfo;
    }

    /**
     * Splits each line of the status command's output at colons into a trimmed key and value and
     * returns them as a JSON object string. Only the first two parts are kept, so a value that
     * holds another colon is cut there. Lines with no colon are skipped, and a later duplicate key
     * replaces the earlier one.
     */
    private static String virtualMemoryStatus() {
        Map<String, String> map = new HashMap<>();
        try {
            Process process = Runtime.getRuntime().exec(COMMAND_MEMORY_STATUS);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String[] memoryParams = line.split(":");
                if (memoryParams.length >= 2) {
                    map.put(memoryParams[0].trim(), memoryParams[1].trim());
                }
            }
            // stop
            bufferedReader.close();
            process.waitFor();
            process.destroy();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            L.e(TAG, "virtualMemoryStatus: " + e);
        }
        // An empty map, as after a failed command, gives {}.
        return new JSONObject(map).toString();
    }

    /**
     * Applies the same key/value parsing to /proc/meminfo, so MemTotal:  3800000 kB becomes the
     * key MemTotal with the value 3800000 kB. An InterruptedException is only printed, not written
     * to the log.
     */
    private static String virtualMeminfo() {
        Map<String, String> map = new HashMap<>();
        try {
            Process process = Runtime.getRuntime().exec(COMMAND_MEMORY);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String[] memoryParams = line.split(":");
                if (memoryParams.length >= 2) {
                    map.put(memoryParams[0].trim(), memoryParams[1].trim());
                }
            }
            // stop
            bufferedReader.close();
            process.waitFor();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
            L.d("MemoryMonitor", "dumpsysMeminfo: " + e);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return new JSONObject(map).toString();
    }


}
