/*
 * Shows a live camera preview in this TextureView through the legacy android.hardware.Camera API,
 * and takes photos or records video from it. When the surface texture becomes available,
 * openCamera checks permissions, picks a preview size from the screen resolution and starts the
 * preview into that texture. takePicture stops the preview and saves a rotated JPEG under
 * DCIM/Camera on a worker thread. That thread then posts to mHandler, whose handleMessage passes
 * the file to the listener; restartPreview resumes the preview afterwards. startRecord lends the
 * unlocked camera to a MediaRecorder writing an MP4 there, stopRecord and releaseMediaRecorder
 * give it back, and destroying the texture releases the camera.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.ui.chat.util.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The view is its own SurfaceTextureListener and Handler.Callback, so the camera lives only while
 * the texture does, and saved pictures reach the listener on the handler's thread.
 */
public class RecorderTextureViewBuckup extends TextureView implements TextureView.SurfaceTextureListener, Handler.Callback {

    public static final String TAG = "RecorderTextureView";
    public static boolean DEBUG = true;
    public static final int ACTION_UNKNOWN = -1;
    public static final int ACTION_TAKE_PICTURE = 0;
    public static final int ACTION_RECORD_VIDEO = 1;
    /**
     * Holds one ACTION_* value: TAKE_PICTURE from takePicture, RECORD_VIDEO once a recorder has
     * started, and UNKNOWN again after releaseCamera or restartPreview.
     */
    private int action = ACTION_UNKNOWN;
    public static final int VIDEO_SIZE_WIDTH = 960;

    /**
     * onRecordStart fires only after MediaRecorder.start succeeded; onTakePicture fires even when
     * saving failed; onRecordComplete fires even when stopping the recorder threw.
     */
    public interface OnRecordCompleteListener {
        void onRecordStart();
        void onTakePicture(File file);
        void onRecordComplete(File file);
    }
    /** tolerance ratio */
    public static final double ASPECT_TOLERANCE = 0.1;
    /** 摄像头 */
    private Camera mCamera;
    /** 视频录制器 */
    private MediaRecorder mMediaRecorder;
    /**
     * Surface wrapping the preview texture, made for each recording and released in
     * releaseMediaRecorder.
     */
    private Surface mRecorderSurface;
    /**
     * 摄像头id
     */
    private int mCameraId;
    /**
     * 摄像画面纹理
     */
    private SurfaceTexture mSurfaceTexture;

    /**
     * Replaced at each startRecord and kept after stopping, so getVideoFile and onRecordComplete
     * see the latest recording.
     */
    private File videoFile;

    /**
     * Assigned on the save thread and read by handleMessage on the handler's thread.
     */
    private File pictureFile;
    private OnRecordCompleteListener onRecordCompleteListener;
    /**
     * Display orientation of the open camera, computed in openCamera; it feeds
     * setDisplayOrientation and the recorder's orientation hint, while savePicture computes its
     * own.
     */
    int degrees;
    Camera.Size previewSize;

    /**
     * True from the autoFocus call until focusCallback runs; while set, further taps do not start
     * a new focus.
     */
    private volatile boolean isCameraFocusing = false;
    private volatile boolean isRecording = false;
    private volatile boolean isPreviewing = false;
    /**
     * Used only in savePicture, so two quick captures save one after the other instead of
     * interleaving their writes.
     */
    private final Object mLock = new Object();
    /**
     * All four must be granted before checkUserPermission lets openCamera continue.
     */
    private final String[] userPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * rect is the 200x200 pixel touch box; focusRect is the same box in the camera's -1000..1000
     * area coordinates, reused on every tap.
     */
    Rect rect = new Rect();
    Rect focusRect = new Rect();
    List<Camera.Area> focusAreas = new ArrayList<>();
    /**
     * Sorted in place by getOptimalSize; videoSizes is copied before sorting instead.
     */
    List<Camera.Size> previewSizes = new ArrayList<>();
    List<Camera.Size> videoSizes = new ArrayList<>();
    /**
     * 手机屏幕分辨率
     */
    int viewWidth;
    /**
     * Real full-display pixels (getRealMetrics), not this view's size, read once in the
     * constructor and used as the target for both size pickers.
     */
    int viewHeight;
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    /**
     * Clearing the flag here is what lets the next tap start a new focus.
     */
    Camera.AutoFocusCallback focusCallback = (success, camera) -> {
        L.i(TAG, "onAutoFocus: " + success);
        isCameraFocusing = false;
    };

    private final Handler mHandler;

    public RecorderTextureViewBuckup(Context context) {
        this(context, null);
    }

    public RecorderTextureViewBuckup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The Handler binds to the Looper of the thread building the view, and registering the
     * listener makes the camera open as soon as the texture exists.
     */
    public RecorderTextureViewBuckup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
        viewWidth = displayMetrics.widthPixels;
        viewHeight = displayMetrics.heightPixels;
        mHandler = new Handler(this);
        setSurfaceTextureListener(this);
    }

    /**
     * Ignores the message contents; the only sender shown is savePicture's finally block.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (onRecordCompleteListener != null) {
            onRecordCompleteListener.onTakePicture(pictureFile);
        }
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Must run before focusCamera, which reads the focusRect set here.
                focusOnTouch((int)event.getX(), (int)event.getY());
                focusCamera();
                break;
        }
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        L.i(TAG, "onSurfaceTextureAvailable: ");
        mSurfaceTexture = surface;
        openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        L.i(TAG, "onSurfaceTextureSizeChanged: ");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        L.i(TAG, "onSurfaceTextureDestroyed: ");
        releaseCamera();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

    }

    /**
     * Does nothing without an open camera; only the JPEG callback is supplied, and the action is
     * set before capture starts.
     */
    public void takePicture() {
        if (mCamera != null) {
            action = ACTION_TAKE_PICTURE;
            mCamera.takePicture(null, null, (data, camera) -> {
                // Preview stays stopped after the shot; isPreviewing false is what lets
                // restartPreview start it again.
                mCamera.stopPreview();
                isPreviewing = false;
                savePicture(data);
            });
        }
    }

    /**
     * Null data returns with no message, so the listener is not told; otherwise encoding and
     * writing run on a new thread, one at a time under mLock.
     */
    private void savePicture(final byte[] data) {
        if (data == null) {
            return;
        }
        new Thread(() -> {
            synchronized (mLock) {
                L.i(TAG, "data length: %d", data.length);
                FileOutputStream fos = null;
                Bitmap bitmap = null;
                try {
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File dir = new File(path, "Camera");
                    if (!dir.exists()) {
                        boolean isCreated = dir.mkdirs();
                        L.i(TAG, "Camera mkdirs: %b", isCreated);
                    }
                    // Name has one-second resolution, so two shots within one second map to the
                    // same file.
                    pictureFile =  new File(dir, "IMG_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".jpg");

                    // 按摄像头方向旋转照片，前置摄像头反向旋转
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(mCameraId, info);
                    // Recomputed with the display rotation at save time, shadowing the field set
                    // in openCamera.
                    int degrees = cameraOrientation(info);
                    L.i(TAG, "degrees: %d", degrees);
                    Matrix matrix = new Matrix();
                    // Front camera rotates the other way: degrees 90 gives (360 - 90) % 360 = 270,
                    // and 0 gives 0 instead of 360; back camera uses degrees unchanged.
                    matrix.setRotate(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - degrees) % 360 : degrees);
                    fos = new FileOutputStream(pictureFile);

                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // Applies the rotation matrix with filtering, producing the rotated bitmap
                    // that is compressed next.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    // Re-encodes at JPEG quality 100 rather than writing the camera's bytes as
                    // they came.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    // Runs after flush so the media store import reads the fully written file.
                    updateCameraAlbum(pictureFile);
                } catch (IOException e) {
                    e.printStackTrace();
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
                    // Sent in finally, so handleMessage runs after any exception too, and the
                    // listener may get a file that was never written.
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Inserts the picture at that path into the media store under its file name with no
     * description; a missing file only prints a stack trace.
     */
    private void updateCameraAlbum(File pictureFile) {
        try {
            MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
                    pictureFile.getAbsolutePath(), pictureFile.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The current camera is released first so the other one can open; a running recording is
     * stopped by releaseCamera. Ids 0 and 1 toggle through the facing constants.
     */
    public void switchCamera() {
        L.i(TAG, "switchCamera: ");
        releaseCamera();
        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
    }

    /**
     * 开启摄像头
     */
    public void openCamera() {
        openCamera(0);
    }

    /**
     * If any permission is missing it is requested and the method returns without opening.
     * IOException and RuntimeException, for example from Camera.open, are caught, leaving
     * isPreviewing false.
     */
    private void openCamera(int id) {

        try {
            if (!checkUserPermission()) {
                return;
            }
            mCamera = Camera.open(id);
            mCameraId = id;
            if (mCamera == null) {
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            // Orientation follows the display rotation at open time; a later rotation does not
            // update it.
            degrees = cameraOrientation(info);
            previewSizes.clear();
            previewSizes.addAll(parameters.getSupportedPreviewSizes());
            videoSizes.clear();
            videoSizes.addAll(parameters.getSupportedVideoSizes());
            // Example: a 1080x2340 screen with sizes 1920x1080 and 1280x720 has no ratio match, so
            // the nearest height wins and 1920x1080 is chosen.
            previewSize = getOptimalSize(previewSizes, viewWidth, viewHeight);
            L.i(TAG, "openCamera preview size: " + previewSize.width + "x" + previewSize.height);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            // Only the back camera is switched to continuous-video focus; the front camera keeps
            // its default mode.
            if (id == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // 设置持续聚焦
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            // Orientation and parameters are applied before the texture is bound and the preview
            // started, since the preview size is set while not previewing.
            mCamera.setDisplayOrientation(degrees);
            mCamera.setParameters(parameters);
            mCamera.setPreviewTexture(mSurfaceTexture);
            mCamera.startPreview();
            isPreviewing = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps display rotation to degrees and combines it with the sensor orientation. Back sensor at
     * 90 with rotation 0 gives (90 - 0 + 360) % 360 = 90. Front sensor at 270 with rotation 0
     * gives 270, mirrored to (360 - 270) % 360 = 90.
     */
    private int cameraOrientation(Camera.CameraInfo info) {
        int displayOrientation;
        int rotation = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // 调整图像旋转角度
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // 前置摄像头，反向计算角度
            displayOrientation = (info.orientation + degrees) % 360;
            displayOrientation = (360 - displayOrientation) % 360;
        } else {
            // 后置摄像头
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }
        return displayOrientation;
    }

    /**
     * Scales view pixels to -1000..1000. On a 1080-wide view a tap at x=540 spans 440..640, giving
     * 440*2000/1080-1000 = -186 and 640*2000/1080-1000 = 185. Near an edge only the outer side is
     * clamped, so the box shrinks.
     */
    private void focusOnTouch(int x, int y) {
        rect.left = x - 100;
        rect.top = y - 100;
        rect.right = x + 100;
        rect.bottom = y + 100;
        int left = rect.left * 2000 / getWidth() - 1000;
        int top = rect.top * 2000 / getHeight() - 1000;
        int right = rect.right * 2000 / getWidth() - 1000;
        int bottom = rect.bottom * 2000 / getHeight() - 1000;
        // 限制在(-1000,-1000)到(1000,1000)的范围内
        focusRect.left = Math.max(left, -1000);
        focusRect.top = Math.max(top, -1000);
        focusRect.right = Math.min(right, 1000);
        focusRect.bottom = Math.min(bottom, 1000);
    }

    /**
     * cancelAutoFocus drops any pending focus; the tapped box, weight 1, is used for both focus
     * and metering. If any call throws, the flag stays false and the next tap tries again.
     */
    private void focusCamera() {
        try {
            if (isCameraFocusing) {
                return;
            }
            // 定点对焦的代码
            if (mCamera != null) {
                focusAreas.clear();
                focusAreas.add(new Camera.Area(focusRect, 1));
                mCamera.cancelAutoFocus();
                // Each getParameters() call returns a new copy, so the settings are made on one
                // copy and passed back with setParameters.
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                parameters.setFocusAreas(focusAreas);
                parameters.setMeteringAreas(focusAreas);
                mCamera.setParameters(parameters);
                mCamera.autoFocus(focusCallback);//自动对焦
                isCameraFocusing = true;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the caller's list by width, widest first. It keeps sizes whose width/height is within
     * ASPECT_TOLERANCE of h/w and picks the height nearest h; strict < keeps the wider size on
     * ties. If none match, it picks the nearest height from all sizes. An empty list reaches
     * get(0) and throws IndexOutOfBoundsException.
     */
    private static Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        double targetRatio = (double) h / w;
        Camera.Size optimalSize = null;
        /* Try to find an size match aspect ratio and size */
        L.i(TAG, "getOptimalSize: "+ w + "x" + h);
        Comparator<Camera.Size> comparator = (lhs, rhs) -> Integer.compare(rhs.width, lhs.width);
        Collections.sort(sizes, comparator);
        boolean isBestDiff = false;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            L.i(TAG, "getOptimalSize: "+ size.width + "x" + size.height);
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
                isBestDiff = true;
            }
        }
        /* Cannot find the one match the aspect ratio, ignore the requirement */
        if (!isBestDiff) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        L.i(TAG, "getOptimalSize: "+ optimalSize);
        if (optimalSize == null) {
            optimalSize = sizes.get(0);
        }
        L.i(TAG, "getOptimalSize: "+ optimalSize.width + "x" + optimalSize.height);
        return optimalSize;
    }

    /**
     * 释放摄像头
     */
    private void releaseCamera() {
        // The recorder is stopped before mCamera is released, so stopRecord can relock the camera.
        if (isRecording) {
            stopRecord();
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            isPreviewing = false;
        }
        // A callback never arrives after release, so the focus flag is cleared here or taps would
        // stay blocked.
        isCameraFocusing = false;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(this);
        }
        // Clears the action so getAction no longer reports a finished photo or recording.
        action = ACTION_UNKNOWN;
    }

    /**
     * Needs an open camera. Recorder calls follow MediaRecorder's required order: camera, sources,
     * output format, then encoders, bitrates, file and size, then prepare and start.
     * IllegalStateException, a RuntimeException, is caught first and also deletes the video file;
     * other runtime failures only release the recorder.
     */
    public void startRecord() {
        if (mCamera == null) {
            return;
        }
        try {
            createViewFile();
            L.i(TAG, "startRecord: " + videoFile.exists());
            L.i(TAG, "startRecord: " + videoFile.getAbsolutePath());
            // The profile supplies the bitrates: the 480p profile when the device has one,
            // otherwise QUALITY_HIGH; its frame size is overwritten below.
            CamcorderProfile profile;

            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            } else {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            }
            // The frame size is taken from the supported video sizes.
            Camera.Size videoSize = getVideoSize(viewWidth, viewHeight);
            profile.videoFrameWidth = videoSize.width;
            profile.videoFrameHeight = videoSize.height;
            boolean isFront  = mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mMediaRecorder = new MediaRecorder();
            // The camera must be unlocked before the recorder takes it; releaseMediaRecorder locks
            // it back.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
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
            // 前置摄像头的视频录制是逆向的，需要恢复到正向
            mMediaRecorder.setOrientationHint(isFront? degrees % 180 + 180 : degrees);
            // The recorder previews into the same texture that shows the camera preview.
            mRecorderSurface = new Surface(mSurfaceTexture);
            mMediaRecorder.setPreviewDisplay(mRecorderSurface);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // State and the start callback are set only after start succeeded.
            isRecording = true;
            action = ACTION_RECORD_VIDEO;
            if (onRecordCompleteListener != null) {
                onRecordCompleteListener.onRecordStart();
            }
            L.i(TAG, "startRecord: ");
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            releaseMediaRecorder();
            deleteFile();
        } catch (RuntimeException e) {
            e.printStackTrace();
            releaseMediaRecorder();
        }
    }

    /**
     * Same choice as getOptimalSize with h/w as target ratio, but on a copy so videoSizes keeps
     * its order. Example: a 1080x2340 screen against 1280x720 and 640x480 has no ratio match, so
     * the nearest height, 1280x720, wins. An empty list throws, which startRecord catches.
     */
    private Camera.Size getVideoSize(int w, int h) {
        double targetRatio = (double) h / w;
        Camera.Size optimalSize = null;
        /* Try to find an size match aspect ratio and size */
        L.i(TAG, "getVideoSize: "+ w + "x" + h);
        L.i(TAG, "targetRatio: "+ targetRatio);
        List<Camera.Size> sizes = new ArrayList<>(videoSizes);
        Comparator<Camera.Size> comparator = (lhs, rhs) -> Integer.compare(rhs.width, lhs.width);
        Collections.sort(sizes, comparator);
        boolean isBestDiff = false;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            L.i(TAG, "getVideoSize: "+ size.width + "x" + size.height);
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
                isBestDiff = true;
            }
        }
        /* Cannot find the one match the aspect ratio, ignore the requirement */
        if (!isBestDiff) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        L.i(TAG, "getVideoSize: "+ optimalSize);
        if (optimalSize == null) {
            optimalSize = sizes.get(0);
        }
        L.i(TAG, "getVideoSize: "+ optimalSize.width + "x" + optimalSize.height);
        return optimalSize;
    }

    /**
     * No-op without a recorder. A failing stop is swallowed and the recorder is still released,
     * and onRecordComplete then gets a file that may hold no valid video.
     */
    public void stopRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        try {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            releaseMediaRecorder();
            isRecording = false;
            L.i(TAG, "stopRecord: ");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (onRecordCompleteListener != null) {
            onRecordCompleteListener.onRecordComplete(videoFile);
        }
    }

    /**
     * Resets, then releases the recorder and its surface, and relocks the camera so the app can
     * use it again.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mRecorderSurface != null) {
            mRecorderSurface.release();
            mRecorderSurface = null;
        }
        if (mCamera != null) {
            mCamera.lock();
        }
    }

    /**
     * 创建录制视频的文件
     */
    private void createViewFile() {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File dir = new File(path, "Camera");
        if (!dir.exists()) {
            boolean isCreated = dir.mkdirs();
            L.i(TAG, "Camera mkdirs: %b", isCreated);
        }
        videoFile = new File(dir, "VID_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".mp4");
    }

    /**
     * Called only from startRecord after createViewFile has set videoFile.
     */
    private void deleteFile() {
        if (videoFile.exists()) {
            boolean delete = videoFile.delete();
            L.i(TAG, "deleteFile " + delete);
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    public int getAction() {
        return action;
    }

    public File getVideoFile() {
        return videoFile;
    }

    public File getPictureFile() {
        return pictureFile;
    }

    public void setOnRecordCompleteListener(OnRecordCompleteListener onRecordCompleteListener) {
        this.onRecordCompleteListener = onRecordCompleteListener;
    }

    /**
     * Needed after takePicture, which leaves the preview stopped; a no-op while previewing.
     */
    public void restartPreview() {
        if (mCamera == null) {
            return;
        }
        if (!isPreviewing) {
            // isPreviewing is set back to true here, so later calls do not restart the preview.
            mCamera.startPreview();
            isPreviewing = true;
            action = ACTION_UNKNOWN;
        }
    }

    /**
     * Below Android 6.0 permissions are granted at install, so it returns true. From 6.0 it
     * collects the missing permissions and asks for them with request code 100, but only if the
     * context is an Activity. It returns false whenever any is missing, even after asking.
     */
    private boolean checkUserPermission() {
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsToRequest = new ArrayList<>();
            for (String permission : userPermissions) {
                if (ActivityCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(permission);
                }
            }
            if (permissionsToRequest.size() > 0 && getContext() instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) getContext(), permissionsToRequest.toArray(new String[0]), 100);
            }
            isGranted = permissionsToRequest.size() == 0;
        }
        return isGranted;
    }
}
