/*
 * Records microphone audio as AAC in an MPEG-4 container through one shared recorder object.
 * startRecord picks a time-stamped .m4a file in the external cache's temp folder, then configures
 * and starts a new MediaRecorder. It sets the isRecording and isUpdate flags it shares with the
 * base class. stopRecord stops and frees the recorder, moves the file into the GSdownload folder
 * that moveFile returns, and reports the outcome to the base class's listeners. Both methods are
 * synchronized on the single instance, so a start and a stop never interleave, and only a
 * successful startRecord lets stopRecord deliver a file.
 */
package com.cynonex.wave.ucm.ui.chat.recorder;

import android.content.Context;
import android.media.MediaRecorder;

import com.cynonex.wave.ucm.ui.chat.util.L;

import java.io.File;
import java.util.Date;

public class IMMediaRecorder extends IMRecorder {
    public static final String TAG = "IMMediaRecorder";

    MediaRecorder mMediaRecorder;

    private static final int mAudioSimplingRate = 44100;
    private static final int mAudioEncodingRate = 96000;
    private static final int mAudioChannel = 1;

    private static final int mAudioSource = MediaRecorder.AudioSource.MIC;
    private static final int mOutputFormat = MediaRecorder.OutputFormat.MPEG_4;
    private static final int mAudioEncoder = MediaRecorder.AudioEncoder.AAC;

    /**
     * Private, so the only instance is the one Holder creates; newInstance returns that same
     * object on every call.
     */
    private IMMediaRecorder() {
    }

    public static IMMediaRecorder newInstance() {
        return IMMediaRecorder.Holder.instance;
    }

    public synchronized void startRecord(Context context) {
        // A second start during a recording is ignored, leaving the current recorder and file
        // untouched.
        if (isRecording) {
            L.w(TAG, "recoding video");
            return;
        }
        try {
            checkFile(context);

            long initMediaRecordingCastTime = System.currentTimeMillis();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(mAudioSource);
            // Observe the sequence, first setOutputFormat ,
            // then setAudioEncoder, setAudioChannels
            mMediaRecorder.setOutputFormat(mOutputFormat);
            mMediaRecorder.setOutputFile(mAudioFile.getAbsolutePath());
            mMediaRecorder.setAudioSamplingRate(mAudioSimplingRate);
            mMediaRecorder.setAudioEncodingBitRate(mAudioEncodingRate);
            mMediaRecorder.setAudioEncoder(mAudioEncoder);
            mMediaRecorder.setAudioChannels(mAudioChannel);
            // MAX_DURATION is 5 * 60 * 1000 = 300000 ms, cast to int for the recorder.
            mMediaRecorder.setMaxDuration((int) MAX_DURATION); //5min

            L.d(TAG, "init cast time: %d ms", (System.currentTimeMillis() - initMediaRecordingCastTime));

            initMediaRecordingCastTime = System.currentTimeMillis();
            mMediaRecorder.prepare();
            // Ready to start
            mMediaRecorder.start();
            //Record...
            isRecording = true;
            isUpdate = true;

            L.d(TAG, "prepare record cast time: %d ms", (System.currentTimeMillis() - initMediaRecordingCastTime));

        } catch (Exception e) {
            // isRecording is still false here, so a later stopRecord only logs a warning instead
            // of touching this recorder.
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
            }
            e.printStackTrace();
            failedRecord(e);
            L.e(TAG, "start record: %s", e.toString());
        }
    }

    private void checkFile(Context context) {
        mFileDir = new File(context.getExternalCacheDir(), "temp");

        if (!mFileDir.exists()) {
            L.d(TAG, "mkdirs: %s, parent file: %s", mFileDir.mkdirs(), mFileDir.getAbsolutePath());
        }

        // The name is the current time down to the millisecond, so starts in different
        // milliseconds get separate files.
        mAudioFile = new File(mFileDir, format.format(new Date(System.currentTimeMillis())) + ".m4a");
        L.d(TAG, "audio file: %s", mAudioFile.getAbsolutePath());
    }

    public synchronized void stopRecord(Context context) {

        L.d(TAG, "isRecording: %b", isRecording);

        try {
            if (isRecording) {
                // reset and release run even if stop throws, as MediaRecorder does when stopped
                // with no valid audio; the exception then reaches the outer catch and is reported
                // as a failure.
                try {
                    mMediaRecorder.stop();
                } finally {
                    mMediaRecorder.reset();
                    mMediaRecorder.release();
                }
                L.d(TAG, "record success");
                // moveFile only builds the target path; renameTo does the move, and if it fails
                // the listeners get a failure instead of a file.
                File f = moveFile(context, mAudioFile.getName());
                if (mAudioFile.renameTo(f)) {
                    mAudioFile = f;
                    successRecord(mAudioFile);
                } else {
                    failedRecord(new Exception("rename audio file failed"));
                }
            } else {
                L.w(TAG, "stopRecord: stopped record");
            }
        } catch (Exception e) {
            e.printStackTrace();
            failedRecord(e);
            L.e(TAG, "stop record: %s", e.toString());
        } finally {
            // Cleared on every outcome, so the next startRecord is accepted.
            isRecording = false;
        }

    }

    static class Holder {
        static final IMMediaRecorder instance = new IMMediaRecorder();
    }


}
