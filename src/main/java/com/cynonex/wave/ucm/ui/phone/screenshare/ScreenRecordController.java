/*
 * Runs local screen sharing for one call line. request() asks the user for screen-capture consent,
 * and ScreenRecorderService passes the result to setMediaProjection. setMediaProjection keeps the
 * projection and fires PRESENTATION_ON for the stored line. startShareScreen then mirrors the
 * screen through a virtual display into an EGLRender that draws onto the native content surface.
 * releaseProjection tears all of this down; it is reached from phone presentation events or from
 * the projection's stop callback. mLineId ties these calls to a single line.
 */
package com.cynonex.wave.ucm.ui.phone.screenshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.PhoneEventHandler;
import com.garnelio.phone.impl.PhoneListenerImpl;
import com.garnelio.phone.manager.PhoneListenerManager;

public class ScreenRecordController {

    private static final String TAG = "ScreenRecordController";

    /**
     * Only request() assigns this, so request() must run before setMediaProjection() or that call
     * dereferences null.
     */
    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;

    private VirtualDisplay mVirtualDisplay;
    /**
     * Set true by startShareScreen and cleared by releaseProjection; stopShareScreen does nothing
     * while it is false.
     */
    private boolean isSharing = false;
    /**
     * Starts at -1 and is set by request() or by presentation status 2; releaseProjection ignores
     * every other line id.
     */
    private int mLineId = -1;
    /**
     * Caches the display check; null means it has not run yet.
     */
    private Boolean mIsSupport1080PScreen = null;
    private EGLRender eglRender;

    public final static int REQUEST_CODE_PROJECTION = 10001;

    private ScreenRecordController() {
        // The singleton runs this constructor once, so exactly one listener is registered. Each
        // branch needs status 0: presentation status 2 records the line, while 3 and 4 release it.
        PhoneListenerManager.instance().addPhoneListener(new PhoneListenerImpl() {
            @Override
            public void handlePresent(int lineId, int status, int presentationStatus, String remoteName) {
                if (presentationStatus == 4 && status == 0) {
                    releaseProjection(lineId);
                } else if (presentationStatus == 2 && status == 0) {
                    mLineId = lineId;
                } else if (presentationStatus == 3 && status == 0) {
                    releaseProjection(lineId);
                }
            }
        });
    }

    private static volatile ScreenRecordController mInstance = null;

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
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

    private Surface getScreenSurface(int lineId) {
        return MediaJNI.instance().AVS_ContentSurface(String.valueOf(lineId));
    }

    /**
     * new Handler() binds the stop callback to the calling thread's Looper, so this must run on a
     * thread that has one.
     */
    public void setMediaProjection(int code, Intent intent) {
        mMediaProjection = mMediaProjectionManager.getMediaProjection(code, intent);
        UCMLog.i(TAG, "setMediaProjection >>>>>>> ");
        mMediaProjection.registerCallback(mProjectionCallback, new Handler());
        startShareScreenSip(mLineId);
    }

    /**
     * Assumes the line exists. Presentation states 0 and 4 size the content and start presenting,
     * state 1 is refused, and any other state does nothing.
     */
    public void startShareScreenSip(int lineId) {
        LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
        int presState = lineObj.mPresentationStatus;
        if (presState == 0 ||
                presState == 4) {
            setContentSize();
            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.PRESENTATION_ON, lineId, 0);
        } else if (presState == 1) {
            UCMLog.d(TAG, "remote is sharing presentation, local can not share!");
        }
    }

    /**
     * Returns true if either orientation covers 1920x1080. For example, 1080x2340 passes the
     * portrait test (2340≥1920, 1080≥1080), while 720x1280 fails both tests.
     */
    private boolean isSupport1080PScreen() {
        WindowManager windowManager = (WindowManager) UCMConfig.instance().getLanguageContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        boolean only100w = height < 1920 || width < 1080;
        boolean only1200h = width < 1920 || height < 1080;
        boolean support1080p = (!only100w) || (!only1200h);
        UCMLog.d(TAG, "mScreenWidth :" + width + "/" + height);
        return support1080p;
    }

    private void setContentSize() {
        if (mIsSupport1080PScreen == null) {
            mIsSupport1080PScreen = isSupport1080PScreen();
        }
        UCMLog.d(TAG, "support1080PScreen :" + mIsSupport1080PScreen);
        // Native content is 1920x1080 or 1280x720; startShareScreen uses the same pair.
        int width = mIsSupport1080PScreen ? 1920 : 1280;
        int height = mIsSupport1080PScreen ? 1080 : 720;
        MediaJNI.instance().setContentSize(width, height);
    }

    /**
     * Returns without effect if the line cannot share or on pre-Lollipop devices. The result comes
     * back to the activity under REQUEST_CODE_PROJECTION.
     */
    public void request(Activity activity, int lineId) {
        if (!LineStatusBase.instance().getLineObj(lineId).isEnableShare()) {
            UCMLog.d(TAG, "request not enable ++++++++++++++++++");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLineId = lineId;
            UCMLog.d(TAG, "request+++++++++++++++++++++++");
            mMediaProjectionManager = (MediaProjectionManager) UCMConfig.instance().getLanguageContext()
                    .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
            captureIntent.putExtra("lineId", lineId);
            UCMLog.d(TAG, "lineId++++++++++++++++++++++" + lineId);
            activity.startActivityForResult(
                    captureIntent, REQUEST_CODE_PROJECTION);
        }
    }

    /**
     * Without a projection, this only sets isSharing. A null native surface is logged but still
     * handed to EGLRender.
     */
    public void startShareScreen() {
        UCMLog.d(TAG, "startShareScreen ++++++++++++");
        isSharing = true;
        int mScreenDensity = UCMConfig.instance().getLanguageContext().getResources()
                .getDisplayMetrics().densityDpi;
        if (mMediaProjection != null) {
            UCMLog.d(TAG, "startShareScreen createVirtualDisplay ++++++++++++" + mLineId);
            Surface surface = getScreenSurface(mLineId);
            if (surface == null) {
                UCMLog.d(TAG, "startShareScreen ssss ============ null");
            }
            // A size that has not been computed yet counts as 1080p.
            boolean support1080PScreen = (mIsSupport1080PScreen != null && !mIsSupport1080PScreen) ? false : true;
            int screenWidth = support1080PScreen ? 1920 : 1280;
            int screenHeight = support1080PScreen ? 1080 : 720;

            UCMLog.d(TAG, "new EGLRender");
            eglRender = new EGLRender(surface, screenWidth, screenHeight, 5);
            // The virtual display draws into the renderer's decode surface, so the renderer has to
            // exist first.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("com.wave.screen",
                    screenWidth, screenHeight, mScreenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    eglRender.getDecodeSurface(), null, null);
            eglRender.start();
        }
    }

    /**
     * Synchronized with stopShareScreen. Each field is nulled once released, so a repeated call
     * for the same line only tries to stop the service again.
     */
    public synchronized void releaseProjection(int lineId) {
        if (mLineId != lineId) return;
        UCMLog.d(TAG, "releaseProjection++++++++++++");
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection.unregisterCallback(mProjectionCallback);
            mMediaProjection = null;
        }
        if (eglRender != null) {
            eglRender.stopScreen();
            eglRender = null;
        }
        isSharing = false;

        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        // A failure to stop the service is logged instead of propagated.
        try {
            Context context = UCMConfig.instance().getAppContext();
            context.stopService(new Intent(context, ScreenRecorderService.class));
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.e(TAG, "stop ScreenRecorderService error :" + e);
        }
    }

    /**
     * With a null line id, the PRESENTATION_OFF event and the release go to the first line whose
     * presentation status is 2.
     */
    private synchronized void stopShareScreen(Integer lineId) {
        UCMLog.d(TAG, "stopShareScreen +++++++++ " + lineId + "//" + isSharing);
        if (isSharing) {
            if (lineId != null) {
                PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.PRESENTATION_OFF, lineId, 0);
                releaseProjection(lineId);
            } else {
                // no line given: stop the first line that is sharing locally
                for (LineObj line : LineStatusBase.instance().getAllLine()) {
                    if (line.mPresentationStatus == 2) {
                        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.PRESENTATION_OFF, line.mLineId, 0);
                        releaseProjection(line.mLineId);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The projection stop callback carries no line, so it passes null and stopShareScreen finds
     * the line.
     */
    private final MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            UCMLog.d(TAG, "MediaProjection onStop ++++++++++++++++++");
            stopShareScreen(null);
        }
    };
}
