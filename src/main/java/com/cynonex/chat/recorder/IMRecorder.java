package com.cynonex.chat.recorder;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.cynonex.chat.util.L;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base class holding the state and callbacks the two recorders share. This covers the recording
 * flag, the working files, a timestamp format for file names, and a one-shot success report gated
 * by isUpdate.
 */
public class IMRecorder {
    protected OnResultListener onResultListener;
    public static final String TAG = "IMRecorder";
    protected volatile boolean isRecording;
    protected File mFileDir;
    protected File mAudioFile;
    protected File mPCMFile;
    protected File mMP3File;

    public long duration(File file) {

        try {

            // A missing file yields 0 without opening a retriever; retriever or parse errors also
            // end in 0.
            if (!file.exists()) return 0;

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
                String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                L.d(TAG, "duration: %s", duration);
                // The metadata duration is milliseconds given as text; an empty value becomes 0.
                return Long.parseLong(TextUtils.isEmpty(duration) ? "0" : duration);
            } finally {
                mediaMetadataRetriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * The pattern includes milliseconds, so two files made in the same second still get different
     * names.
     */
    protected SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
    public static final long MAX_DURATION = 1000 * 60 * 5;

    /**
     * Success can be reported only while this is true; successRecord clears it after one report.
     */
    protected volatile boolean isUpdate = true;

    protected void failedRecord(Exception e) {
        if (onResultListener != null) {
            onResultListener.onRecordFailed(e);
        }
    }

    protected void successRecord(File audioFile) {
        if (onResultListener != null) {
            if (isUpdate) {
                onResultListener.onRecord(RecordResult.SUCCESS, audioFile);
                isUpdate = false;
            }
        }
    }

    public void addResultListener(OnResultListener listener) {
        this.onResultListener = listener;
    }

    public void removeResultListener(OnResultListener listener) {
        // Clears whatever listener is set, regardless of the argument.
        this.onResultListener = null;
    }

    public File moveFile(Context context, String filename) {
        // Also repoints mFileDir to GSdownload, replacing the directory that startRecord set.
        mFileDir = new File(context.getExternalCacheDir(), "GSdownload");
        if (!mFileDir.exists()) {
            boolean success = mFileDir.mkdirs();
            L.d(TAG, "mkdirs: %s, parent file:%s ", success, mFileDir.getAbsolutePath());
        }
        File file = new File(mFileDir, filename);
        return file;
    }

    public boolean isRecording() {
        return isRecording;
    }

}
