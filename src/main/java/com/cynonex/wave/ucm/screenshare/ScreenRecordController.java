/*
 * Drives local screen sharing on a call line through the platform MediaProjection API. request
 * checks that the line allows sharing, records it and asks the user for capture permission.
 * setMediaProjection turns the granted result into a projection, hooks its stop callback and fires
 * event 148 when the line is not presenting. startShareScreen then mirrors the screen into a
 * native content surface through a virtual display. Stopping goes through releaseProjection,
 * reached from the projection's onStop or from the line's status moving from 0 to 4, and it acts
 * only on the line held in mLineId.
 */
package com.cynonex.wave.ucm.screenshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import com.cynonex.wave.ucm.PhoneApplication;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.garnelio.phone.base.LineObj;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.event.PhoneEventHandler;

/**
 * 开启屏幕分享相关
 */
public class ScreenRecordController {
    /**
     * The activity result carrying the capture grant comes back under this code.
     */
    public static final int REQUEST_CODE_PROJECTION = 10001;

    private static volatile ScreenRecordController mInstance = null;
    private static final String TAG = "ScreenRecordController";

    private VirtualDisplay mVirtualDisplay;
    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;
    private boolean isSharing = false;
    /**
     * 当前共享的线路
     */
    private int mLineId = -1;

    /**
     * Chooses the virtual display size in startShareScreen: 1920x1080 when true, 1280x720 when
     * false.
     */
    private boolean mIsSupport1080PScreen = true;

    /**
     * The null check is repeated inside the lock, so concurrent first calls share one instance
     * and register a single presentation listener.
     */
    public static ScreenRecordController instance() {
        if (mInstance == null) {
            synchronized (ScreenRecordController.class) {
                if (mInstance == null) {
                    mInstance = new ScreenRecordController();
                }
            }
        }
        return mInstance;
    }

    public void setSupport1080PScreen(boolean supportScreen){
        mIsSupport1080PScreen = supportScreen;
    }

    private ScreenRecordController() {
        LineStatusBase.instance().addPresentLister(new LineStatusBase.PresentListener() {
            @Override
            public void handlerRecord(boolean bRecord) {

            }

            @Override
            public void handleHold(boolean isHold) {

            }

            @Override
            public void handlerSupportWhiteboard(boolean isSupport) {

            }

            @Override
            public void handlePresent(int lineId, int fromStatus, int toStatus, String detail) {
                //自己共享停止
                if (toStatus == 4 && fromStatus == 0) {
                    // A 0 to 4 transition, which the code treats as its own share ending, releases
                    // the projection only if lineId equals mLineId.
                    isSharing = false;
                    releaseProjection(lineId);
                } else if (toStatus == 2 && fromStatus == 0) {
                    // 记录进入共享状态的线路
                    mLineId = lineId;
                }
            }
        });
    }

    private Surface getScreenSurface(int lineId) {
        return MediaJNI.instance().AVS_ContentSurface(String.valueOf(lineId));
    }

    public void startShareScreen() {
        UCMLog.d(TAG, "startShareScreen ++++++++++++");
        isSharing = true;
        int screenDensity = PhoneApplication.getContext().getResources().getDisplayMetrics().densityDpi;

        // Without a projection from setMediaProjection nothing is captured, though isSharing is
        // already set.
        if (mMediaProjection != null) {
            // 1080P 或 720P
            UCMLog.d(TAG, "startShareScreen createVirtualDisplay ++++++++++++" + mLineId);

            // The native layer supplies the surface for the recorded line; a null result is only
            // logged and still passed on.
            Surface sScreenSurface = getScreenSurface(mLineId);

            if (sScreenSurface == null) {
                UCMLog.d(TAG, "startShareScreen ssss ============ null");
            }
            int width =  mIsSupport1080PScreen ? 1920 : 1280;
            int height = mIsSupport1080PScreen ? 1080 : 720;

            // Frames are composed into the native surface at the chosen size; the display is kept
            // so releaseProjection can free it.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("com.wave.screen", width, height, screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, sScreenSurface, null, null);

        }
    }

    public void setMediaProjection(int resultCode, Intent data) {
        // mMediaProjectionManager is set only in request, so request must run before this.
        mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
        UCMLog.i(TAG, "setMediaProjection >>>>>>> ");
        mMediaProjection.registerCallback(mProjectionCallback, new Handler());

        // Uses the line recorded by request or by the 0 to 2 transition.
        startShareScreenSip(mLineId);
    }

    public void startShareScreenSip(int requestLineId) {
        // Presentation status 0 or 4 fires event 148 for the line; status 1, logged as a remote
        // share, and any other value send nothing.
        LineObj lineObj = LineStatusBase.instance().getLineObj(requestLineId);
        //共享相关
        int mPresentationStatus = lineObj.mPresentationStatus;
        if (mPresentationStatus == 0 ||
                mPresentationStatus == 4
        ) {
            //不在共享
            PhoneEventHandler.handleEvent(148, requestLineId, 0);
        } else if (mPresentationStatus == 1) {
            //他人共享中
            UCMLog.d(TAG, "remote is sharing presentation, local can not share!");

        }
    }

    public void request(Activity context, int lineId) {
        ///是否允许共享
        LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
        // Lines that do not allow sharing are ignored without asking for permission.
        if(!lineObj.isEnableShare()) {
            UCMLog.d(TAG, "request not enable ++++++++++++++++++");
            return;
        }

        // Below Lollipop nothing happens, as MediaProjection is unavailable there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLineId = lineId;
            UCMLog.d(TAG, "request+++++++++++++++++++++++");
            mMediaProjectionManager = (MediaProjectionManager) context.getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent pei = mMediaProjectionManager.createScreenCaptureIntent();
            pei.putExtra("lineId", lineId);

            UCMLog.d(TAG, "lineId++++++++++++++++++++++" + lineId);
            context.startActivityForResult(pei, REQUEST_CODE_PROJECTION);

        }
    }


    /**
     * 共享中的callback
     */
    private final MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            UCMLog.d(TAG, "MediaProjection onStop ++++++++++++++++++");
            // With no line given, stopShareScreen picks the first line whose status is 2.
            stopShareScreen(null);
        }
    };


    private synchronized void stopShareScreen(Integer lineId) {
        UCMLog.d(TAG, "stopShareScreen +++++++++ " + lineId + "//" + isSharing);
        // Returns early when no share is active, so repeated stops are ignored.
        if (!isSharing) {
            return;
        }

        if(lineId == null) {
            // 未指定线路时, 停止第一条正在共享的线路
            for (LineObj lineObj : LineStatusBase.instance().getAllLine()) {
                // Event 149 goes only to the first matching line; if none has status 2, nothing is
                // sent or released.
                if (lineObj.mPresentationStatus == 2) {
                    lineId = lineObj.mLineId;
                    //停止屏幕分享
                    PhoneEventHandler.handleEvent(149, lineId, 0);
                    releaseProjection(lineId);
                    break;
                }
            }
        } else {
            PhoneEventHandler.handleEvent(149, lineId, 0);
            releaseProjection(lineId);
        }

    }


    /**
     * 关闭屏幕分享的相关代码会集合在这里
     */
    public synchronized void releaseProjection(int closeLineId) {
        // Calls for any other line return at once, so a status change on another call leaves this
        // share running.
        if (mLineId != closeLineId) {
            return;
        }
        UCMLog.d(TAG, "releaseProjection++++++++++++");

        if (mMediaProjection != null) {
            // Stopping and unregistering the callback, then clearing the field, lets
            // setMediaProjection install a fresh projection next time.
            mMediaProjection.stop();
            mMediaProjection.unregisterCallback(mProjectionCallback);
            mMediaProjection = null;
        }

        isSharing = false;

        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }


        // Stopping the service also removes its notification through onDestroy; any failure is
        // logged rather than thrown.
        try {
            //停止屏幕录制
            Context context = PhoneApplication.getContext();
            Intent stopIntent = new Intent(context, ScreenRecorderService.class);
            context.stopService(stopIntent);
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.e(TAG, "stop ScreenRecorderService error :" + e);
        }
    }

}
