/*
 * Hosts a floating, draggable local-camera preview for one call line while that line shares its
 * camera. init builds a CameraView for the line and attaches it if sharing is already on. It also
 * installs the drag listener and, after layout, places the view near the top-right corner.
 * Dragging rewrites the RelativeLayout margins, clamped to the cached screen size. The sharing
 * open, close, resume and pause methods detach the CameraView from any parent before reattaching
 * it here. Opening also sends a delayed hide request to the ICameraModel. setCameraPortrait
 * refreshes the screen size and the cached position after an orientation change.
 */
package com.cynonex.wave.ucm.video.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.UCMLog;
import com.garnelio.phone.base.LineObj;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.event.PhoneEventHandler;

public class CameraLinearLayout extends LinearLayout {
	private static final String TAG = "CameraLinerLayout";
	
	private static final boolean SHOW_CAMERA_WINDOW = true;

	private int maxMarginTop;

	/**
	 * Callbacks to the owner; only handleHideCameraView is invoked here, from mHandler.
	 */
	public interface ICameraModel {
		public void handleResumeCamera();
		public void handleHideCameraView();		
	}

	/**
	 * Must be set before the hide message that notifyOpenSharing sends 1 s later is delivered,
	 * because the handler calls it without a null check.
	 */
	private ICameraModel mModel;
	public void setCameraInterface(ICameraModel model) {
		mModel = model;
	}
	
	public CameraLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be an Activity, or this cast throws; act is used only for the status
		// bar height.
		act = (Activity) context;
	}

	public CameraLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraLinearLayout(Context context) {
		this(context, (AttributeSet)null);
	}
	
    private int statusBarHeight;

    private int navigationBarHeight;

    
	private CameraView mEncodeView;
	private int mLineId;
	
	/** 摄像头分享时，是否展示在界面 */
	private boolean isCameraView = false;
	/** 是否横屏方式 */
	private boolean mIsLand = false;
	
	private Activity act;
	private static final int CAMERA_HEIGHT = 100;
	private static final int CAMERA_WIDTH = 178;
	private static final int CAMERA_RIGHT_MARGIN = 9;

	private int mDownX;

	private int mDownY;

	private int mScreenWidth;

	private int mScreenHeight;

	/**
	 * Null means the window position has not been captured. moveViewWithFinger ignores moves until
	 * a touch down fills it, and setCameraPortrait clears it again.
	 */
	private Integer mTopTitleHeight = null;
	private Integer mTopMargin = null;

	/**
	 * Must run before any method that uses mEncodeView.
	 */
	public void init(int lineId) {
		UCMLog.d(TAG, "line :" + lineId);
		mLineId = lineId;
		mEncodeView = new CameraView(getContext(), lineId);
		
		initSharingCamera();
		setOnTouchListener(mOnTouchListener);

		mScreenWidth = Common.getScreenWidth(getContext());
		mScreenHeight = Common.getScreenHeight(getContext());

		UCMLog.d(TAG, "mScreenWidth :" + mScreenWidth + "//mScreenHeight :"+ mScreenHeight);
		// Deferred until the view is attached, so getLayoutParams returns the parent's
		// RelativeLayout params.
		post(new Runnable() {

			@Override
			public void run() {
				resetCameraLocation();
			}
		});
	}
	
	public void onDestroyCamera() {
		mEncodeView.onDestroyCamera();
	}
	
	public LineObj getCurrentLine() {
		return LineStatusBase.instance().getLineObj(mLineId);
	}
	
	public void changeCamera() {
		mEncodeView.changeCamera();
	}
	
	private OnTouchListener mOnTouchListener = new OnTouchListener() {

		@Override
	    public boolean onTouch(View view, MotionEvent motionevent) {
			// Returning false while no preview is shown lets touches pass to views underneath.
			if (!isCameraView) {
				return false;
			}
			
			switch (motionevent.getAction()) {
	           
	            case MotionEvent.ACTION_DOWN:
	                initCameraMargin();
	                // getX/getY are relative to this view, so they store where inside the preview
	                // the finger grabbed. On a move, subtracting that offset from the raw screen
	                // position keeps the grab point under the finger: with a grab at x=40 and a
	                // finger at raw 300, leftMargin becomes 260.
	                mDownX = (int) motionevent.getX();
	                mDownY = (int) motionevent.getY();
	                break;
	                
	            case MotionEvent.ACTION_UP:
	            	break;
	                
	            case MotionEvent.ACTION_MOVE:
	                moveViewWithFinger(null, motionevent.getRawX() - mDownX, motionevent.getRawY() - mDownY);
	                break;
	            default:
	                break;
	          
	        }
	        
	        // Consuming the event is required to keep receiving the following MOVE and UP events.
	        return true;
		}
	};


	/**
	 * Bound to the looper of the thread that creates this view; overriding dispatchMessage means
	 * only MSG_HIDE_CAMERA_VIEW has any effect.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == MSG_HIDE_CAMERA_VIEW) {
				mModel.handleHideCameraView();
			}
		}
	};

	private static final int MSG_HIDE_CAMERA_VIEW = 0;

	/**
	 * 初始化
	 */
	private void initCameraMargin() {
		if (mTopTitleHeight == null) {
			int[] location = new int[2];
			getLocationInWindow(location);
			mTopTitleHeight = location[1];
			mTopMargin = ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin;
			UCMLog.d(TAG, "mTopTitleHeight：" + mTopTitleHeight + ", mTopMargin :" + mTopMargin + " , getHeight :" + getHeight());
		}
	}
	
	private int getStatusHeight() {
		int statusHeight = 0;
		// Below API 19 the status bar height is treated as 0.
		if(android.os.Build.VERSION.SDK_INT >= 19){
			statusHeight =  Common.getStatusHeight(act);
		}
		return statusHeight;
	}
	
	private void resetCameraLocation() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
    	params.topMargin = Common.dip2px(getContext(), 58) + getStatusHeight();
		// Leaves a CAMERA_RIGHT_MARGIN gap to the right of the CAMERA_WIDTH-wide preview. If the
		// 187 dp convert to 374 px on a 1080 px screen, leftMargin is 706.
		params.leftMargin = mScreenWidth - Common.dip2px(getContext(), CAMERA_WIDTH + CAMERA_RIGHT_MARGIN);
		this.setLayoutParams(params);

		// Cached for the vertical clamping in moveViewWithFinger.
		statusBarHeight = Common.getStatusHeight(getContext());
        navigationBarHeight = Common.getNavigationBarHeight(getContext());
	}

    private int viewHeight;
	private void moveViewWithFinger(View view, float x , float y) {
		if (mTopTitleHeight == null) {
			return;
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();

		int width = mScreenWidth;
		int height = mScreenHeight;
		
		UCMLog.d(TAG, "screen width -- height (%d x %d) ", width, height);

		// Keeps the view fully on screen horizontally: with width 1080, view width 356 and x 900,
		// marginLeft becomes 724.
		int marginLeft = (int)x;
	    if (marginLeft < 0) {
	    	marginLeft = 0;
	    } else if (marginLeft > (width - this.getWidth())) {
	    	marginLeft = (width - this.getWidth());
	    }

		//兼容全屏拖动
		int marginTop = (int)y;
		
		// Height is re-read on each drag, so size changes from resetCameraView or
		// minimizeCameraView are picked up.
		if (viewHeight != this.getHeight()) {
			viewHeight = this.getHeight();
		}
		
		maxMarginTop = mScreenHeight - viewHeight;
		UCMLog.d(TAG, "statusBar height: %d,  view height %d,  margin top: %d", statusBarHeight, viewHeight,  marginTop);
		UCMLog.i(TAG, "mIsLand: " + mIsLand);
		UCMLog.d(TAG, "maxMarginTop: %d,  navigationBar height %d", maxMarginTop,  navigationBarHeight);
		// Landscape clamps to [0, screen height - view height]. Portrait also subtracts the status
		// bar height: with height 1920, status bar 50, view 200 and y 1800, marginTop becomes
		// 1670. Negative positions become 0 in both cases.
		if (mIsLand) {
			if(marginTop > 0)
			{
				if(marginTop > maxMarginTop)
				{
					marginTop = maxMarginTop;
				}
			}
			else
			{
				marginTop = 0;
			}
		} else {
			if(marginTop > 0)
			{
				if(marginTop+statusBarHeight+viewHeight > height)
				{
					marginTop = height - statusBarHeight - viewHeight;
				}
			}
			else
			{
				marginTop = 0;
			}
		}


		// A final bound so that the bottom edge never passes the screen height.
		if(marginTop + viewHeight > height)
		{
			marginTop = height - viewHeight;
		}
    
		UCMLog.i(TAG, "revise topMargin: %d", marginTop);

		
		params.leftMargin = marginLeft;
		params.topMargin = marginTop;
		this.setLayoutParams(params);
	}
	
	private boolean isCameraSharing() {
		LineObj line = getCurrentLine();
		// GDS lines are always treated as not sharing.
		if(line.isGDS()) {
			UCMLog.d(TAG, "ssssssssssssssss gds:");
			return false;
		}
		UCMLog.d(TAG, "ssssssssssssssss gds:" + line.isCameraSharing());
		return line.isCameraSharing();
	}
	
	private void initSharingCamera() {
		if (isCameraSharing()) {
			// The preview may still belong to another parent, and addView throws
			// IllegalStateException for a child that already has one.
			ViewGroup vg = (ViewGroup) mEncodeView.getParent();
			if (vg != null) {
				vg.removeView(mEncodeView);
			}
			this.removeAllViews();
			this.addView(mEncodeView);
			isCameraView = true;
			// Enables the local camera 100 ms later, and only if the line is still sharing at that
			// moment.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (isCameraSharing()) {
						mEncodeView.setLocalCamera(true);
					}
				}
			}, 100);
		}
	}
	
	public void notifyCloseSharing(boolean isUser) {
		ViewGroup vg = (ViewGroup) mEncodeView.getParent();
		if (vg != null) {
			vg.removeView(mEncodeView);
		}
		this.removeAllViews();
		mEncodeView.setLocalCamera(false);
		// Reports event 131 with argument 0 only for a close started by the user.
		if(isUser) {
			PhoneEventHandler.handleEvent(131, 0);
		}
		isCameraView = false;
	}

	public void changeOrientation(int newOrientation) {
		mEncodeView.changeOrientation(newOrientation);
	}

	public void onResumeCamera() {
		if(!isCameraSharing()) {
			return;
		}
		ViewGroup vg = (ViewGroup) mEncodeView.getParent();
		if (vg != null) {
			vg.removeView(mEncodeView);
		}
		this.removeAllViews();
		this.addView(mEncodeView);
		isCameraView = true;
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (isCameraSharing()) {
					mEncodeView.setLocalCamera(true);
				}
			}
		}, 100);
	}

	/**
	 * Only detaches the preview; onResumeCamera reattaches it and re-enables the camera.
	 */
	public void onPauseCamera() {
		if(!isCameraSharing()) {
			return;
		}
		ViewGroup vg = (ViewGroup) mEncodeView.getParent();
		if (vg != null) {
			vg.removeView(mEncodeView);
		}
		this.removeAllViews();
	}

	/**
	 * Unlike onResumeCamera, this resets the position, makes the view visible, enables the camera
	 * at once and asks the model to hide the view after 1 s.
	 */
	public void notifyOpenSharing() {
		LineObj line = getCurrentLine();
		if(line.isGDS()) {
			return;
		}
		
		ViewGroup vg = (ViewGroup) mEncodeView.getParent();
		if (vg != null) {
			vg.removeView(mEncodeView);
		}
		this.removeAllViews();
		this.addView(mEncodeView);
		resetCameraLocation();		
		this.setVisibility(View.VISIBLE);

		mHandler.sendEmptyMessageDelayed(MSG_HIDE_CAMERA_VIEW, 1000);
		mEncodeView.setLocalCamera(true);
		isCameraView = true;
	}
	
	public boolean isSharing() {
		if(mEncodeView != null) {
			return mEncodeView.isSharing();
		}
		return false;
	}
	
	public void minimizeCameraView() {
		ViewGroup.LayoutParams params = this.getLayoutParams();
		// A 1 x 1 pixel size hides the preview while it stays attached; resetCameraView restores
		// the full size.
		params.width = 1;
		params.height = 1;
	}
	
	public void resetCameraView() {
		// Passes the current landscape flag on to the CameraView before restoring the CAMERA_WIDTH
		// x CAMERA_HEIGHT size.
		mEncodeView.setCameraPortrait(mIsLand);
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.width = Common.dip2px(getContext(), CAMERA_WIDTH);
		params.height= Common.dip2px(getContext(), CAMERA_HEIGHT);
	}
	
	/**
	 * Re-reads the screen size, which changes on rotation. It clears the cached position so the
	 * next touch down captures it again, and moves the view back to its default corner.
	 */
	public void setCameraPortrait(boolean isBack,boolean isLand) {
		mIsLand = isLand;
		if (isBack) {
			resetCameraView();
		}
		mScreenWidth = Common.getScreenWidth(getContext());
		mScreenHeight = Common.getScreenHeight(getContext());
		this.mTopTitleHeight = null;
		resetCameraLocation();
		UCMLog.d(TAG, "aaaaaaaaaamScreenWidth :" + mScreenWidth + "//mScreenHeight :"+ mScreenHeight);
	}
}
