/*
 * Shows a local camera preview in a TextureView and pushes each preview frame to MediaJNI, with
 * its size, a pixel-format code and a rotation, for the line given at construction. When the
 * texture becomes available, message 5 on a dedicated HandlerThread opens the camera whose facing
 * matches the line's mCurrentCameraFace and runs setupCamera. setupCamera fixes the format, the
 * 640x480 size, the frame-rate range and one callback buffer, starts the preview and queues
 * message 0 to attach the buffered preview callback. Screen rotation enters through
 * changeOrientation, which recomputes mCameraOrientation in calculateOrientation and restarts the
 * preview through resetCamera, retrying after 200 ms while a setup has not finished. mCamera,
 * mCameraOrientation and isCameraResetOk are shared by the handler thread, the preview callback
 * and callers of the public methods; destroying the texture releases the camera, and
 * onDestroyCamera quits the thread.
 */
package com.cynonex.wave.ucm.video.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.cynonex.wave.ucm.video.CameraFocusManager;
import com.cynonex.wave.ucm.video.CameraSize;
import com.garnelio.common.Log;
import com.garnelio.phone.base.LineObj;
import com.garnelio.phone.base.LineStatusBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends LinearLayout {
    private static final boolean PRINT_LOG = false;
    private static final String TAG = "CameraView";

    private Context mContext;
    /**
     * The single frame buffer handed to the camera; setupCamera sizes it to width * height * 3 / 2
     * bytes, and the preview callback requeues it after every frame.
     */
    private byte[] mBuffer;
    private int mFormat;
    private Camera mCamera;
    private int mCameraIndex;
    /**
     * Rotation sent with every frame to AVS_PushVideoData; set from the sensor orientation on
     * open, then overwritten by calculateOrientation or the landscape-device adjustment in
     * openIndexCamera.
     */
    private int mCameraOrientation;
    private TextureView mTextureSmall;
    /**
     * Format code passed to AVS_PushVideoData: 0 when the preview is YV12, 2 when it is NV21.
     */
    private int mAVSFormate;
    private HandlerThread handlerThread;
    private LocalHandler mLocalHandler;
    /**
     * Stays -1 until onOrientationChange stores an ActivityInfo screen orientation;
     * openIndexCamera checks it to decide whether calculateOrientation can be applied on open.
     */
    private int mScreenOrientation = -1;
    /**
     * Sensor orientation of the camera last opened, as reported by CameraInfo;
     * calculateOrientation uses it only for front cameras and matches only 90 and 270.
     */
    private int mCameraDefaultOrientation = 270;
    private boolean isOpen = false;
    private int mLineId;
    /**
     * Last Surface.ROTATION_* passed to changeOrientation; setCameraDisplayOrientation turns it
     * into degrees.
     */
    private int mRotation = Surface.ROTATION_0;
    private int mWidth;
    private int mHeight;
    private long lastTime;

    public CameraView(Context context, int lineId) {
        super(context);
        UCMLog.d(TAG, "CameraViewssssssssssss :");

        mLineId = lineId;
        UCMLog.d(TAG, "mLineId :" + lineId);

        // Camera.open is called from this thread's looper through LocalHandler, so the camera's
        // preview callbacks are delivered on this thread rather than the UI thread.
        handlerThread = new HandlerThread("cameraSubThread");
        handlerThread.start();
        mLocalHandler = new LocalHandler(handlerThread.getLooper());
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ucm_camera, this, true);
        mTextureSmall = (TextureView) findViewById(R.id.meeting_camera_local);
        ImageView changeCamera = (ImageView) findViewById(R.id.camera_change);
        // Applies the non-landscape vertical scale to the preview texture before it is first
        // shown.
        setCameraPortrait(false);
        changeCamera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeCamera();
            }
        });

        // The listener starts the camera only once the texture exists, because setupCamera needs
        // its SurfaceTexture.
        mTextureSmall.setSurfaceTextureListener(mSurfaceTextureListener);
    }

    /**
     * Runs on the handler thread for each filled buffer; frames are pushed only while the line's
     * mState is not 5 and the line is not held.
     */
    private android.hardware.Camera.PreviewCallback mPreviewCallback = new android.hardware.Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            LineObj lineObj = getCurrentLine();
            if (lineObj.mState != 5 && !lineObj.mIsHeld) {
                // On the isGXV devices a 180 rotation is rewritten to 0 in the field itself, so
                // later frames also send 0 until the orientation is recomputed.
                if (Common.isGXV() && mCameraOrientation == 180) {
                    mCameraOrientation = 0;
                }
                MediaJNI.instance().AVS_PushVideoData(0, data, mWidth, mHeight, mAVSFormate, mCameraOrientation, 0);
            }
            // The buffer is requeued even when the frame is not pushed; with
            // setPreviewCallbackWithBuffer the camera drops frames while no buffer is queued, so
            // skipping this would stop all later callbacks.
            mCamera.addCallbackBuffer(mBuffer);
        }
    };


    /**
     * Registered only from message 0, which setupCamera queues after preview setup; failures are
     * printed and leave no callback attached.
     */
    private void setPreviewCallbackWithBuffer() {
        try {
            mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LineObj getCurrentLine() {
        return LineStatusBase.instance().getLineObj(mLineId);
    }

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself once the
            // camera has been let go.
            onLocalTextureDestroyed(surface);
            return true;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            onLocalTextureAvailable(surface, width, height);
        }
    };


    /**
     * Quitting the looper drops any pending LocalHandler messages; releasing the camera happens in
     * onLocalTextureDestroyed.
     */
    public void onDestroyCamera() {
        UCMLog.d(TAG, "ffffffffffffffffffffffffffff :onDestroyCamera");
        handlerThread.quit();
        handlerThread = null;
    }

    /**
     * Picks one of two fixed vertical scale factors for the preview texture; the horizontal scale
     * is left unchanged.
     */
    public void setCameraPortrait(boolean isLandScape) {
        Log.d(TAG, "setCameraPortrait :" + isLandScape);
        mTextureSmall.setScaleY(isLandScape ? 1.363f : 2.353f);
    }

    /**
     * The current camera is released before the line's face is flipped between 0 and 1. Message 5
     * then reopens and sets up the camera with the new face. All of it runs on the handler thread,
     * where frames arrive and setup runs, so neither meets a released or null camera.
     */
    public void changeCamera() {
        mLocalHandler.post(() -> {
            if (mCamera == null) return;
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            // On a device with a single camera, openCamera overwrites this flipped face with that
            // camera's facing, so the flip has no lasting effect there.
            if (getCurrentLine().mCurrentCameraFace == 0) {
                getCurrentLine().mCurrentCameraFace = 1;
            } else {
                getCurrentLine().mCurrentCameraFace = 0;
            }
            mLocalHandler.sendEmptyMessage(5);
        });
    }

    /**
     * Prefers continuous-picture focus, then continuous-video; when neither is supported the
     * parameters are not written at all.
     */
    public void setFocusMode() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(parameters);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            mCamera.setParameters(parameters);
        }
    }

    private boolean isSharing = false;

    /**
     * Frees the camera when the preview texture goes away; if any step throws, mCamera is still
     * cleared so later setup calls return early instead of using a half-released camera.
     */
    public void onLocalTextureDestroyed(SurfaceTexture surface) {
        isSharing = false;
        Log.d(TAG, "onLocalTextureDestroyed");
        if (mCamera != null) {
            try {
                CameraFocusManager.stopFocus();
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
                closeEncoder();
            } catch (RuntimeException e) {
                e.printStackTrace();
                mCamera = null;
            }
        }
    }


    /**
     * Computes the preview display rotation from the sensor orientation and mRotation; if
     * getCameraInfo fails, info keeps its defaults and the camera is treated as back-facing with
     * orientation 0.
     */
    private void setCameraDisplayOrientation() {
        int rotation;
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        try {
            android.hardware.Camera.getCameraInfo(mCameraIndex, info);
        } catch (Exception e) {
            Log.d(TAG, "setCameraDisplayOrientation Exception : " + e);
        }

        switch (mRotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }
        int result;
        // Front cameras are mirrored, so the sum is negated: sensor 270 with rotation 90 gives
        // (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + rotation) % 360;
            result = (360 - result) % 360;
        } else {
            // Back camera example: sensor 90 with rotation 90 gives (90 - 90 + 360) % 360 = 0; the
            // added 360 keeps the result non-negative.
            result = (info.orientation - rotation + 360) % 360;
        }

        Log.d(TAG, "setCameraDisplayOrientation result ===" + result);

        mCamera.setDisplayOrientation(result);
    }

    /**
     * Fixed target of 15 fps; getFpsRange multiplies it by 1000 because Camera fps ranges are
     * given in thousandths of a frame per second.
     */
    private int getFrameRate() {

        Log.d(TAG, "getFrameRate=================");
        int fps_video = 15;
        Log.d(TAG, "getFrameRate=================" + fps_video);
        return fps_video;
    }


    public void setLocalCamera(boolean isOpen) {
        if (!isOpen) {
            closeEncoder();
        }
        this.isOpen = isOpen;
    }

    /**
     * Picks the supported range whose maximum is nearest the 15000 target, then, among ranges
     * sharing that maximum, the one whose minimum is nearest the target.
     */
    private int[] getFpsRange(List<int[]> lvs) {
        int fps_video = getFrameRate() * 1000;
        int[] res = new int[2];
        // Starting from the last entry's distance with <= means that on equal distances the later
        // entry wins: for [10000,10000] and [20000,20000] both are 5000 away, so [20000,20000] is
        // kept.
        int minValue = Math.abs(lvs.get(lvs.size() - 1)[1] - fps_video);

        for (int[] rs : lvs) {
            Log.d(TAG, rs[0] + "  ~  " + rs[1]);
            int cValue = Math.abs(rs[1] - fps_video);
            if (cValue <= minValue) {
                res[1] = rs[1];
                res[0] = rs[0];
                minValue = cValue;
            }
        }
        // Strict < keeps the first pass's choice on ties: for [5000,15000] then [10000,15000], the
        // first pass ends on [10000,15000] and the second finds no minimum nearer than 5000, so it
        // stays.
        minValue = Math.abs(res[0] - fps_video);
        for (int[] rs : lvs) {
            if (rs[1] == res[1]) {
                int cValue = Math.abs(rs[0] - fps_video);
                if (cValue < minValue) {
                    res[0] = rs[0];
                    minValue = cValue;
                }
            }
        }

        Log.d(TAG, "getFpsRange results :" + res[0] + "         " + res[1]);
        return res;
    }

    /**
     * False from the start of setupCamera until the preview has started; changeOrientation defers
     * itself while a camera exists and this is false.
     */
    private boolean isCameraResetOk = false;

    /**
     * Reconfigures the already opened camera and starts the preview; a RuntimeException anywhere
     * leaves isCameraResetOk false and shows the failure toast.
     */
    private void setupCamera(SurfaceTexture surface) {
        if (mCamera == null) return;
        isCameraResetOk = false;
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<Integer> formats = parameters.getSupportedPreviewFormats();
            for (int value : formats) {
                Log.d("format :" + value);
            }
            // YV12 is preferred over NV21; the chosen format decides the code sent with every
            // frame.
            if (formats.contains(ImageFormat.YV12)) {
                parameters.setPreviewFormat(ImageFormat.YV12);
                mAVSFormate = 0;
            } else if (formats.contains(ImageFormat.NV21)) {
                parameters.setPreviewFormat(ImageFormat.NV21);
                mAVSFormate = 2;
            } else {
                parameters.setPreviewFormat(formats.get(0));
                parameters.setPreviewFormat(ImageFormat.YV12);
                mAVSFormate = 0;
            }
            mCamera.setParameters(parameters);
            setCameraDisplayOrientation();
            Log.d(TAG, "FEC: send pkt video frame src late-----------" + ":" + "setupCamera");
            // When setupCamera runs on the handler thread, message 0 is handled only after it
            // returns, so the callback is attached after the preview has started and the buffer is
            // queued.
            mLocalHandler.sendEmptyMessage(0);

            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            List<CameraSize> listSize = new ArrayList<>();
            for (Camera.Size size : sizes) {
                Log.d(TAG, "sizes:" + size.width + "//" + size.height);
                listSize.add(new CameraSize(size.width, size.height));
            }

            // The size is fixed at 640x480 whatever the supported list holds; mWidth and mHeight
            // are read back from the parameters.
            parameters.setPreviewSize(640, 480);

            mWidth = parameters.getPreviewSize().width;
            mHeight = parameters.getPreviewSize().height;
            Log.d(TAG, "mWidth===" + mWidth + ",mHeight==" + mHeight);


            int[] range = getFpsRange(parameters.getSupportedPreviewFpsRange());
            Log.d(TAG, "late-----------:" + range[0] + "_max:" + range[1]);
            parameters.setPreviewFpsRange(range[0], range[1]);
            mCamera.setParameters(parameters);

            // 12 bits per pixel for YV12 and NV21: 640 * 480 * 3 / 2 = 460800 bytes.
            mBuffer = new byte[mWidth * mHeight * 3 / 2];
            mFormat = parameters.getPreviewFormat();
            Log.d(TAG, "setupCamera sssss initEncoder mCameraOrientation===========" + mCameraOrientation);

            mCamera.addCallbackBuffer(mBuffer);
            try {
                // A failed setPreviewTexture is only printed; the preview is still started.
                mCamera.setPreviewTexture(surface);
            } catch (IOException t) {
                t.printStackTrace();
            }
            mCamera.startPreview();
            CameraFocusManager.startFocus(mContext, mCamera);
            isCameraResetOk = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.d(TAG, "setupCamear RuntimeException ==" + e.getMessage());
            Toast.makeText(mContext, R.string.initcamarafail, 1).show();
        }

    }

    /**
     * Only queues message 5, so opening and setting up run on the handler thread; isSharing is set
     * before that work is done.
     */
    public void onLocalTextureAvailable(SurfaceTexture texture, int width, int height) {
        Log.d(TAG, "onLocalTextureAvailable");
        mLocalHandler.sendEmptyMessage(5);
        isSharing = true;
    }

    public boolean isSharing() {
        return isSharing;
    }

    /**
     * Opens the camera at cameraIndex and derives mCameraOrientation; on failure mCamera becomes
     * null, so setupCamera returns without work.
     */
    private void openIndexCamera(int cameraIndex, android.hardware.Camera.CameraInfo cameraInfo) {
        try {
            mCamera = android.hardware.Camera.open(cameraIndex);
            mCameraIndex = cameraIndex;
            Log.d(TAG, cameraInfo.orientation + "    " + mCameraOrientation);
            mCameraOrientation = cameraInfo.orientation;
            mCameraDefaultOrientation = cameraInfo.orientation;
            // Once a screen orientation has been recorded, the table in calculateOrientation
            // replaces the raw sensor value.
            if (mScreenOrientation != -1) {
                calculateOrientation(mScreenOrientation);
            } else if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE && getCurrentLine().mCurrentCameraFace == 1) {
                mCameraOrientation = mCameraOrientation + 180;
                mCameraOrientation = mCameraOrientation % 360;
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.d(TAG, " openCamera e: " + e.getMessage());
            mCamera = null;
        }

    }


    /**
     * Chooses the camera to open from the line's mCurrentCameraFace; if no camera matches, nothing
     * is opened and mCamera keeps its previous value.
     */
    private void openCamera() {
        android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        Log.d(TAG, "cameraCount" + numberOfCameras);

        // With one camera there is no choice, so the line's face is set to whatever that camera
        // faces.
        if (numberOfCameras == 1) {
            Log.d(TAG, "cameraInfo.facing :" + cameraInfo.facing);
            Camera.getCameraInfo(0, cameraInfo);
            getCurrentLine().mCurrentCameraFace = cameraInfo.facing;
            openIndexCamera(0, cameraInfo);
            return;
        }


        // The first camera whose facing equals the line's face is opened; later matches are
        // ignored.
        for (int i = 0; i < numberOfCameras; i++) {
            Log.d(TAG, "cameraInfo.facing :" + cameraInfo.facing);
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == getCurrentLine().mCurrentCameraFace) {
                openIndexCamera(i,cameraInfo);
                break;
            }
        }
        Log.d(TAG, "openCamera mCameraOrientation=====================" + mCameraOrientation);
    }


    /**
     * Entry point for rotation changes; mRotation is stored first so a deferred retry and the next
     * setup both use the newest rotation.
     */
    public void changeOrientation(int rotation) {
        Log.d(TAG, "judgeOrientation rotation===========" + rotation);
        int rotation2 = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
        Log.d(TAG, "judgeOrientation rotation2 ================" + rotation2);
        mRotation = rotation;
        Log.d(TAG, "changeOrientation nochange :" + isCameraResetOk);
        // While a setup is in flight, the change is retried after 200 ms; removeMessages keeps
        // only the latest pending retry.
        if (mCamera != null && !isCameraResetOk) {
            Log.d(TAG, "changeOrientation nochange");
            Message msg = new Message();
            msg.what = MSG_CAMERA;
            msg.arg1 = rotation;
            mCameraHandler.removeMessages(MSG_CAMERA);
            mCameraHandler.sendMessageDelayed(msg, 200);
            return;
        }
        // Cleared here so that further calls arriving before resetCamera finishes are deferred.
        isCameraResetOk = false;
        if (rotation!=rotation2){
            Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
        // Maps Surface rotations to ActivityInfo screen orientations; 90 and 270 are skipped when
        // the configuration orientation already equals the target constant.
        if (rotation == Surface.ROTATION_0) {
            onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (rotation == Surface.ROTATION_90 && getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (rotation == Surface.ROTATION_180) {
            onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (rotation == Surface.ROTATION_270 && getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        }
    }

    /**
     * What code for mCameraHandler; separate from the what codes of LocalHandler, which has its
     * own queue.
     */
    private static final int MSG_CAMERA = 0;


    /**
     * Records the orientation so later camera opens reuse it, then recomputes the frame rotation
     * and restarts the preview on the calling thread.
     */
    private void onOrientationChange(int orientation) {
        Log.d(TAG, "onOrientationChange========== : " + orientation);
        mScreenOrientation = orientation;
        calculateOrientation(orientation);
        resetCamera();

    }

    // Stops the running preview and sets the camera up again on the local texture
    public void resetCamera() {
        // The camera stays open and only the preview is stopped; if stopping throws, mCamera is
        // cleared and setupCamera then returns at once.
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                mCamera = null;
            }
            closeEncoder();
        }
        setupCamera(mTextureSmall.getSurfaceTexture());
    }

    /**
     * Created with the constructing thread's looper; it carries the deferred rotation retries
     * queued by changeOrientation.
     */
    private Handler mCameraHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // super has no callback or handleMessage work here; the retry re-enters
            // changeOrientation with the rotation kept in arg1.
            super.dispatchMessage(msg);
            if (msg.what == MSG_CAMERA) {
                changeOrientation(msg.arg1);
            }

        }
    };

    /**
     * Fills mCameraOrientation from a fixed table keyed by the device's default orientation, the
     * screen orientation and the line's camera face; unmatched screen orientations, and front
     * cameras whose sensor is neither 90 nor 270, keep the previous value.
     */
    public void calculateOrientation(int screenOrientation) {
        LineObj lineObj = getCurrentLine();

        // Example for a portrait-default device in LANDSCAPE: back camera gives 0, a front camera
        // with sensor 270 gives 0, one with sensor 90 gives 180.
        if (getDeviceDefaultOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                if (lineObj.mCurrentCameraFace == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCameraOrientation = 90;
                } else {
                    if (mCameraDefaultOrientation == 270) {
                        mCameraOrientation = 270;
                    } else if (mCameraDefaultOrientation == 90) {
                        mCameraOrientation = 90;
                    }
                }
            } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (lineObj.mCurrentCameraFace == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCameraOrientation = 0;
                } else {
                    if (mCameraDefaultOrientation == 270) {
                        mCameraOrientation = 0;
                    } else if (mCameraDefaultOrientation == 90) {
                        mCameraOrientation = 180;
                    }
                }
            } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                if (lineObj.mCurrentCameraFace == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCameraOrientation = 270;
                } else {
                    if (mCameraDefaultOrientation == 270) {
                        mCameraOrientation = 90;
                    } else if (mCameraDefaultOrientation == 90) {
                        mCameraOrientation = 270;
                    }
                }
            } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                if (lineObj.mCurrentCameraFace == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCameraOrientation = 180;
                } else {
                    if (mCameraDefaultOrientation == 270) {
                        mCameraOrientation = 180;
                    } else if (mCameraDefaultOrientation == 90) {
                        mCameraOrientation = 0;
                    }
                }
            }


        } else {
            // On landscape-default devices the sensor orientation is not consulted; only the
            // screen orientation and, for the landscape cases, the face decide.
            if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mCameraOrientation = 0;
            } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (lineObj.mCurrentCameraFace == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCameraOrientation = 270;
                } else {
                    mCameraOrientation = 90;
                }
            } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                mCameraOrientation = 180;
            } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                if (lineObj.mCurrentCameraFace == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCameraOrientation = 90;
                } else {
                    mCameraOrientation = 270;
                }
            }
        }
        Log.d(TAG, "calculateOrientation mCameraOrientation=================================" + mCameraOrientation);

    }



    /**
     * isGXV devices derive the value from the display; others take it from UCMConfig.
     */
    private int getDeviceDefaultOrientation() {
        if (Common.isGXV()) {
            return getGXVDeviceDefaultOrientation();
        }
        return UCMConfig.instance().getDeviceDefaultOrientation();
    }

    /**
     * Infers the natural orientation: a landscape configuration at rotation 0 or 180, or a
     * portrait one at 90 or 270, means the device is naturally landscape; every other combination
     * returns portrait.
     */
    private int getGXVDeviceDefaultOrientation() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }


    /**
     * Returns the last Surface.ROTATION_* given to changeOrientation, or ROTATION_0 if none has
     * arrived.
     */
    public int getCameraRotation() {
        return mRotation;
    }


    // 0: attach the preview callback, 4: open the camera, 5: open and set up the camera
    protected class LocalHandler extends android.os.Handler {
        LocalHandler(android.os.Looper looper) {
            super(looper);
        }

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    setPreviewCallbackWithBuffer();
                    break;
                case 4:
                    Log.d(TAG, "FEC: send pkt video frame src late-----------:openCamera subthread");
                    openCamera();
                    break;
                // Opening and setup run in one message on this thread, so the camera's callbacks
                // bind to this looper and setup never runs before the open; falling through to
                // default changes nothing.
                case 5:
                    openCamera();
                    setupCamera(mTextureSmall.getSurfaceTexture());
                default:
                    break;
            }
        }

    }

    private void closeEncoder() {

    }

    private boolean is720P() {
        return false;
    }


}
