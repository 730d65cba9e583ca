/*
 * Builds request tags from a kind prefix plus nanoseconds since boot, such as download_ followed
 * by the clock value, so tags made at different moments differ.
 */
package com.cynonex.im.sdk.filetask.util;

import android.os.SystemClock;

public class OkHttpTagUtils {

    public static String getDownloadTag() {
        return "download_" + SystemClock.elapsedRealtimeNanos();
    }

    public static String getUploadTag() {
        return "upload_" + SystemClock.elapsedRealtimeNanos();
    }

    public static String getForwardTag() {
        return "forward_" + SystemClock.elapsedRealtimeNanos();
    }

    public static String getRecordingFileTag() {
        return "recording_" + SystemClock.elapsedRealtimeNanos();
    }
}
