/*
 * Owns one Android camera that feeds local video for one call line. When a SurfaceTexture becomes
 * available it claims the camera, starts a background handler thread and asks it to open the
 * camera. On that thread the camera is opened for the line's current face, configured (format,
 * preview size, fps range, rotation) and started with one reused callback buffer. Each preview
 * frame is pushed to the native media layer unless the line is held, and listeners hear about the
 * first frame once. A second surface that arrives while one owns the camera is retried every 500
 * ms on the main looper until the owner's surface is destroyed, which stops the thread and
 * releases the camera.
 */
package com.cynonex.wave.ucm.ui.phone.video;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Size;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.cynonex.wave.ucm.ui.phone.sfu2.AVSJsonUtil2;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.statistics.CallStatisticsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the buffered preview callback in setPreviewCallbackWithBuffer, so onPreviewFrame
 * receives frames from the camera opened on the background thread.
 */
public class LocalCameraManger implements Camera.PreviewCallback {
    private static final String TAG = "LocalCameraManger";
    /**
     * Target rate passed with the supported ranges to CameraUtil.getFpsRange; the returned min/max
     * pair becomes the preview fps range.
     */
    private static final int CAMERA_FRAME_RATE = 15;
    /**
     * Codes 0 to 2 here are handled by LocalHandler on the camera thread.
     */
    private static final int MSG_CAMERA_PREVIEW_CALLBACK = 0;
    private static final int MSG_OPEN_CAMERA = 1;
    private static final int MSG_CONFIGURE_CAMERA = 2;
    /**
     * These codes reuse 0 to 2, but they are only sent to the main-thread mHandler, so they never
     * mix with the camera-thread codes.
     */
    private static final int MSG_CAMERA_SURFACE_AVAILABLE = 0;
    private static final int MSG_CAMERA_SURFACE_DESTROY = 1;
    private static final int MSG_CAMERA_ERROR = 2;
    private static final Size mPreviewSize = new Size(640, 480);
    private static final Size m720Size = new Size(1280, 720);
    private static volatile LocalCameraManger mInstance;
    /**
     * At 12 bits per pixel this is 640 * 480 * 12 / 8 = 460800 bytes, enough for one 640x480 YV12
     * or NV21 frame.
     */
    private final byte[] mBuffer =
            new byte[
                    mPreviewSize.getWidth()
                            * mPreviewSize.getHeight()
                            * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888)
                            / 8];
    /**
     * At 12 bits per pixel this is 1280 * 720 * 12 / 8 = 1382400 bytes, used when mIs720P is true.
     */
    private final byte[] m720PBuffer =
            new byte[
                    m720Size.getWidth()
                            * m720Size.getHeight()
                            * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888)
                            / 8];
    private Camera mCamera;
    private int mCameraIndex;
    private int mFormat;
    private int mRotation = 0;
    private int mVideoSourceType = 0;
    private boolean isCameraResetOk = false;
    private SurfaceTexture mSurface;
    private LocalHandler mLocalHandler;
    private boolean isSharing = false;
    private int mLineId;
    /**
     * Rotation sent with every frame to the native layer; it is recomputed from the camera face
     * and mRotation each time setCameraParam runs.
     */
    private static int mFrameRotation;
    /**
     * Identity hash of the SurfaceTexture that currently owns the camera; null means no surface
     * owns it and the next available surface can claim it.
     */
    private Integer mCameraHashCode = null;
    private HandlerThread mLocalHandlerThread;
    private final List<OnCameraDataChangeListener> mListeners = new ArrayList<>();
    /**
     * Becomes true once listeners have been told about the first frame; releaseCamera and
     * changeOrientation clear it so the next frame notifies them again.
     */
    private volatile boolean hasDataChange = false;
    /**
     * Chooses both the preview size set on the camera and the callback buffer handed to it, so the
     * two always match.
     */
    private boolean mIs720P = true;
    /**
     * Guards surface ownership, so the available and destroyed calls never interleave when
     * claiming or freeing the camera.
     */
    private volatile Object mCameraLock = new Object();

    public LocalCameraManger() {
    }

    /**
     * Double-checked locking on the volatile field creates the shared instance once, even under
     * concurrent first calls.
     */
    public static LocalCameraManger instance() {
        if (mInstance == null) {
            synchronized (LocalCameraManger.class) {
                if (mInstance == null) {
                    mInstance = new LocalCameraManger();
                }
            }
        }
        return mInstance;
    }

    /**
     * Releases before flipping the face so the new face is opened from a clean state. All of it
     * runs on the camera thread, where frames arrive and setup runs, so neither meets a released
     * or null camera. Assumes mLocalHandler exists, so a surface must already be available.
     */
    public void switchCameraFace() {
        UCMLog.d(TAG, "switchCameraFace");
        mLocalHandler.post(() -> {
            releaseCamera();
            getCurrentLine().mCurrentCameraFace =
                    getCurrentLine().mCurrentCameraFace == Camera.CameraInfo.CAMERA_FACING_BACK
                            ? Camera.CameraInfo.CAMERA_FACING_FRONT
                            : Camera.CameraInfo.CAMERA_FACING_BACK;
            mLocalHandler.sendEmptyMessage(MSG_OPEN_CAMERA);
        });
    }

    /**
     * If stopping the preview throws, the camera is released and nulled, and setCameraParam then
     * only logs and returns; nothing reopens it here. Runs on the camera thread for
     * MSG_CONFIGURE_CAMERA, and on the caller's thread when changeOrientation configures at once.
     */
    public void configureCamera() {
        UCMLog.d(TAG, "changeOrientation configureCamera: ");

        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                try {
                    mCamera.release();
                } catch (RuntimeException re) {
                    re.printStackTrace();
                }
                mCamera = null;
                UCMLog.d(TAG, "configureCamera Exception:" + e);
            }
        }
        UCMLog.d(TAG, "configureCamera setCameraParam!");
        setCameraParam(mSurface);
    }

    /**
     * Focus is stopped before the preview and the camera are released. mCamera is nulled even if
     * release throws, so later calls see no camera rather than a half-released one.
     */
    private void releaseCamera() {
        if (mCamera == null) {
            return;
        }
        try {
            CameraFocusManager.stopFocus();
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mCamera = null;
        hasDataChange = false;
    }

    /**
     * Claims the camera for this surface if no surface owns it; otherwise the same call is
     * replayed on the main looper after 500 ms until the owner lets go.
     */
    public void onLocalTextureAvailable(int lineId, SurfaceTexture surface, boolean is720P) {
        synchronized (mCameraLock) {
            int cKey = System.identityHashCode(surface);
            UCMLog.d(
                    TAG,
                    "onLocalTextureAvailable lineId :"
                            + mLineId
                            + " ,mCameraHashCode:"
                            + mCameraHashCode
                            + "//"
                            + cKey);
            if (mCameraHashCode != null) {
                // another surface still owns the camera; retry later
                UCMLog.d(TAG, "onLocalTextureAvailable delay hashCode:" + cKey);
                // arg2 carries the 720p flag as 1 or 0, so the replay in mHandler rebuilds exactly
                // the same arguments.
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_CAMERA_SURFACE_AVAILABLE;
                msg.arg1 = lineId;
                msg.obj = surface;
                msg.arg2 = is720P ? 1 : 0;
                mHandler.sendMessageDelayed(msg, 500);
            } else {
                // The thread is started and mSurface, mLineId and mIs720P are set before
                // MSG_OPEN_CAMERA is sent, so the camera thread reads the new values when it opens
                // and configures.
                mCameraHashCode = cKey;
                createHandlerThread();
                this.mSurface = surface;
                this.mLineId = lineId;
                this.mIs720P = is720P;
                AVSJsonUtil2.setVideoDirection(is720P);
                mLocalHandler.sendEmptyMessage(MSG_OPEN_CAMERA);
                isSharing = true;
            }
        }
    }

    /**
     * Worked cases: connect type 0 with auto video on and a wave line gives true; the same without
     * a wave line gives false; any other connect type, or auto video off, gives true.
     */
    public static boolean is720P(LineObj line) {
        boolean videoAuto = SharePreferenceUtil.isVideoAuto(UCMConfig.instance().getAppContext());
        if (line.mConnectType == 0 && videoAuto) {
            if (line.isWaveType()) return true;
            else {
                return false;
            }
        }
        return true;
    }

    /**
     * A surface that does not own the camera is reposted every 500 ms while its own available
     * request is still pending; otherwise the request is dropped.
     */
    public void onLocalTextureDestroyed(int lineId, SurfaceTexture surface) {
        synchronized (mCameraLock) {
            int cKey = System.identityHashCode(surface);
            UCMLog.d(
                    TAG,
                    "onLocalTextureDestroyed lineId :"
                            + mLineId
                            + " ,mCameraHashCode:"
                            + mCameraHashCode
                            + "//"
                            + cKey);
            // Only the owning surface's destroy frees the camera; a destroy for any other surface
            // never touches the running camera.
            if (mCameraHashCode != null && cKey == mCameraHashCode) {
                isSharing = false;
                // The thread is stopped and joined before the camera is released so no work still
                // running on it can open the camera afterwards.
                releaseHandlerThread();
                releaseCamera();
                mCameraHashCode = null;
                // The owner's surface is released here, after the camera has stopped using it as a
                // preview texture.
                mSurface.release();
                mSurface = null;
            } else if (mHandler.hasMessages(MSG_CAMERA_SURFACE_AVAILABLE, surface)) {
                UCMLog.d(TAG, "onLocalTextureAvailable delay hashCode:" + cKey);
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_CAMERA_SURFACE_DESTROY;
                msg.arg1 = lineId;
                msg.obj = surface;
                mHandler.sendMessageDelayed(msg, 500);
            }
        }
    }

    /**
     * getLooper waits until the new thread's looper is ready, so LocalHandler is bound to it and
     * opening, configuring and the callback registration all run on that thread.
     */
    private void createHandlerThread() {
        mLocalHandlerThread = new HandlerThread("cameraSubThread");
        mLocalHandlerThread.start();
        mLocalHandler = new LocalHandler(mLocalHandlerThread.getLooper());
        UCMLog.d(TAG, "createHandlerThread ");
    }

    /**
     * quit makes the looper stop without running the messages still queued, and join waits for any
     * message already running. If the wait is interrupted, the thread's interrupt status is
     * restored.
     */
    private void releaseHandlerThread() {
        if (mLocalHandlerThread != null) {
            mLocalHandlerThread.quit();
            try {
                mLocalHandlerThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mLocalHandlerThread = null;
        }
        if (mLocalHandler != null) {
            mLocalHandler.removeCallbacksAndMessages(this);
            mLocalHandler = null;
        }
        UCMLog.d(TAG, "releaseHandlerThread ");
    }

    /**
     * If getCameraInfo throws, info keeps its defaults (orientation 0, back facing). Worked case:
     * a front camera at 270 with display degrees 90 gives (270 + 90) % 360 = 0, then 0. A back
     * camera at 90 with 90 gives (90 - 90 + 360) % 360 = 0.
     */
    private void setCameraDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(mCameraIndex, info);
        } catch (Exception e) {
            UCMLog.d(TAG, "setCameraDisplayOrientation Exception : " + e);
        }
        int rotation = mRotation;
        int degrees = CameraUtil.getDisplayRotation(rotation);
        int cameraOrientation = info.orientation;
        UCMLog.d(
                TAG,
                "setCameraDisplayOrientation cameraOrientation :"
                        + cameraOrientation
                        + " ,face :"
                        + info.facing);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraOrientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else {
            result = (cameraOrientation - degrees + 360) % 360;
        }
        UCMLog.d(
                TAG,
                "setCameraDisplayOrientation result ==="
                        + result
                        + ", rotation :"
                        + rotation);
        mCamera.setDisplayOrientation(result);
    }

    /**
     * YV12 is preferred and maps to mFormat 0; NV21 maps to mFormat 2. mFormat goes with every
     * frame so the native layer knows the layout.
     */
    private void setCameraFormat(Camera.Parameters parameters) {
        List<Integer> formats = parameters.getSupportedPreviewFormats();
        for (Integer format : formats) {
            UCMLog.d("format :" + format);
        }
        if (formats.contains(ImageFormat.YV12)) {
            parameters.setPreviewFormat(ImageFormat.YV12);
            mFormat = 0;
        } else if (formats.contains(ImageFormat.NV21)) {
            parameters.setPreviewFormat(ImageFormat.NV21);
            mFormat = 2;
        } else {
            parameters.setPreviewFormat(formats.get(0));
            parameters.setPreviewFormat(ImageFormat.YV12);
            mFormat = 0;
        }
    }

    /**
     * isCameraResetOk is false for the whole setup and becomes true only after startPreview and
     * focus start succeed; changeOrientation uses it to tell whether a configuration is still in
     * progress.
     */
    private void setCameraParam(SurfaceTexture surface) {
        if (mCamera == null) {
            UCMLog.d(TAG, "setCameraParam camera is null !");
            return;
        }
        UCMLog.d(TAG, "setCameraParam camera !");
        isCameraResetOk = false;
        try {
            Camera.Parameters parameters = this.mCamera.getParameters();
            setCameraFormat(parameters);
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

            for (Camera.Size size : sizes) {
                UCMLog.d(TAG, "sizes:" + size.width + "//" + size.height);
            }
            if (mIs720P) {
                parameters.setPreviewSize(m720Size.getWidth(), m720Size.getHeight());
            } else {
                parameters.setPreviewSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            }
            UCMLog.d(
                    TAG,
                    "preview width :"
                            + parameters.getPreviewSize().width
                            + ",height :"
                            + parameters.getPreviewSize().height);
            List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
            int[] ints = CameraUtil.getFpsRange(fpsRanges, CAMERA_FRAME_RATE);
            UCMLog.d(TAG, "late-----------:" + ints[0] + "_max:" + ints[1]);
            parameters.setPreviewFpsRange(ints[0], ints[1]);
            // Computed here, before parameters are applied, so frames from the new preview carry
            // the rotation for the current face and orientation.
            mFrameRotation =
                    CameraUtil.getFrameRotation(getCurrentLine().mCurrentCameraFace, mRotation);

            setCameraDisplayOrientation();
            // Only queued: when setCameraParam runs on the camera thread, the callback is
            // registered after this method returns, which is after the buffer is added and the
            // preview has started.
            mLocalHandler.sendEmptyMessage(MSG_CAMERA_PREVIEW_CALLBACK);
            this.mCamera.setParameters(parameters);
            // Only one buffer is given; onPreviewFrame must hand it back after each frame, or no
            // further frames are delivered.
            this.mCamera.addCallbackBuffer(mIs720P?m720PBuffer:mBuffer);
            this.mCamera.setPreviewTexture(surface);
            this.mCamera.startPreview();
            CameraFocusManager.startFocus(UCMConfig.instance().getAppContext(), this.mCamera);
            isCameraResetOk = true;
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.d(TAG, "setCameraParam Exception :" + e.getMessage());
            // The error toast is posted to the main looper, and only while the camera thread still
            // exists.
            if (mLocalHandler != null) {
                mHandler.sendEmptyMessage(MSG_CAMERA_ERROR);
            }
        }
    }

    public boolean isSharing() {
        return isSharing;
    }

    /**
     * On failure mCamera becomes null, so the setCameraParam that follows in the open path only
     * logs and returns. mCameraIndex changes only after a successful open.
     */
    private void openIndexCamera(int cameraIndex) {
        try {
            this.mCamera = Camera.open(cameraIndex);
            mCameraIndex = cameraIndex;
            // The source type passed with each frame is 2 when the line's camera faces
            // back, otherwise 1.
            mVideoSourceType =
                    (getCurrentLine().mCurrentCameraFace == Camera.CameraInfo.CAMERA_FACING_BACK
                            ? 2
                            : 1);
            CallStatisticsListener.getInstance().onOpenCamera(mLineId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            UCMLog.d(TAG, " openCamera e: " + e.getMessage());
            this.mCamera = null;
        }
    }

    /**
     * True only when the device reports more than one camera.
     */
    public static boolean canSwitchCameraFace() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        return cameraCount > 1;
    }

    /**
     * Runs on the main looper: it replays deferred available and destroyed calls and shows the
     * camera-failure toast.
     */
    private Handler mHandler =
            new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);
                    switch (msg.what) {
                        case MSG_CAMERA_SURFACE_AVAILABLE:
                            onLocalTextureAvailable(msg.arg1, (SurfaceTexture) msg.obj, msg.arg2==1);
                            break;
                        case MSG_CAMERA_SURFACE_DESTROY:
                            onLocalTextureDestroyed(msg.arg1, (SurfaceTexture) msg.obj);
                            break;
                        case MSG_CAMERA_ERROR:
                            Toast.makeText(
                                            UCMConfig.instance().getAppContext(),
                                            R.string.initcamarafail,
                                            Toast.LENGTH_LONG)
                                    .show();
                            break;
                    }
                }
            };

    /**
     * Bound to the camera thread. An open request both opens and configures the camera in the same
     * message, so configuration always sees the camera just opened.
     */
    private class LocalHandler extends Handler {

        public LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CAMERA_PREVIEW_CALLBACK:
                    setPreviewCallbackWithBuffer();
                    break;
                case MSG_OPEN_CAMERA:
                    openCamera();
                    UCMLog.d(TAG, "setCameraParam MSG_OPEN_CAMERA!");
                    setCameraParam(mSurface);
                    break;
                case MSG_CONFIGURE_CAMERA:
                    configureCamera();
                    break;
            }
        }
    }

    /**
     * With one camera, the line's face is overwritten by that camera's facing so later frames
     * carry the matching source type. With several cameras, the first one whose facing matches the
     * line's face is opened; if none matches, nothing is opened and mCamera is unchanged.
     */
    private void openCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        UCMLog.d(TAG, "cameraCount :" + cameraCount);
        if (cameraCount == 1) {
            Camera.getCameraInfo(0, cameraInfo);
            getCurrentLine().mCurrentCameraFace = cameraInfo.facing;
            openIndexCamera(0);
        } else {
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == getCurrentLine().mCurrentCameraFace) {
                    openIndexCamera(i);
                    break;
                }
            }
        }
    }

    /**
     * Only stores the rotation; it takes effect the next time setCameraParam runs.
     */
    public void setOrientation(int rotation) {
        UCMLog.d(TAG, "changeOrientation nnn: " + rotation);
        mRotation = rotation;
    }

    /**
     * While a camera is open and its last configuration has not finished, reconfiguration is
     * deferred 200 ms on the camera thread, replacing any earlier pending request. Otherwise it is
     * configured at once on the calling thread.
     */
    public synchronized void changeOrientation(int rotation) {
        UCMLog.d(TAG, "changeOrientation bbbb: " + rotation);
        hasDataChange = false;
        mRotation = rotation;
        if (mCamera != null && !isCameraResetOk) {
            if (mLocalHandler == null) {
                UCMLog.d(TAG, "changeOrientation mLocalHandler is null");
                return;
            }
            UCMLog.d(TAG, "changeOrientation delay!");
            mLocalHandler.removeMessages(MSG_CONFIGURE_CAMERA);
            Message msg = new Message();
            msg.what = MSG_CONFIGURE_CAMERA;
            msg.arg1 = rotation;
            mLocalHandler.sendMessageDelayed(msg, 200);
        } else {
            isCameraResetOk = false;
            configureCamera();
        }
    }

    /**
     * Any exception, including a null mCamera after a failed open, is only printed, and frames
     * then do not arrive.
     */
    private void setPreviewCallbackWithBuffer() {
        try {
            mCamera.setPreviewCallbackWithBuffer(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looked up fresh from mLineId on every call, so it reflects the line's current state and
     * camera face.
     */
    private LineObj getCurrentLine() {
        return LineStatusBase.instance().getLineObj(mLineId);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        LineObj lineObj = getCurrentLine();
        if (lineObj.mState != LineStatusBase.STATUS_ONHOLD && !lineObj.mIsHeld) {
            int width = mIs720P?m720Size.getWidth():mPreviewSize.getWidth();
            int height = mIs720P?m720Size.getHeight():mPreviewSize.getHeight();
            MediaJNI.instance()
                    .AVS_PushVideoData(
                            mVideoSourceType,
                            data,
                            width,
                            height,
                            mFormat,
                            mFrameRotation,
                            0);
        }
        try {
            if (mCamera != null) {
                // Hands the single buffer back so the camera can fill it with the next frame.
                mCamera.addCallbackBuffer(mIs720P?m720PBuffer:mBuffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.e(TAG, "onPreviewFrame Exception:" + e);
        }
        notifyCameraDataChanged();
    }

    /**
     * Listeners are called only for the first frame after hasDataChange was last cleared; later
     * frames return at once.
     */
    private void notifyCameraDataChanged() {
        if (hasDataChange) return;
        hasDataChange = true;
        UCMLog.d(TAG, "has first frame camera data ");
        UCMLog.d(TAG, "mListeners " + mListeners.size());
        for (OnCameraDataChangeListener listener : mListeners) {
            listener.onCameraDataChanged(true);
            UCMLog.d(TAG, "notify first frame camera data ");
        }
    }

    public boolean hasDataChange() {
        return hasDataChange;
    }

    public boolean hasCameraData() {
        return hasDataChange;
    }

    /**
     * A listener already in the list, by equals, is not added twice, so it is notified once per
     * first frame.
     */
    public void registerCameraDataChangeListener(OnCameraDataChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
            UCMLog.d(TAG, "registerCameraDataChangeListener");
        }
    }

    public void unregisterCameraDataChangeListener(OnCameraDataChangeListener listener) {
        mListeners.remove(listener);
        UCMLog.d(TAG, "unregisterCameraDataChangeListener");
    }

    public interface OnCameraDataChangeListener {

        void onCameraDataChanged(boolean isCameraData);
    }
}
