/*
 * Holds the state and listener handling shared by recorder subclasses: the time-stamp format for
 * file names, the working directory and files, the isRecording and isUpdate flags, and the
 * OnResultListener list. Subclasses call successRecord or failedRecord to pass a result to every
 * listener in the order it was added. They call moveFile to get a destination path in the external
 * cache's GSdownload folder. duration reads a finished file's length in milliseconds from its
 * metadata.
 */
package com.cynonex.wave.ucm.ui.chat.recorder;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IMRecorder {

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    public static final long MAX_DURATION = 5 * 60 * 1000;

    public static final String TAG = "IMRecorder";

    protected SimpleDateFormat format;

    protected File mFileDir;
    protected File mAudioFile;
    protected File mPCMFile;
    protected File mMP3File;

    protected List<OnResultListener> mResultListeners;

    /**
     * volatile so that isRecording() sees, from any thread, the values the subclass writes inside
     * its synchronized methods.
     */
    protected volatile boolean isRecording,
            isUpdate;


    public IMRecorder() {
        format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
        mResultListeners = new ArrayList<>();
        isUpdate = true;
    }

    /**
     * Returns 0 for a missing file, for metadata with no duration, or when reading throws;
     * exceptions are only printed.
     */
    public long duration(File file) {
        long duration = 0;
        MediaMetadataRetriever mmr = null;
        try {
            if (!file.exists()) {
                return 0;
            }
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(file.getAbsolutePath());
            String duration_s = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            L.d(TAG, "duration: %s", duration_s);

            duration = IMUtil.safeLong(TextUtils.isEmpty(duration_s) ? "0" : duration_s);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != mmr) {
                try {
                    // Frees the retriever with close() on API 33 and above and with release()
                    // below that; errors while freeing are swallowed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        mmr.close();
                    } else {
                        mmr.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }

    protected void failedRecord(Exception e) {
        for (OnResultListener listener :
                mResultListeners) {
            listener.onRecordFailed(e);
        }

    }

    protected void successRecord(File file) {
        for (OnResultListener listener :
                mResultListeners) {
            // When isUpdate is false, no listener is told about the finished file.
            if (isUpdate) {
                listener.onRecord(RecordResult.SUCCESS, file);
            }
        }
    }

    public void addResultListener(OnResultListener listener) {
        // contains compares with equals, so a listener already in the list is not added again and
        // will not get each result twice.
        if (!mResultListeners.contains(listener)) {
            mResultListeners.add(listener);
        } else {
            L.w(TAG, "addResultListener: the listener is registered");
        }

    }

    public void removeResultListener(OnResultListener listener) {
        mResultListeners.remove(listener);
    }

    /**
     * Creates the folder if needed but moves nothing, and it replaces mFileDir, so later reads see
     * GSdownload rather than temp.
     */
    public File moveFile(Context context, String fileName) {
        mFileDir = new File(context.getExternalCacheDir(), "GSdownload");

        if (!mFileDir.exists()) {
            L.d(TAG, "mkdirs: %s, parent file:%s ", mFileDir.mkdirs(), mFileDir.getAbsolutePath());
        }
        return new File(mFileDir, fileName);
    }

    public boolean isRecording() {
        return isRecording;
    }

}
