/*
 * Records the device screen, plus microphone audio, into an MP4 file in the app's external cache
 * directory. Callers drive it in order: init stores the activity, config and projection service;
 * checkUserPermission opens the system capture-consent screen; the returned Intent goes to
 * createMediaProject; setupMediaRecorder prepares the encoder; and createVirtualDisplay mirrors
 * the screen into the recorder's surface and starts recording. The projection, recorder and
 * display live in shared fields that each step reads from the previous one, and destroy stops and
 * releases them. The isInit flag gates every step except setupMediaRecorder and
 * createVirtualDisplay.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ScreenRecordUtil {

    public static final String TAG = "ScreenRecordUtil";
    public static final int REQUEST_SCREEN_PERMISSION_CODE = 10005;
    public static final int REQUEST_SCREEN_CODE = 10006;
    /**
     * In bits per second: 2 * 1024 * 1024 = 2,097,152, about 2 Mbit/s of H.264 video.
     */
    public static final int VIDEO_ENCODING_BITE_RATE = 2*1024*1024;
    public static final int VIDEO_FRAME_RATE = 30;

    private MediaProjectionManager mMediaProjectionManager;
    private MediaRecorder mMediaRecorder;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;

    private VirtualHandler mVirtualHandler;
    private VirtualConfig mVirtualConfig;
    private Activity mActivity;
    private File mVideoFile;
    /**
     * Volatile so a change made by destroy on one thread is seen by checks on another; it is true
     * only between init and destroy.
     */
    private volatile boolean isInit;

    /**
     * Only logs display state changes; these callbacks run on mVirtualHandler's thread.
     */
    VirtualDisplay.Callback mVirtualCallback = new VirtualDisplay.Callback() {
        @Override
        public void onPaused() {
            super.onPaused();
            L.i(TAG, "onPaused");
        }

        @Override
        public void onResumed() {
            super.onResumed();
            L.i(TAG, "onResumed");
        }

        @Override
        public void onStopped() {
            super.onStopped();
            L.i(TAG, "onStopped");
        }
    };

    public void init(Activity activity, VirtualConfig config) {
        mMediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        this.mVirtualConfig = config;
        // The no-argument Handler constructor binds to the calling thread's Looper, so init must
        // run on a thread that has one, such as the main thread.
        mVirtualHandler = new VirtualHandler(this);
        mActivity = activity;
        isInit = true;
    }

    public void checkUserPermission() {
        if (isInit) {
            Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
            // The consent result comes back to the activity's onActivityResult under
            // REQUEST_SCREEN_PERMISSION_CODE, and its data Intent is what createMediaProject
            // expects.
            mActivity.startActivityForResult(captureIntent, REQUEST_SCREEN_PERMISSION_CODE);
        }
    }

    public void createMediaProject(Intent data) {
        if (isInit) {
            // The result code is always passed as RESULT_OK, so the caller should only pass data
            // from a result that actually returned RESULT_OK.
            mMediaProjection = mMediaProjectionManager.getMediaProjection(Activity.RESULT_OK, data);
        }
    }

    /**
     * This does nothing until setupMediaRecorder() has prepared the recorder, whose surface is
     * handed to the display.
     */
    public void createVirtualDisplay() {
        if (mMediaProjection != null && mMediaRecorder != null) {
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(mVirtualConfig.name,
                                                  mVirtualConfig.width,
                                                  mVirtualConfig.height,
                                                  mVirtualConfig.dpi,
                                                  DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                                                  mMediaRecorder.getSurface(),
                                                  mVirtualCallback,
                                                  mVirtualHandler);
            // Recording starts only after the display is attached, so the first frames already
            // come from the mirrored screen.
            mMediaRecorder.start();
        }
    }

    /**
     * MediaRecorder enforces this order: sources first, then output format, then file, size and
     * encoders, then prepare(). Reordering these calls throws IllegalStateException; the catch
     * below logs it and releases the recorder, so no unprepared recorder is left set.
     */
    public void setupMediaRecorder() {
        try {
            // Each call makes a new file named VID_ plus the current time in milliseconds, so
            // repeated recordings do not overwrite each other.
            mVideoFile = new File(mActivity.getExternalCacheDir(), "VID_" + System.currentTimeMillis() + ".mp4");
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setOutputFile(mVideoFile.getAbsolutePath());
            // Uses the same width and height as the virtual display, so the encoded frames match
            // the mirrored surface.
            mMediaRecorder.setVideoSize(mVirtualConfig.width, mVirtualConfig.height);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setVideoEncodingBitRate(VIDEO_ENCODING_BITE_RATE);
            mMediaRecorder.setVideoFrameRate(VIDEO_FRAME_RATE);
            mMediaRecorder.prepare();
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            L.e(TAG, "setup mediaRecorder failed: " + e.toString());
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }
    }

    public void destroy() {
        if (isInit) {
            // Cleared first, so a second destroy call returns without touching the
            // already-released objects.
            isInit = false;
            if (mMediaRecorder != null) {
                try {
                    // stop throws a RuntimeException if recording never started or no data was
                    // captured; catching it lets release still run.
                    mMediaRecorder.stop();
                } catch (RuntimeException e) {
                    L.e(TAG, "stop mediaRecorder failed: " + e.toString());
                }
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            mMediaProjectionManager = null;
        }
    }

    /**
     * Plain holder read by both createVirtualDisplay and setupMediaRecorder; all four fields must
     * be set before those calls.
     */
    public static class VirtualConfig {
        public String name;
        public int width;
        public int height;
        public int dpi;
    }

    public static class VirtualHandler extends Handler {
        /**
         * Held weakly, so the handler does not keep the recorder object reachable on its own.
         */
        WeakReference<ScreenRecordUtil> reference;

        public VirtualHandler(ScreenRecordUtil mediaProjectionUtil) {
            reference = new WeakReference<>(mediaProjectionUtil);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.i(TAG, "handleMessage: %s", msg.toString());
        }
    }
}
