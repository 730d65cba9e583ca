/*
 * A TextureView that turns touches on its parent view into pinch-zoom and one-finger panning, and
 * reports when a one-finger drag starts and stops. After construction a posted task installs the
 * touch listener on the parent and resets the scale and translation. The listener sends one-finger
 * events to the scroll binder and two-finger events to the scale binder. The isScaleEnd flag keeps
 * a pinch routed to the scale binder until its final ACTION_UP. The video size and maximum height
 * are static, so every instance shares them.
 */
package com.cynonex.wave.ucm.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewParent;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.video.INewVideoModel;
import com.cynonex.wave.ucm.video.ScaleGestureBinder;
import com.cynonex.wave.ucm.video.ScaleGestureListener;
import com.cynonex.wave.ucm.video.ScrollGestureBinder;
import com.cynonex.wave.ucm.video.ScrollGestureListener;

public class ZoomTextureView extends TextureView {
    private static final String TAG = "ZoomTextureView";
    public static int mWidth;
    public static int mHeight;
    public static float mMaxHeight;
    /**
     * False from the first event of a pinch until its ACTION_UP, so pointers lifted mid-pinch are
     * still routed to the scale binder.
     */
    private boolean isScaleEnd = true;
    private OnMovingListener mListener;

    private View.OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getPointerCount() == 1 && isScaleEnd) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mScaleGestureListener.onActionUp();
                    stopDrag();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startDrag();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && getScaleX() == 1) {
                    stopDrag();
                    return false;
                }
                return mScrollGestureBinder.onTouchEvent(event);
            }

            // Other pointer counts, such as three fingers, are consumed and ignored while no pinch
            // is running.
            if (event.getPointerCount() != 2 && isScaleEnd)
                return true;

            // ACTION_POINTER_UP is not ACTION_UP, so the flag only turns true when the last finger
            // lifts.
            isScaleEnd = event.getAction() == MotionEvent.ACTION_UP;

            if (isScaleEnd)
                mScaleGestureListener.onActionUp();

            return mScaleGestureBinder.onTouchEvent(event);
        }
    };

    /**
     * Declared before the binders because field initializers run in order, and each binder needs
     * its listener to be non-null.
     */
    private ScaleGestureListener mScaleGestureListener = new ScaleGestureListener(this);

    private ScrollGestureListener mScrollGestureListener = new ScrollGestureListener(this, new ScrollGestureListener.ScrollCallBack() {
        @Override
        public void stopScroll() {
            stopDrag();
        }
    });

    /**
     * Field initializers run after the super constructor, so getContext() is already set here.
     */
    private ScaleGestureBinder mScaleGestureBinder = new ScaleGestureBinder(getContext(), mScaleGestureListener);
    private ScrollGestureBinder mScrollGestureBinder = new ScrollGestureBinder(getContext(), mScrollGestureListener);

    public ZoomTextureView(Context context) {
        this(context, null);

    }

    public ZoomTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ZoomTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A non-clickable view does not consume touches, so they reach the parent where the
        // listener is installed.
        setClickable(false);
        init();

    }

    public void setOnMovingListener(OnMovingListener listener) {
        mListener = listener;
    }

    public void setNewVideoModel(INewVideoModel iNewVideoModel) {
        if (mScrollGestureListener != null) {
            mScrollGestureListener.setNewVideoModel(iNewVideoModel);
        }
    }

    public void setVideoMaxHeight(int maxheight) {
        UCMLog.d(TAG, "setVideoMaxHeight ======" + maxheight);
        mMaxHeight = maxheight;
    }

    public void setVideoWidthAndHeight(int _width, int _height) {
        mWidth = _width;
        mHeight = _height;
        UCMLog.d(TAG, "mWidth=" + mWidth + " ,mHeight = " + mHeight);
    }

    private void startDrag() {
        if (mListener != null)
            mListener.startDrag();
    }

    private void stopDrag() {
        if (mListener != null)
            mListener.stopDrag();
    }

    public interface OnMovingListener {
        void startDrag();

        void stopDrag();
    }

    public void initView() {
        setScaleX(1);
        setScaleY(1);

        setTranslationX(0);
        setTranslationY(0);

        invalidate();
        // Notifies the scale listener as if a gesture had ended, after the transform has been
        // cleared.
        mScaleGestureListener.onActionUp();
    }

    public void init() {
        // Posted because getParent() is still null during construction; the task runs after the
        // view is attached.
        post(new Runnable() {
            @Override
            public void run() {
                ViewParent viewGroup = getParent();
                UCMLog.d(TAG, "viewGroup = " + viewGroup);
                if (viewGroup != null) {
                    ((View) viewGroup).setOnTouchListener(mOnTouchListener);
                }
                initView();
            }
        });
    }

}
