/*
 * Shows a live camera preview on a TextureView through the legacy Camera API, lets the user tap to
 * focus and pinch to zoom, and records a video or saves a still taken from the latest preview
 * frame. When the surface texture becomes available the back camera opens, a preview size is
 * chosen, the view is resized to that aspect, and preview starts with a callback that copies each
 * frame into a shared buffer. startRecord first saves a still from that buffer and then prepares a
 * MediaRecorder on a worker thread; stopRecord stops it, and the recorded duration decides whether
 * the result is a video or the still. Worker threads post message codes to a Handler, and
 * handleMessage turns them into listener callbacks.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.wave.ucm.common.ImageUtils;
import com.cynonex.wave.ucm.common.MediaUtils;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own SurfaceTextureListener, so opening and releasing the camera follow the texture's
 * lifetime, and as its own Handler.Callback, so results produced on worker threads come back
 * through handleMessage on the handler's thread.
 */
public class RecorderTextureView extends TextureView implements TextureView.SurfaceTextureListener, Handler.Callback {
    public static final String TAG = "RecorderTextureView";
    public static boolean DEBUG = true;
    /**
     * Values kept in mAction and returned by getAction: set to take-picture or record-video when a
     * result is delivered, and set back to unknown by releaseCamera and restartPreview.
     */
    public static final int ACTION_TAKE_PICTURE = 0;
    public static final int ACTION_RECORD_VIDEO = 1;
    public static final int ACTION_UNKNOWN = -1;

    /**
     * Message codes posted to mHandler by the worker threads; handleMessage dispatches each one,
     * and the failure code is handled exactly like the stop code.
     */
    public static final int MESSAGE_RECORD_STOP = 10001;
    public static final int MESSAGE_RECORD_FAILED = 10003;
    public static final int MESSAGE_RECORD_PICTURE = 10004;
    public static final int MESSAGE_RECORD_START = 10005;

    private Camera mCamera;
    private int mCameraId;
    private SurfaceTexture mSurfaceTexture;
    /**
     * The state flags are volatile because they are written and read across the UI thread,
     * ThreadManager workers and camera callbacks without a shared lock.
     */
    private volatile boolean isCameraFocusing = false;
    private volatile boolean isRecording = false;
    private volatile boolean isPreviewing = false;
    /**
     * Set by stopRecord before its worker runs, so a startRecord still in prepare() can see it and
     * abort or stop right after start().
     */
    private volatile boolean isStopRecord = false; // 是否请求停止录像
    /**
     * Serializes stopping the recorder between the stopRecord worker and releaseCamera, so only
     * one of them calls stop() on a running recorder.
     */
    private final Object mLock = new Object();
    private final ScaleGestureDetector mScaleGestureDetector;
    private OnRecordCompleteListener onRecordCompleteListener;
    private final Handler mHandler;
    private File videoFile, pictureFile;
    private MediaRecorder mMediaRecorder;
    private Surface mRecorderSurface;
    private int mAction = ACTION_UNKNOWN;

    /**
     * Scratch rectangles reused on every touch: rect holds the 200-pixel square in view pixels,
     * focusRect the same square mapped into the camera's -1000..1000 area space.
     */
    Rect rect = new Rect();
    Rect focusRect = new Rect();
    List<Camera.Area> focusAreas = new ArrayList<>();
    /**
     * Filled from the open camera's parameters in openCamera; both lists are sorted in place,
     * widest first, when a size is chosen from them.
     */
    List<Camera.Size> previewSizes = new ArrayList<>();
    List<Camera.Size> videoSizes = new ArrayList<>();
    Camera.Size previewSize;
    /**
     * SimpleDateFormat is not thread-safe, and file names are made on worker threads, so formatNow
     * locks on this instance while formatting.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    /**
     * Display orientation computed in openCamera; startRecord reuses it for the recorder's
     * orientation hint.
     */
    int degrees;
    int screenWidth, screenHeight;

    public RecorderTextureView(Context context) {
        this(context, null);
    }

    public RecorderTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Real metrics give the full display size, read once at construction; they are not updated
        // later, so the view's height is always derived from this width.
        DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager manager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Handler(Callback) binds to the Looper of the thread running the constructor, so
        // handleMessage and every listener callback it makes run on that thread.
        mHandler = new Handler(this);
        setSurfaceTextureListener(this);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener(this));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press first maps the touch into the focus area and starts autofocus; every event,
        // including the press, is then fed to the scale detector, and returning true keeps the
        // rest of the gesture coming.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.focusOnTouch((int) event.getX(), (int) event.getY());
            this.focusCamera();
        }
        if (mScaleGestureDetector != null) {
            mScaleGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        L.i(TAG, "onSurfaceTextureAvailable: ");
        // The texture must be stored before openCamera, which hands it to setPreviewTexture, and
        // startRecord later wraps it in the recorder's Surface.
        this.mSurfaceTexture = surface;
        this.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        L.i(TAG, "onSurfaceTextureSizeChanged: ");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        L.i(TAG, "onSurfaceTextureDestroyed: ");
        // Releasing here also stops any running recording, since the recorder draws into this
        // texture.
        releaseCamera();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Produces a second-resolution timestamp, so two files of the same kind created within the
     * same second get the same name.
     */
    private String formatNow() {
        synchronized (dateFormat) {
            return dateFormat.format(new Date(System.currentTimeMillis()));
        }
    }

    /**
     * On API 34 and above the still goes to the app's external cache directory and is published
     * later through updateCameraAlbum; below that it is written straight into the public
     * DCIM/Camera folder, created if missing.
     */
    private void createPictureFile() {
        String fileName = "IMG_"+ formatNow() + ".jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            pictureFile = new File(this.getContext().getExternalCacheDir(), fileName);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File folder = new File(dir, "Camera");
            if (!folder.exists()) {
                boolean successful = folder.mkdirs();
                L.i(TAG, "mkdirs: %s", successful);
            }
            pictureFile = new File(folder, fileName);
        }
    }

    /**
     * Publishes a file through the route that matches where the create methods placed it:
     * MediaUtils.saveInMedia for the cache-directory files on API 34+, ImageUtils.scanImg for the
     * DCIM files below.
     */
    private void updateCameraAlbum(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            MediaUtils.saveInMedia(this.getContext(), file, file.getName());
        } else {
            ImageUtils.scanImg(this.getContext(), file);
        }
    }

    // camera service

    public void switchCamera() {
        L.i(TAG, "switchCamera: ");
        // The current camera, and any recording on it, is released before the other one is opened;
        // the facing constants are used as camera ids, so this toggles between ids 0 and 1.
        releaseCamera();
        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            this.openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            this.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
    }
    public void openCamera() {
        this.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Opens a camera and starts preview in a fixed order: permission check, open, orientation,
     * preview size, view resize, parameters, texture, frame callback, start. Without permissions
     * it returns with no preview and no callback, so the caller must open again once they are
     * granted; any IOException or RuntimeException, including an empty size list, is reported
     * through onPreviewFiled.
     */
    private void openCamera(int cameraId) {
        try {
            if (!checkUserPermission()) {
                return;
            }
            mCamera = Camera.open(cameraId);
            // mCameraId is recorded before the null check, so switchCamera still alternates even
            // if this open produced no camera.
            mCameraId = cameraId;
            if (mCamera == null) return;
            Camera.Parameters parameters = mCamera.getParameters();

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            degrees = cameraOrientation(info);

            this.previewSizes.clear();
            this.previewSizes.addAll(parameters.getSupportedPreviewSizes());
            // previewSize must be chosen before fixedTextureView, which derives the view height
            // from it and passes it to the listener.
            this.previewSize = getOptimalSize(this.previewSizes);

            this.fixedTextureView();

            this.videoSizes.clear();
            this.videoSizes.addAll(parameters.getSupportedVideoSizes());
            L.i(TAG, "openCamera preview size: " + this.previewSize.width + "x" + this.previewSize.height);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            // Only the back camera is put into continuous-video focus; the front camera keeps its
            // default mode.
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            mCamera.setDisplayOrientation(degrees);
            mCamera.setParameters(parameters);
            mCamera.setPreviewTexture(mSurfaceTexture);
            // The per-frame callback keeps bufferCache filled, which is the only source
            // takePicture reads from.
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview(); // 开启预览
            isPreviewing = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            L.e(TAG, "open camera: " + e);
            if (this.onRecordCompleteListener != null) {
                this.onRecordCompleteListener.onPreviewFiled();
            }
        }
    }

    /**
     * Sizes the view to full width with a height scaled by the preview aspect, taking width as the
     * longer side as supported sizes are listed in landscape. For a 1920x1080 preview on a
     * 1080-pixel-wide screen the ratio is 1.777... and the height becomes 1920. The layout params
     * are RelativeLayout ones, so the parent is expected to be a RelativeLayout; the listener then
     * receives the preview size through onTexturePrepare on the calling thread.
     */
    private void fixedTextureView() {
        double ratio = (double) previewSize.width / previewSize.height;
        int height = (int) (this.screenWidth * ratio);
        L.i(TAG, "width: %d, height: %d", this.screenWidth, height);
        this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        this.measure(0, 0);
        if (null != this.onRecordCompleteListener) {
            this.onRecordCompleteListener.onTexturePrepare(previewSize);
        }
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Combines the sensor's mounting orientation with the display rotation into the angle for
     * setDisplayOrientation; the front camera's result is mirrored. Example: a back sensor at 90
     * with rotation 0 gives (90 - 0 + 360) % 360 = 90; a front sensor at 270 with rotation 0 gives
     * (360 - 270 % 360) % 360 = 90.
     */
    private int cameraOrientation(Camera.CameraInfo info) {
        final WindowManager manager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = manager.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
            default:
                degrees = 0;
                break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ?
                (360 - (info.orientation + degrees) % 360) % 360 :
                (info.orientation - degrees + 360) % 360;
    }

    /**
     * Builds a 200-pixel square around the touch and scales it from view pixels into -1000..1000.
     * On a 1080-pixel-wide view, x = 540 gives left 440 * 2000 / 1080 - 1000 = -186 and right 640
     * * 2000 / 1080 - 1000 = 185. Only left and top are clamped from below and only right and
     * bottom from above, which covers a square spilling past any edge.
     */
    private void focusOnTouch(int x, int y) {
        rect.left = x - 100;
        rect.top  = y - 100;
        rect.right = x + 100;
        rect.bottom = y + 100;
        int left = rect.left * 2000 / getWidth() - 1000;
        int top = rect.top * 2000 / getHeight() - 1000;
        int right = rect.right * 2000 / getWidth() - 1000;
        int bottom = rect.bottom * 2000 / getHeight() - 1000;
        focusRect.left = Math.max(left, -1000);
        focusRect.top = Math.max(top, -1000);
        focusRect.right = Math.min(right, 1000);
        focusRect.bottom = Math.min(bottom, 1000);
    }

    /**
     * Does nothing while an earlier autofocus is still pending; mFocusCallback clears the flag
     * when it finishes. Otherwise any running autofocus is cancelled and the single area, weight
     * 1, is used for both focus and metering before a new autofocus starts; parameter rejections
     * are caught and only logged.
     */
    private void focusCamera() {
        try {
            if (this.isCameraFocusing) return;
            if (mCamera != null && isPreviewing) {
                focusAreas.clear();
                focusAreas.add(new Camera.Area(focusRect, 1));
                mCamera.cancelAutoFocus();
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFocusMode(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                parameters.setFocusAreas(focusAreas);
                parameters.setMeteringAreas(focusAreas);
                mCamera.setParameters(parameters);
                mCamera.autoFocus(mFocusCallback);
                isCameraFocusing = true;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            L.e(TAG, "focus camera: " + e);
        }
    }

    /**
     * Sorts the list widest first, then takes the first exact 16:9 size, else the first exact 4:3,
     * else the widest. With 1920x1080, 1440x1080 and 1280x720, 1920 * 9 equals 1080 * 16, so
     * 1920x1080 wins; with only 1440x1080 and 800x600, 1440 * 3 equals 1080 * 4 and 1440x1080
     * wins. An empty list makes get(0) throw, which openCamera catches.
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes) {
        Camera.Size previewSize = null;
        L.i(TAG, "screen: " + screenWidth + "x" + screenHeight);
        sizes.sort((o1, o2) ->  Integer.compare(o2.width, o1.width));
        for (Camera.Size size : sizes) {
            L.i(TAG, "getOptimalSize: " + size.width + "x" + size.height);
            if (size.width * 9 == size.height * 16) {
                previewSize = size;
                break;
            }
        }
        if (previewSize == null) {
            for (Camera.Size size : sizes) {
                L.i(TAG, "getOptimalSize: " + size.width + "x" + size.height);
                if (size.width * 3 == size.height * 4) {
                    previewSize = size;
                    break;
                }
            }
        }
        L.i(TAG, "getOptimalSize: " + previewSize);
        if (previewSize == null) previewSize = sizes.get(0);
        L.i(TAG, "getOptimalSize: " + previewSize.width + "x" + previewSize.height);
        return previewSize;
    }

    /**
     * Tears down in dependency order: recorder first, then the camera with its frame callback
     * cleared so no copy runs after release. Pending stop messages are dropped, so an interrupted
     * recording produces no completion callback; every runtime failure here is only logged.
     */
    private void releaseCamera() {
        try {
            // The recorder is stopped before the camera it records from is released.
            synchronized (mLock) {
                if (isRecording && mMediaRecorder != null) {
                    isRecording = false;
                    try {
                        mMediaRecorder.stop();
                    } catch (RuntimeException e) {
                        L.e(TAG, "stop recorder: " + e);
                    }
                    releaseRecorder();
                }
            }
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
                isPreviewing = false;
            }
            isCameraFocusing = false;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(this);
                mHandler.removeMessages(MESSAGE_RECORD_STOP);
            }
            mAction = ACTION_UNKNOWN;
        } catch (RuntimeException e) {
            e.printStackTrace();
            L.e(TAG, "releaseCamera: " + e);
        }
    }

    /**
     * Clears the flag whether or not focus succeeded, so the next tap can start a new autofocus.
     */
    Camera.AutoFocusCallback mFocusCallback = (success, camera) -> {
        L.i(TAG, "onAutoFocus: " + success);
        isCameraFocusing = false;
    };

    // video service

    public void startRecord() {
        // A still is taken from the latest frame before recording starts; recordEnd delivers it as
        // the result if the recording turns out to have no duration. Passing false keeps it from
        // being reported on its own.
        takePicture(false);
        isStopRecord = false;
        // Recorder setup runs on a worker thread; the UI only hears of success through
        // MESSAGE_RECORD_START or of failure through MESSAGE_RECORD_FAILED.
        ThreadManager.execute(() -> {
            try {
                L.i(TAG, "startRecord isStopRecord: %b", isStopRecord);
                long startTime = System.currentTimeMillis();

                Camera.Size size = getVideoSize(videoSizes);
                createVideoFile();
                L.i(TAG, "startRecord: " + videoFile.exists());
                L.i(TAG, "startRecord: " + videoFile.getAbsolutePath());

                CamcorderProfile profile;
                // Each branch leads to the 480p profile when the device has one and to the
                // high-quality profile otherwise; frame size and video bit rate are overwritten
                // below, so only the profile's audio bit rate is used as-is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 && android.media.CamcorderProfile.hasProfile(android.media.CamcorderProfile.QUALITY_480P)) {
                    profile = android.media.CamcorderProfile.get(android.media.CamcorderProfile.QUALITY_480P);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && android.media.CamcorderProfile.hasProfile(android.media.CamcorderProfile.QUALITY_480P)) {
                    profile = android.media.CamcorderProfile.get(android.media.CamcorderProfile.QUALITY_480P);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && android.media.CamcorderProfile.hasProfile(android.media.CamcorderProfile.QUALITY_480P)) {
                    profile = android.media.CamcorderProfile.get(android.media.CamcorderProfile.QUALITY_480P);
                } else {
                    profile = android.media.CamcorderProfile.get(android.media.CamcorderProfile.QUALITY_HIGH);
                }

                profile.videoFrameWidth = size.width;
                profile.videoFrameHeight = size.height;
                // 4 * 1024 * 1024 sets the video bit rate to 4,194,304 bits per second.
                profile.videoBitRate = 4 * 1024 * 1024;
                boolean isFrontCamera = mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;

                mMediaRecorder = new MediaRecorder();
                // The camera must be unlocked before MediaRecorder can take it with setCamera;
                // releaseRecorder locks it again for this process.
                mCamera.unlock();

                mMediaRecorder.setCamera(mCamera);
                // MediaRecorder requires this order: sources, then output format, then encoders,
                // output file and size, then prepare; changing it makes a setter throw, which
                // lands in the catch below.
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mMediaRecorder.setAudioChannels(1);
                mMediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
                mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
                mMediaRecorder.setOutputFile(videoFile.getAbsolutePath());
                mMediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                // The back camera uses the display angle directly; the front camera uses 180 plus
                // the angle modulo 180, so 90 becomes 270 and 0 becomes 180.
                int videoRotation = isFrontCamera ? (180 + degrees % 180): degrees;
                mMediaRecorder.setOrientationHint(videoRotation);
                // The recorder's preview surface wraps the same texture the preview draws to;
                // releaseRecorder releases it.
                mRecorderSurface = new Surface(mSurfaceTexture);
                mMediaRecorder.setPreviewDisplay(mRecorderSurface);
                mMediaRecorder.prepare();
                long prepareTime = System.currentTimeMillis();
                L.i(TAG, "startRecord prepare cast time: %dms", (prepareTime - startTime));
                // A stop requested during prepare() skips start() and only releases the recorder.
                if (!isStopRecord) {
                    mMediaRecorder.start();
                    isRecording = true;

                    // If stopRecord ran between start() and isRecording being set, its worker
                    // found nothing to stop, so stopping again here finishes the recording it
                    // missed.
                    if (this.isStopRecord) {
                        L.i(TAG, "startRecord had stop record ");
                        this.stopRecord();
                    } else {
                        mHandler.sendEmptyMessage(MESSAGE_RECORD_START);
                    }

                    long cast = System.currentTimeMillis()- startTime;
                    L.i(TAG, "startRecord cast time: %dms", cast);
                } else {
                    L.i(TAG, "had stopRecord");
                    this.releaseRecorder();
                }
            } catch (RuntimeException| IOException e) {
                e.printStackTrace();
                this.releaseRecorder();
                this.deleteVideoFile();
                mHandler.sendEmptyMessage(MESSAGE_RECORD_FAILED);
                L.e(TAG, "startRecord: " + e);
            }
        });
    }

    /**
     * Each part is released independently: recorder errors are logged, and the field, the recorder
     * surface and the camera lock are handled regardless. With no recorder it only relocks the
     * camera.
     */
    private void releaseRecorder() {
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
            }
        } catch (RuntimeException e) {
            L.e(TAG, "release recorder: " + e);
        }
        mMediaRecorder = null;
        if (mRecorderSurface != null) {
            mRecorderSurface.release();
            mRecorderSurface = null;
        }
        try {
            if (mCamera != null) mCamera.lock();
        } catch (RuntimeException e) {
            L.e(TAG, "lock camera: " + e);
        }
    }

    /**
     * Sorts widest first and picks the first size at most 1920 wide with exactly the preview's
     * aspect; without a preview size the two passes test 16:9 and then 4:3. With a 1920x1080
     * preview and sizes 3840x2160, 1920x1080 and 1280x720, the first is too wide and 1920x1080 is
     * chosen. The fallback is the widest size, even above 1920; an empty list throws, which
     * startRecord turns into a failure message.
     */
    private Camera.Size getVideoSize(List<Camera.Size> sizes) {
        Camera.Size videoSize = null;
        L.i(TAG, "screen: " + screenWidth + "x" + screenHeight);
        if (this.previewSize != null) {
            L.i(TAG, "previewSize: [" + this.previewSize.width + "x" + this.previewSize.height + "]");
        }
        sizes.sort((o1, o2) ->  Integer.compare(o2.width, o1.width));
        for (Camera.Size size : sizes) {
            L.i(TAG, "getVideoSize: " + size.width + "x" + size.height);
            if (this.previewSize != null) {
                if (size.width <= 1920 && size.width * this.previewSize.height == size.height * this.previewSize.width) {
                    videoSize = size;
                    break;
                }
            } else {
                if (size.width <= 1920 && size.width * 9 == size.height * 16) {
                    videoSize = size;
                    break;
                }
            }
        }
        if (videoSize == null) {
            for (Camera.Size size : sizes) {
                L.i(TAG, "getVideoSize: " + size.width + "x" + size.height);
                if (this.previewSize != null) {
                    if (size.width <= 1920 && size.width * this.previewSize.height == size.height * this.previewSize.width) {
                        videoSize = size;
                        break;
                    }
                } else {
                    if (size.width <= 1920 && size.width * 3 == size.height * 4) {
                        videoSize = size;
                        break;
                    }
                }
            }
        }
        L.i(TAG, "getVideoSize: " + videoSize);
        if (videoSize == null) videoSize = sizes.get(0);
        L.i(TAG, "getVideoSize: " + videoSize.width + "x" + videoSize.height);
        return videoSize;
    }

    public void stopRecord() {
        // The flag is set on the calling thread before the worker runs, so a startRecord still
        // preparing sees the request.
        this.isStopRecord = true;
        L.i(TAG, "stopRecord: %b", this.isStopRecord);
        ThreadManager.execute(() -> {
            try {
                // Holding mLock keeps releaseCamera from stopping the same recorder concurrently.
                synchronized (mLock) {
                    long startTime = System.currentTimeMillis();
                    if (isRecording && mMediaRecorder != null) {
                        isRecording = false;
                        try {
                            mMediaRecorder.stop();
                        } finally {
                            releaseRecorder();
                        }
                    }

                    // A positive duration in the file's metadata means a usable video. On API 34+
                    // either the video or the start-of-recording still is published here, because
                    // takePicture(false) does not publish on those versions; below 34 the still
                    // was already published when it was saved.
                    long duration = this.duration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        if (duration > 0) {
                            this.updateCameraAlbum(videoFile);
                        } else {
                            this.updateCameraAlbum(pictureFile); // 更新拍照图片
                        }
                    } else {
                        if (duration > 0) this.updateCameraAlbum(videoFile);
                    }
                    // Posted on success only; recordEnd on the handler thread then re-reads the
                    // duration and chooses video or still.
                    mHandler.sendEmptyMessage(MESSAGE_RECORD_STOP);

                    long cast = System.currentTimeMillis() - startTime;
                    L.i(TAG, "stopRecord cast time: %dms", cast);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                L.e(TAG, "stopRecord: " + e);
                // A failure here posts the failure code, which handleMessage treats as a stop, so
                // the listener still gets a result.
                this.isRecording = false;
                mHandler.sendEmptyMessage(MESSAGE_RECORD_FAILED);
            }
        });
    }

    // preview service
    private byte[] bufferCache;
    private final Object mPictureLock = new Object();
    /**
     * Keeps only the most recent frame. The buffer is resized whenever the frame size changes.
     */
    Camera.PreviewCallback mPreviewCallback = (data, camera) -> {
        synchronized (mPictureLock) {
            if (bufferCache == null || bufferCache.length != data.length)
                bufferCache = new byte[data.length];
            System.arraycopy(data, 0, bufferCache, 0, data.length);
        }
    };

    public void takePicture() {
        this.takePicture(true);
    }

    /**
     * Saves the latest frame as a JPEG on a worker thread. callback true is a user capture that
     * publishes the file on API 34+ and posts MESSAGE_RECORD_PICTURE; false is the capture made by
     * startRecord, which posts nothing. Below API 34 every decoded still is published immediately.
     */
    public void takePicture(boolean callback) {
        ThreadManager.execute(() -> {
            long startTime = System.currentTimeMillis();
            FileOutputStream fos = null;
            Bitmap bitmap = null;
            try {

                byte[] data = null;
                int len = 0;
                // The frame is copied out under the lock so the preview callback can keep
                // overwriting bufferCache while this worker encodes; with no frame yet the method
                // returns and no message is posted.
                synchronized (mPictureLock) {
                    if (bufferCache != null && bufferCache.length > 0) {
                        L.i(TAG, "buffer length: %d", bufferCache.length);
                        len = bufferCache.length;
                        data = new byte[len];
                        System.arraycopy(bufferCache, 0, data, 0, bufferCache.length);
                    } else {
                        L.w(TAG, "the buffer is empty");
                        return;
                    }
                }
                if (len <= 0) {
                    L.w(TAG, "takePicture: the data is empty");
                    return;
                }

                this.createPictureFile();
                android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(mCameraId, info);
                // The angle is recomputed from the current display rotation; the back camera
                // rotates by it and the front camera by its complement, so a front angle of 90
                // becomes 270.
                final int degrees = cameraOrientation(info);
                L.i(TAG, "degrees: %d", degrees);
                Matrix matrix = new Matrix();
                matrix.setRotate(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ? degrees : (360 - degrees) % 360);

                fos = new FileOutputStream(pictureFile);

                L.i(TAG, "buffer " + len);
                // The buffer is read as NV21 of the current preview size, so its length must match
                // that size; a 1920x1080 frame holds 1920 * 1080 * 3 / 2 = 3,110,400 bytes.
                YuvImage image = new YuvImage(data, ImageFormat.NV21, this.previewSize.width, this.previewSize.height, null);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // NV21 is encoded to JPEG, decoded to a Bitmap so it can be rotated with the
                // matrix, and encoded again into the file at quality 100.
                image.compressToJpeg(new Rect(0, 0, this.previewSize.width, this.previewSize.height), 100, stream);
                byte[] bytes = stream.toByteArray();
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                L.i(TAG, "bitmap " + bitmap);
                if (null != bitmap) {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        this.updateCameraAlbum(pictureFile); // 更新拍照图片
                    }
                    L.i(TAG, "save picture");
                }
                if (callback) {
                    // if user triggered take picture only update android 14
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        this.updateCameraAlbum(pictureFile); // 更新拍照图片
                    }
                    mHandler.sendEmptyMessage(MESSAGE_RECORD_PICTURE);
                }

                long cast = System.currentTimeMillis() - startTime;
                L.d(TAG, "takePicture user time: %d ms", cast);
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "save picture: " + e);
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the same storage split as createPictureFile: app external cache on API 34+, public
     * DCIM/Camera below.
     */
    private void createVideoFile() {
        String fileName = "VID_"+ formatNow() + ".mp4";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            videoFile = new File(this.getContext().getExternalCacheDir(), fileName);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File folder = new File(dir, "Camera");
            if (!folder.exists()) {
                boolean successful = folder.mkdirs();
                L.i(TAG, "Camera mkdirs: %b", successful);
            }
            videoFile = new File(folder, fileName);
        }
    }

    private void deleteVideoFile() {
        if (videoFile != null && videoFile.exists()) {
            boolean delete = videoFile.delete();
            L.i(TAG, "deleteVideoFile " + delete);
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isStopRecord() {
        return isStopRecord;
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    public int getAction() {
        return mAction;
    }

    public File getVideoFile() {
        return videoFile;
    }

    public File getPictureFile() {
        return pictureFile;
    }

    /**
     * Deletes the current video and picture files from disk; the fields keep pointing at the
     * deleted paths.
     */
    public void reset() {
        if (videoFile != null && videoFile.exists()) {
            boolean delete = videoFile.delete();
            L.i(TAG, "delete video file " + delete);
        }
        if (pictureFile != null && pictureFile.exists()) {
            boolean delete = pictureFile.delete();
            L.i(TAG, "delete picture file " + delete);
        }
    }

    public void setOnRecordCompleteListener(final OnRecordCompleteListener onRecordCompleteListener) {
        this.onRecordCompleteListener = onRecordCompleteListener;
    }

    /**
     * Runs on the Looper thread the view was constructed on; every listed code is consumed, and
     * unknown codes are ignored but still reported as handled.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MESSAGE_RECORD_STOP:
                this.recordEnd();
                break;
            case MESSAGE_RECORD_PICTURE:
                // Freezing the preview leaves the captured frame on screen; restartPreview resumes
                // it.
                this.stopPreview();
                mAction = ACTION_TAKE_PICTURE;
                if (this.onRecordCompleteListener != null) {
                    this.onRecordCompleteListener.onTakePicture(pictureFile);
                }
                break;
            case MESSAGE_RECORD_START:
                if (this.onRecordCompleteListener != null){
                    this.onRecordCompleteListener.onRecordStart();
                }
                break;
            case MESSAGE_RECORD_FAILED:
                // failed is like short time stop complete
                this.recordEnd();
                break;
        }
        return true;
    }

    /**
     * Re-reads the file's duration to choose the result: a positive value delivers the video and
     * deletes the still, otherwise the preview is frozen, the video file deleted and the still
     * delivered. With no listener set, nothing is deleted and mAction is left unchanged.
     */
    private void recordEnd() {
        long duration = this.duration();
        boolean isVideo = duration > 0;
        L.i(TAG, "duration: %dms", duration);
        if (this.onRecordCompleteListener != null) {
            if (isVideo) {
                this.deletePictureFile();
                mAction = ACTION_RECORD_VIDEO;
                this.onRecordCompleteListener.onRecordComplete(videoFile);
            } else {
                this.stopPreview();
                this.deleteVideoFile(); // delete video file when too short
                mAction = ACTION_TAKE_PICTURE;
                this.onRecordCompleteListener.onTakePicture(pictureFile);
            }
        }
    }
    private void updatePicture(final long pos) {
        ThreadManager.execute(() -> {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            FileOutputStream fos = null;
            try {
                media.setDataSource(videoFile.getAbsolutePath());
                Bitmap bitmap = media.getFrameAtTime(pos);// 视频时间
                if (bitmap != null) {
                    this.deletePictureFile();
                    this.createPictureFile();
                    fos = new FileOutputStream(pictureFile);
                    Matrix matrix = new Matrix();
                    Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    // 更新获取的图片
                    this.updateCameraAlbum(pictureFile);
                    L.i(TAG, "update take picture");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (media != null) {
                    if (fos != null) {
                        try {
                            fos.close();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                media.close();
                            } else {
                                media.release();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mHandler.sendEmptyMessage(MESSAGE_RECORD_PICTURE);
            }
        });
    }

    private void deletePictureFile() {
        if (pictureFile != null && pictureFile.exists()) {
            boolean delete = pictureFile.delete();
            L.i(TAG, "deletePictureFile %b", delete);
        }
    }

    /**
     * Returns the file's duration metadata in milliseconds as parsed by IMUtil.safeLong; a missing
     * file, empty metadata or any exception yields 0, which callers read as no video. The
     * retriever is closed with close() from API 33 and release() below, and a failure to close is
     * only logged.
     */
    private long duration() {
        long duration = 0L;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            if (videoFile.exists()) {
                media.setDataSource(videoFile.getAbsolutePath());
                String time = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                L.i(TAG, "duration: %s", time);
                duration = IMUtil.safeLong(TextUtils.isEmpty(time) ? "0" : time);
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "MediaMetadataRetriever exception " + e);
        } finally {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    media.close();
                } else {
                    media.release();
                }
            } catch (IOException e) {
                e.printStackTrace();
                L.e(TAG, "duration: MediaMetadataRetriever release " + e);
            }
        }
        return duration;
    }

    /**
     * Stops frames but keeps the camera open and locked, so restartPreview can resume without
     * reopening.
     */
    public void stopPreview() {
        try {
            if (mCamera != null) {
                L.i(TAG, "stopPreview");
                mCamera.stopPreview();
                isPreviewing = false;
            }
        } catch (RuntimeException e) {
            L.e(TAG, "stopPreview: %s", e.getMessage());
        }
    }

    /**
     * Acts only when a camera is open and preview is stopped; resuming also clears mAction, and a
     * failure is reported through onPreviewFiled.
     */
    public void restartPreview() {
        try {
            if (mCamera == null) {
                return;
            }
            if (!isPreviewing) {
                L.i(TAG, "restartPreview ");
                mCamera.startPreview();
                isPreviewing = true;
                mAction = ACTION_UNKNOWN;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            L.e(TAG, "restart preview: " + e);
            if (this.onRecordCompleteListener != null) {
                this.onRecordCompleteListener.onPreviewFiled();
            }
        }
    }

    /**
     * Camera and audio are always required; storage permissions are added only below API 34, where
     * files go to public DCIM: READ_MEDIA_VIDEO on API 33, read and write external storage below
     * it. Missing ones are requested from an Activity context with request code 100, and true is
     * returned only when all are already granted; the grant result arrives at the Activity, not
     * here.
     */
    private boolean checkUserPermission() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
            } else {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        List<String> filter = new ArrayList<>();
        for (String permission : permissions) {
            int permissionGranted = ActivityCompat.checkSelfPermission(getContext(), permission);
            if (permissionGranted != PackageManager.PERMISSION_GRANTED) {
                filter.add(permission);
            }
        }
        if (!filter.isEmpty() && this.getContext() instanceof Activity) {
            // 如果没有权限则动态请求权限
            ActivityCompat.requestPermissions((Activity) getContext(), filter.toArray(new String[0]),100);
        }
        return filter.isEmpty();
    }


    /**
     * Adds a signed step to the current zoom index and clamps it to 0..getMaxZoom(); from 10 with
     * a maximum of 30, a step of 25 gives 30. Cameras without zoom support are left unchanged, and
     * any failure is logged.
     */
    private void cameraZoom(int percent) {
        try {
            if (this.mCamera == null) return;
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters == null) return;
            if (!parameters.isZoomSupported()) return;

            int curZoom = parameters.getZoom();
            int nextZoom = curZoom + percent;

            nextZoom = Math.max(nextZoom, 0);
            nextZoom = Math.min(parameters.getMaxZoom(), nextZoom);

            parameters.setZoom(nextZoom);
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "camera zoom failed: " + e);
        }
    }

    /**
     * onTexturePrepare comes from fixedTextureView on the thread that opened the camera,
     * onPreviewFiled from openCamera or restartPreview, and onTakePicture, onRecordStart and
     * onRecordComplete from handleMessage on the handler's thread.
     */
    public interface OnRecordCompleteListener {
        void onTexturePrepare(final Camera.Size size);
        void onTakePicture(final File file);
        void onRecordStart();
        void onRecordComplete(final File file);
        void onRecordFailed();
        void onPreviewFiled();
        void onTakePictureFailed();
    }

    /**
     * Turns pinch span changes into zoom steps for the view, which it holds only through a
     * WeakReference.
     */
    static class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        private float mScaleFactor;
        private final WeakReference<RecorderTextureView> reference;
        public ScaleGestureListener(final RecorderTextureView reference) {
            this.reference = new WeakReference<>(reference);
        }
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each 10 pixels of span change since the last applied step is one zoom step. A
            // 35-pixel growth gives 3 steps and moves the baseline; a 7-pixel change gives 0 and
            // keeps the old baseline, so small moves add up until they reach a step.
            float count = detector.getCurrentSpan() - mScaleFactor;
            int zoom = (int) (count / 10);
            RecorderTextureView textureView = this.reference.get();
            if (textureView != null) {
                // A zero baseline means onScaleBegin has not recorded a span yet, so no zoom is
                // applied.
                if (zoom != 0 && mScaleFactor != 0) {
                    textureView.cameraZoom(zoom);
                }
            }
            if (zoom != 0) {
                mScaleFactor = detector.getCurrentSpan();
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Records the starting span as the baseline; returning true lets the detector go on to
            // deliver onScale.
            mScaleFactor = detector.getCurrentSpan();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
