/*
 * Provides a TextureView that can be pinch zoomed, dragged and double tapped, with the touch input
 * read from its parent view. After construction, init posts a task that puts the touch listener on
 * the parent and resets the scale and translation. The listener sends one-finger events to the
 * scroll detector, and two-finger events or events during an unfinished pinch go to the scale
 * detector. mWidth, mHeight and mMaxHeight are static, so all instances share them, and both
 * gesture listeners read them for pan bounds. Until the two setters have been called, those bounds
 * rest on default zeros. OnMovingListener hears when a drag starts and stops.
 */
package com.cynonex.wave.ucm.ui.phone.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewParent;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.phone.video.INewVideoModel;
import com.cynonex.wave.ucm.ui.phone.video.ScaleGestureBinder;
import com.cynonex.wave.ucm.ui.phone.video.ScaleGestureListener;
import com.cynonex.wave.ucm.ui.phone.video.ScrollGestureBinder;
import com.cynonex.wave.ucm.ui.phone.video.ScrollGestureListener;

/**
 * FileName: ZoomTextureView
 * Description: 自定义TextureView实现缩放、移动功能
 */

public class ZoomTextureView extends TextureView {
    private static final String TAG = "ZoomTextureView";
    private OnMovingListener mListener;
    private ScaleGestureListener mScaleGestureListener;
    private ScrollGestureListener mScrollGestureListener;
    private ScaleGestureBinder mScaleGestureBinder;
    private ScrollGestureBinder mScrollGestureBinder;
    /**
     * This becomes false on the first two-pointer event and returns to true only on ACTION_UP, so
     * after one finger of a pinch lifts, the later events still go to the scale detector.
     */
    private boolean isScaleEnd = true;
    /**
     * These are static and shared by all instances, and both gesture listeners read them to
     * compute pan limits.
     */
    public static int mWidth;
    public static int mHeight;
    public static float mMaxHeight;

    public interface OnMovingListener {
        void startDrag();

        void stopDrag();
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getPointerCount() == 1 && isScaleEnd) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mScaleGestureListener.onActionUp();
                    stopDrag();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startDrag();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && getScaleX() == ScaleGestureListener.MIN_SCALE) {
                    stopDrag();
                    return false;
                }
                return mScrollGestureBinder.onTouchEvent(event);
            } else if (event.getPointerCount() == 2 || !isScaleEnd) {
                // ACTION_POINTER_UP is a different action value, so only the last finger lifting
                // ends the pinch.
                isScaleEnd = event.getAction() == MotionEvent.ACTION_UP;
                if (isScaleEnd) {
                    mScaleGestureListener.onActionUp();
                }
                return mScaleGestureBinder.onTouchEvent(event);
            }
            // This is reached with three or more pointers while no pinch is active; such events
            // are consumed without any gesture handling.
            return true;
        }
    };

    public void setOnMovingListener(OnMovingListener listener) {
        mListener = listener;
    }

    public void setNewVideoModel(INewVideoModel videoModel) {
        if (mScrollGestureListener != null) {
            mScrollGestureListener.setNewVideoModel(videoModel);
        }
    }

    public void setVideoMaxHeight(int maxHeight) {
        UCMLog.d(TAG, "setVideoMaxHeight ======" + maxHeight);
        mMaxHeight = maxHeight;
    }

    public void setVideoWidthAndHeight(int width, int height) {
        mWidth = width;
        mHeight = height;
        UCMLog.d(TAG, "mWidth=" + mWidth + " ,mHeight = " + mHeight);
    }

    private void startDrag() {
        if (mListener != null) {
            mListener.startDrag();
        }
    }

    private void stopDrag() {
        if (mListener != null) {
            mListener.stopDrag();
        }
    }

    public ZoomTextureView(Context context) {
        this(context, null);
    }

    public ZoomTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(false);
        mScaleGestureListener = new ScaleGestureListener(this);
        // When a scroll hits a horizontal limit, the moving listener is told the drag stopped.
        mScrollGestureListener = new ScrollGestureListener(this, new ScrollGestureListener.ScrollCallBack() {
            @Override
            public void stopScroll() {
                stopDrag();
            }
        });
        mScaleGestureBinder = new ScaleGestureBinder(context, mScaleGestureListener);
        mScrollGestureBinder = new ScrollGestureBinder(context, mScrollGestureListener);
        init();
    }

    public void initView() {
        setScaleX(ScaleGestureListener.MIN_SCALE);
        setScaleY(ScaleGestureListener.MIN_SCALE);
        setTranslationX(0);
        setTranslationY(0);
        invalidate();
        // The baseline is committed so that the next pinch starts from 1.0 and not from a previous
        // zoom.
        mScaleGestureListener.onActionUp();
    }

    public void init() {
        // The work is posted because getParent() is still null while the constructor runs.
        post(new Runnable() {
            @Override
            public void run() {
                ViewParent viewGroup = getParent();
                UCMLog.d(TAG, "viewGroup = " + viewGroup);

                if (viewGroup != null) {
                    View parentView = (View) viewGroup;
                    // setOnTouchListener replaces any listener already on the parent, and touches
                    // anywhere on the parent now drive this view's zoom and pan.
                    parentView.setOnTouchListener(mOnTouchListener);
                }
                initView();
            }
        });
    }
}
