/*
 * A draggable floating box that holds the local camera preview for one call line. It must sit
 * inside a RelativeLayout, because its layout params are cast to that type. init creates the
 * CameraView and attaches it only when the line is sharing its camera and is neither GDS nor IPC.
 * After that, init places the box near the right edge. Touch drags rewrite the left and top
 * margins, clamped to the screen. The open/close and resume/pause calls attach or detach the
 * preview, and setCameraPortrait re-sizes and re-places the box on rotation. init must run first,
 * since mEncodeView is created there.
 */
package com.cynonex.wave.ucm.ui.phone.video.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.phone.sfu.VideoSurfaceUtil;
import com.cynonex.wave.ucm.ui.phone.video.LocalCameraManger;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.PhoneEventHandler;

public class CameraLinearLayout extends LinearLayout
{

    private static final String TAG = "CameraLinearLayout";

    /**
     * Box size in dp, 178 wide by 100 high. For a 720P line in portrait the two are swapped to 100
     * by 178.
     */
    private static final int CAMERA_WIDTH = 178;
    private static final int CAMERA_HEIGHT = 100;

    /**
     * Gap in dp left to the right screen edge. In portrait it is also subtracted from the top
     * margin.
     */
    private static final int CAMERA_RIGHT_MARGIN = 8;

    private CameraView mEncodeView;

    /**
     * True while the preview is attached. Only then does the touch listener consume events;
     * otherwise touches fall through.
     */
    private boolean isCameraView = false;

    private boolean mIsLand = false;

    private int mLineId;


    private int mScreenWidth;

    private int mScreenHeight;

    /**
     * Null means no drag snapshot has been taken yet. It is filled on the first ACTION_DOWN and
     * cleared by setCameraPortrait. moveViewWithFinger does nothing while it is null.
     */
    private Integer mTopTitleHeight = null;

    private Integer mTopMargin = null;

    /**
     * Touch point inside the box at ACTION_DOWN. Subtracting it from the raw finger position on
     * each move keeps the box at the same spot under the finger.
     */
    private int mDownX;

    private int mDownY;
    private int maxMarginTop;
    private int statusBarHeight;
    private int navigationBarHeight;
    private Activity act;
    private int viewHeight;
    private boolean mIs720P = false;
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (isCameraView)
            {
                switch (event.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                    initCameraMargin();
                    mDownX = (int) event.getX();
                    mDownY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The new left and top margins are the raw finger position minus the grab
                    // offset. Example: grabbed at x=30 and moved to rawX=500, the box gets
                    // leftMargin 470 before clamping.
                    moveViewWithFinger(null, event.getRawX() - mDownX,
                            event.getRawY() - mDownY);
                    break;
                default:
                    break;
                }

                // Consuming ACTION_DOWN is what lets the following ACTION_MOVE events reach this
                // listener.
                return true;
            }
            else
            {
                return false;
            }
        }
    };

    public CameraLinearLayout(Context context)
    {
        this(context, null);
    }

    public CameraLinearLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CameraLinearLayout(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
        // In the layout editor the context is not an Activity, so the cast is skipped there.
        // Elsewhere a non-Activity context makes the cast throw ClassCastException.
        if (!isInEditMode())
        {
            act = (Activity) context;
        }
    }


    /**
     * The line id is stored before getCurrentLine reads it, and mEncodeView is built before
     * initSharingCamera adds it. The first positioning is queued with post rather than run inline.
     */
    public void init(int lineId, int orientation)
    {
        UCMLog.d(TAG, "line :" + lineId);
        mLineId = lineId;
        mIs720P = LocalCameraManger.is720P(getCurrentLine());
        mEncodeView = new CameraView(getContext(), lineId, mIs720P);
        mEncodeView.changeOrientation(orientation);

        initSharingCamera();
        setOnTouchListener(mOnTouchListener);
        mScreenWidth = Common.getScreenWidth(getContext());
        mScreenHeight = Common.getScreenHeight(getContext());
        UCMLog.d(TAG, "mScreenWidth :" + mScreenWidth + "//mScreenHeight :"
                + mScreenHeight);
        post(() -> {
            resetCameraLocation();

        });
    }

    public void onDestroyCamera()
    {
        mEncodeView.onDestroyCamera();
    }

    public LineObj getCurrentLine()
    {
        return LineStatusBase.instance().getLineObj(mLineId);
    }

    /**
     * Runs once until setCameraPortrait clears mTopTitleHeight. It records the box's window
     * y-position and current top margin, and setting mTopTitleHeight is what enables dragging.
     */
    private void initCameraMargin()
    {
        if (mTopTitleHeight != null)
        {
            return;
        }

        int location[] = new int[2];
        getLocationInWindow(location);
        mTopTitleHeight = location[1];
        mTopMargin = ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin;
        UCMLog.d(TAG, "mTopTitleHeight：" + mTopTitleHeight + ", mTopMargin :" + mTopMargin
                + " , getHeight :" + this.getHeight());
    }

    /**
     * Gives 0 below KitKat and the Activity's status bar height otherwise.
     */
    private int getStatusHeight()
    {
        int statusHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            statusHeight = Common.getStatusHeight(
                    act);
        }
        return statusHeight;
    }

    /**
     * Also refreshes statusBarHeight, which the portrait drag clamp reuses. In portrait,
     * screenParams[0]*9/16 is the height of a 16:9 area as wide as screenParams[0]. Example:
     * params {1080, 2340}, status bar 80, and a 108 dp term worth 324 px give (2340+80-607)/2-324
     * = 582.
     */
    private void resetCameraLocation() {
        statusBarHeight = Common.getStatusHeight(getContext());
        navigationBarHeight = Common.getNavigationBarHeight(getContext());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
        if (mIsLand) {
            lp.topMargin = Common.dip2px(getContext(), 58) + getStatusHeight();
        } else {
            int dipHeight = mIs720P ? CAMERA_WIDTH : CAMERA_HEIGHT;
            int[] screenParams = VideoSurfaceUtil.getScreen(getContext());
            lp.topMargin = (screenParams[1] + statusBarHeight - screenParams[0] * 9 / 16) / 2 - Common.dip2px(getContext(), dipHeight + CAMERA_RIGHT_MARGIN);
        }
        // Only a 720P line in portrait uses the narrow 100 dp width. The right edge always keeps
        // the 8 dp gap.
        int dipWidth = mIs720P && !mIsLand ? CAMERA_HEIGHT : CAMERA_WIDTH;
        lp.leftMargin = mScreenWidth - Common.dip2px(getContext(), dipWidth + CAMERA_RIGHT_MARGIN);
        setLayoutParams(lp);
    }


    /**
     * x and y are the wanted left and top margins. Horizontally they are clamped to [0,
     * mScreenWidth - width]; example: screen 1080, box 534, x=700 gives 546.
     */
    private void moveViewWithFinger(View v, float x, float y)
    {
        if (mTopTitleHeight == null)
        {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

        int leftEdge = 0;
        int rightEdge;

        rightEdge = mScreenWidth;

        UCMLog.debug(TAG, "screen width -- height (%d x %d) ", mScreenWidth, mScreenHeight);

        int marginLeft = (int) x;
        if (marginLeft < leftEdge)
        {
            marginLeft = leftEdge;
        }
        else if (marginLeft > rightEdge - getWidth())
        {
            marginLeft = rightEdge - getWidth();
        }


        int marginTop = (int) y;

        // The height is re-read on each drag, so size changes from resetCameraView are picked up.
        viewHeight = getHeight();

        // The bottom limit used by the landscape branch.
        maxMarginTop = mScreenHeight - viewHeight;

        UCMLog.debug(TAG, "statusBar height: %d,  view height %d,  margin top: %d", statusBarHeight, viewHeight, marginTop);
        UCMLog.debug(TAG, "mIsLand: " + mIsLand);
        UCMLog.debug(TAG, "maxMarginTop: %d,  navigationBar height %d", maxMarginTop, navigationBarHeight);

        if (mIsLand) {
            if (marginTop < 0) {
                marginTop = 0;
            } else if (marginTop > this.maxMarginTop) {
                marginTop = maxMarginTop;
            }
        } else {
            // In portrait the bottom limit also subtracts the status bar. Example: screen 2340,
            // status bar 80, box 300, y=2100 gives 1960.
            if (marginTop < 0) {
                marginTop = 0;
            } else if (marginTop + statusBarHeight + viewHeight > mScreenHeight) {
                marginTop = mScreenHeight - statusBarHeight - viewHeight;
            }
        }

        // Applied after either branch so the box's bottom never passes mScreenHeight.
        if (marginTop + viewHeight > mScreenHeight) {
            marginTop = mScreenHeight - viewHeight;
        }


        UCMLog.debug(TAG, "revise topMargin: %d", marginTop);

        lp.leftMargin = marginLeft;
        lp.topMargin = marginTop;

        setLayoutParams(lp);
    }


    /**
     * GDS and IPC lines always count as not sharing, whatever the line's own flag says.
     */
    private boolean isCameraSharing()
    {
        boolean bShare = false;
        LineObj line = getCurrentLine();
        if (!line.isGDS() && !line.mIsIPC)
        {
            bShare = line.isCameraSharing();
            UCMLog.d(TAG, "not gds cameraShare:" + bShare);
            return bShare;
        }
        UCMLog.d(TAG, "is gds");
        return bShare;
    }

    /**
     * mEncodeView is detached from any earlier parent before addView, since a View may have only
     * one parent and addView would throw otherwise. When the line is not sharing, nothing here
     * changes visibility.
     */
    private void initSharingCamera()
    {
        UCMLog.d(TAG, "initSharingCamera");
        if (isCameraSharing())
        {
            UCMLog.d(TAG, "initSharingCamera 00");
            ViewGroup group = (ViewGroup) mEncodeView.getParent();
            if (group != null)
            {
                group.removeView(mEncodeView);
            }
            removeAllViews();
            addView(mEncodeView);
            setVisibility(View.VISIBLE);
            isCameraView = true;
        }

    }

    /**
     * Detaches and hides the preview and turns off dragging. Only when notifyServer is true does
     * it raise a LOCAL_VIDEO_OFF event with argument 0.
     */
    public void notifyCloseSharing(boolean notifyServer)
    {
        UCMLog.d(TAG, "notifyCloseSharing-----");
        ViewGroup group = (ViewGroup) mEncodeView.getParent();
        if (group != null)
        {
            group.removeView(mEncodeView);
        }
        removeAllViews();
        if(notifyServer) {
            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.LOCAL_VIDEO_OFF, 0);
        }
        setVisibility(View.GONE);
        isCameraView = false;
    }

    public void changeOrientation(int orientation)
    {
        UCMLog.d(TAG, "changeOrientation :" + orientation);
        mEncodeView.changeOrientation(orientation);
    }

    public void onResumeCamera()
    {
        UCMLog.d(TAG, "onResumeCamera");
        initSharingCamera();
    }

    /**
     * Detaches and hides the preview only when sharing, without clearing isCameraView.
     * onResumeCamera re-attaches it through initSharingCamera.
     */
    public void onPauseCamera()
    {
        if (isCameraSharing())
        {
            ViewGroup group = (ViewGroup) mEncodeView.getParent();
            if (group != null)
            {
                group.removeView(mEncodeView);
            }
            removeAllViews();
            setVisibility(View.GONE);
            UCMLog.d(TAG, "onPauseCamera !");
        }

    }

    /**
     * Unlike initSharingCamera it does not check the line's sharing flag, only the GDS and IPC
     * exclusion. It also re-places the box before showing it.
     */
    public void notifyOpenSharing()
    {
        LineObj line = getCurrentLine();
        if (line.isGDS() || line.mIsIPC)
        {
            return;
        }
        ViewGroup group = (ViewGroup) mEncodeView.getParent();
        if (group != null)
        {
            group.removeView(mEncodeView);
        }
        removeAllViews();
        addView(mEncodeView);
        resetCameraLocation();
        setVisibility(View.VISIBLE);
        UCMLog.d(TAG, "notifyOpenSharing ");
        isCameraView = true;

    }

    /**
     * False before init creates mEncodeView. After that it reports LocalCameraManger's state
     * rather than anything kept for this line.
     */
    public boolean isSharing()
    {
        if (mEncodeView != null)
        {
            return LocalCameraManger.instance().isSharing();
        }
        return false;
    }

    /**
     * The size is written into the existing params object and takes effect on the next
     * setLayoutParams. resetCameraLocation makes that call right after this in setCameraPortrait.
     */
    public void resetCameraView() {
        UCMLog.d(TAG, "resetCameraView");
        mEncodeView.setCameraPortrait(mIsLand);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (mIs720P && !mIsLand) {
            layoutParams.width = Common.dip2px(getContext(), CAMERA_HEIGHT);
            layoutParams.height = Common.dip2px(getContext(), CAMERA_WIDTH);
            return;
        }
        layoutParams.width = Common.dip2px(getContext(), CAMERA_WIDTH);
        layoutParams.height = Common.dip2px(getContext(), CAMERA_HEIGHT);
    }

    /**
     * The box is resized only when first is true. The screen size is re-read because rotation
     * swaps width and height. Clearing mTopTitleHeight makes the next ACTION_DOWN take a fresh
     * snapshot.
     */
    public void setCameraPortrait(boolean first, boolean landScape) {
        mIsLand = landScape;
        if(first) {
            resetCameraView();
        }

        mScreenWidth = Common.getScreenWidth(getContext());
        mScreenHeight = Common.getScreenHeight(getContext());

        mTopTitleHeight = null;
        resetCameraLocation();

        UCMLog.d(TAG, "aa mScreenWidth :" + mScreenWidth + "//mScreenHeight :"
                + mScreenHeight);
    }
}
