/*
 * Records microphone audio to an MPEG-4 file with MediaRecorder. It writes first into a
 * timestamped .m4a in the external cache "temp" directory and, on stop, renames that file into
 * "GSdownload" before reporting it. startRecord and stopRecord are synchronized on the singleton
 * and share the recorder, the isRecording flag and mAudioFile. Without a prior startRecord,
 * mAudioFile is null and stopRecord ends in the failure callback.
 */
package com.cynonex.chat.recorder;

import android.content.Context;
import android.media.MediaRecorder;

import com.cynonex.chat.util.L;

import java.io.File;
import java.util.Date;

/**
 * Media recorder
 */
public class IMMediaRecorder extends IMRecorder {
    public static final String TAG = "IMMediaRecorder";

    MediaRecorder mMediaRecorder;
    // Sampling rate.
    private static final int mAudioSimplingRate = 44100;
    // Output format
    private static final int mOutputFormat = MediaRecorder.OutputFormat.MPEG_4;
    // Audio coding rate.
    private static final int mAudioEncodingRate = 96000;
    // Audio channel be defined.
    private static final int  mAudioChannel = 1;
    private static final int mAudioEncoder = 3;
    // Audio source.
    private static final int mAudioSource = MediaRecorder.AudioSource.MIC;
    private IMMediaRecorder() {

    }

    public static IMMediaRecorder newInstance() {
        return Holder.instance;
    }

    static class Holder {
        static final IMMediaRecorder instance = new IMMediaRecorder();
    }

    public synchronized void startRecord(Context context) {
        if (isRecording) {
            L.w(TAG, "recoding video");
            return;
        }
        try {
            checkFile(context);
            long init = System.currentTimeMillis();
            mMediaRecorder = new MediaRecorder();
            // MediaRecorder needs the source before the output format, and the format before the
            // output file and encoder; prepare and then start come last.
            mMediaRecorder.setAudioSource(mAudioSource);
            mMediaRecorder.setOutputFormat(mOutputFormat);
            mMediaRecorder.setOutputFile(mAudioFile.getAbsolutePath());
            mMediaRecorder.setAudioSamplingRate(mAudioSimplingRate);
            mMediaRecorder.setAudioEncodingBitRate(mAudioEncodingRate);
            mMediaRecorder.setAudioEncoder(mAudioEncoder);
            mMediaRecorder.setAudioChannels(mAudioChannel);
            // Caps a recording at MAX_DURATION, which is 300000 ms, or five minutes.
            mMediaRecorder.setMaxDuration(((int) MAX_DURATION));
            L.d(TAG, "init cast time: %d ms", System.currentTimeMillis() - init);
            long prepareCast = System.currentTimeMillis();
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isRecording = true;
            // Re-arms IMRecorder's one-shot success report for this recording.
            isUpdate = true;
            L.d(TAG, "prepare record cast time: %d ms", System.currentTimeMillis() - prepareCast);
        } catch (Exception e) {
            // Releases a half-configured recorder to free the microphone; isRecording stays false,
            // so a new start is allowed.
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            e.printStackTrace();
            failedRecord(e);
            L.e(TAG, "start record: %s", e.toString());
        }
    }

    private void checkFile(Context context) {
        mFileDir = new File(context.getExternalCacheDir(), "temp");
        if (!mFileDir.exists()) {
            boolean mkdirs = mFileDir.mkdirs();
            L.d(TAG, "mkdirs: %s, parent file: %s", mkdirs, mFileDir.getAbsolutePath());
        }

        // The millisecond timestamp in the name keeps successive recordings from overwriting each
        // other.
        mAudioFile = new File(mFileDir, (format.format(new Date(System.currentTimeMillis()))) + ".m4a");
        L.d(TAG, "audio file: %s", mAudioFile.getAbsolutePath());
    }


    public synchronized void stopRecord(Context context) {
        L.d(TAG, "isRecording: %b", isRecording);
        try {
            if (isRecording) {
                try {
                    // stop throws RuntimeException when no valid audio was captured, for example
                    // after a very short recording; finally still resets and releases.
                    mMediaRecorder.stop();
                } finally {
                    mMediaRecorder.reset();
                    mMediaRecorder.release();
                }
            }
            L.d(TAG, "record success");
            // Keeps the timestamped name but points into GSdownload. moveFile only builds the path
            // and creates the directory.
            File destFile = moveFile(context, mAudioFile.getName());
            // renameTo only works on the same filesystem; both directories are under the external
            // cache dir. On failure, the failure callback fires.
            boolean renameTo = mAudioFile.renameTo(destFile);
            if (renameTo) {
                mAudioFile = destFile;
                successRecord(mAudioFile);
            } else {
                failedRecord(new Exception("rename to " + destFile + " failed"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            failedRecord(e);
            L.e(TAG, "stop record: %s", e.toString());
        } finally {
            // Cleared after every stop attempt, whether it succeeded or failed, so the next
            // startRecord can run.
            isRecording = false;
        }

    }
}
