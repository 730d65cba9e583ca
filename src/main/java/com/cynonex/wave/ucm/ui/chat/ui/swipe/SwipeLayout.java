/*
 * Lets the user drag a main child left to reveal an edge child laid out just right of it, by at
 * most the edge child's width. Each touch is also sent to the shared SwipeLayoutManger, which
 * passes it to every row registered under the same Context class through dispatchSwipeTouchEvent;
 * that path drags and closes rows. mDistance keeps the current offset for every layout pass, and a
 * ValueAnimator slides an open row back.
 */
package com.cynonex.wave.ucm.ui.chat.ui.swipe;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.base.AbstractAnimatorListener;

public class SwipeLayout extends FrameLayout implements OnSwipeLayoutTouchListener {
    public static final String TAG = "SwipeLayout";
    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Missing child ids default to 0. TypedArray.close() exists from API 31, and recycle() is used
     * before it. Registering here means every constructed row receives forwarded touches while it
     * stays reachable.
     */
    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwipeLayout);
        mainViewId = typedArray.getResourceId(R.styleable.SwipeLayout_mainViewId, 0);
        edgeViewId = typedArray.getResourceId(R.styleable.SwipeLayout_edgeViewId, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            typedArray.close();
        }else {
            typedArray.recycle();
        }
        SwipeLayoutManger.newInstance().register(getContext(),this);
    }

    float mTouchX;
    float mTouchY;
    float mLastX;
    boolean isHorizontalScroll;
    View mainView;
    View edgeView;
    /**
     * Offset of the main view: 0 when closed, negative while dragged open, and at most mEdgeWidth
     * in magnitude.
     */
    int mDistance;
    /**
     * Last animator value applied, so each frame moves the views by the difference only.
     */
    int mLastValue;
    int mEdgeWidth;
    int mainViewId;
    int edgeViewId;
    Rect mainRect = new Rect();
    Rect edgeRect = new Rect();
    ValueAnimator valueAnimator;
    boolean  hasResponseLongPress;
    onSwipeLongClickListener onSwipeLongClickListener;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        onLayoutChildren();
    }

    public interface onSwipeLongClickListener{

        void onSwipeLongClick(View v);

    }

    /**
     * Child lookups stay cached once found. The main view goes first because the edge bounds
     * derive from mainRect, and it is brought to the front so it draws over the edge view.
     */
    private void onLayoutChildren(){

        if (mainView == null)
            mainView = getMainView();
        if (edgeView == null)
            edgeView = getEdgeView();

        if (mainView != null){
            computeMainViewBound(mainView);
            mainView.layout(mainRect.left,mainRect.top,mainRect.right,mainRect.bottom);
            bringChildToFront(mainView);
        }

        if (edgeView != null){
            computeEdgeViewBound(edgeView,mainRect);
            edgeView.layout(edgeRect.left,edgeRect.top,edgeRect.right,edgeRect.bottom);
        }

    }

    private View getMainView(){
        return -1 != mainViewId ? findViewById(mainViewId) : null;
    }

    private View getEdgeView(){
        return -1 != edgeViewId ? findViewById(edgeViewId) : null;
    }

    /**
     * Puts the edge view against the main view's right side, centred vertically. Example: a main
     * view spanning 0..1080 and 120 tall with a 200x60 edge view gives edge bounds 1080, 30, 1280,
     * 90.
     */
    private void computeEdgeViewBound(View edgeView, Rect mainRect){

        if (edgeView == null)
            return;

        int width = edgeView.getMeasuredWidth();
        int height = edgeView.getMeasuredHeight();

        edgeRect.left = mainRect == null ? 0 : mainRect.right;
        edgeRect.top = mainRect == null ? 0 : mainRect.top + mainRect.height() / 2 - height / 2;
        edgeRect.right = mainRect == null ? 0 : mainRect.right + width;
        edgeRect.bottom = mainRect == null ? 0 : edgeRect.top + height;
        mEdgeWidth = width;

    }

    private void computeMainViewBound(View mainView){

        if (mainView == null)
            return;

        int width = mainView.getMeasuredWidth();
        int height = mainView.getMeasuredHeight();
        mainRect.left = mDistance;
        mainRect.top = 0;
        mainRect.right = mainRect.left + width;
        mainRect.bottom = mainRect.top + height;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Takes the gesture from child views once horizontal movement exceeds vertical by more than 10
     * px. On the down the event goes to the manager, so each registered row records its start
     * point.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = ev.getX();
            mTouchY = ev.getY();
            mLastX = ev.getX();
            SwipeLayoutManger.newInstance().dispatchTouchEvent(getContext(),ev);
        } else if (MotionEvent.ACTION_MOVE == ev.getAction()) {
            float x = ev.getX();
            float y = ev.getY();
            if ((Math.abs(x - mTouchX) - Math.abs(y - mTouchY)) > 10 ){
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

        } else if (MotionEvent.ACTION_UP == ev.getAction()){
            if (isHorizontalScroll){
                isHorizontalScroll = false;
                return true; //事件在内部消费 避免上层响应Up/click事件
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SwipeLayoutManger.newInstance().dispatchTouchEvent(getContext(),event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action){

            case MotionEvent.ACTION_DOWN:
                mTouchX = x;
                mTouchY = y;
                mLastX = x;
                isHorizontalScroll = false;
                hasResponseLongPress = false;
                // Only one long press stays pending; it fires after the system timeout unless a
                // move or up removes it.
                removeCallbacks(mLongRunnable);
                postDelayed(mLongRunnable, ViewConfiguration.getLongPressTimeout());
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float diffX = Math.abs(x - mTouchX);
                float diffY = Math.abs(y - mTouchY);
                // Example: 30 px sideways and 12 px down gives 18 > 10, so the move is horizontal
                // and consumed here.
                isHorizontalScroll = (diffX - diffY) > 10;
                //移动距离过大，取消长按
                if (diffX > 5 || diffY > 5)
                    removeCallbacks(mLongRunnable);
                // A move whose vertical part exceeds the horizontal one by more than 50 px lets
                // the parent intercept again to scroll.
                if (isHorizontalScroll)
                    return true; //事件在内部消费
                else if ((diffY - diffX) > 50)
                    getParent().requestDisallowInterceptTouchEvent(false);

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                if (isHorizontalScroll){
                    isHorizontalScroll = false;
                    return true; //事件在内部消费 避免上层响应Up/click事件
                }

                if (hasResponseLongPress){
                    hasResponseLongPress = false;
                    return true; //事件在内部消费 避免上层响应Up/click事件
                }

                // Reached for a plain tap or short press, so the pending long press is cancelled
                // before default click handling.
                removeCallbacks(mLongRunnable);
                break;

        }

        return super.onTouchEvent(event);

    }

    /**
     * Runs in every registered row, with the event in the coordinates of the row that received it.
     */
    @Override
    public void dispatchSwipeTouchEvent(MotionEvent event) {

        int action = event.getAction();

        switch (action){

            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mTouchX = event.getX();
                mTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //滑动距离在可接受的范围，交由该View处理事件
                dragHorizontalScroll(event.getX(),event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //关闭滑动
                // A row this gesture dragged left stays open, so its edge view can be tapped.
                if (!isHorizontalScroll || event.getX() >= mTouchX)
                    closeSwipe();
                mTouchX = mTouchY = mLastX = 0;
                break;
        }

    }

    private final Runnable mLongRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "LongRunnable run: ");
            hasResponseLongPress = true;
            if (onSwipeLongClickListener != null)
                onSwipeLongClickListener.onSwipeLongClick(SwipeLayout.this);
        }
    };

    /**
     * Animates from 0 to |mDistance| over 100 ms, shifting both children right by each frame's
     * step. Example: mDistance -150 gives a total shift of +150. A call while the animator runs is
     * ignored; the end listener then snaps the row closed.
     */
    private void closeSwipe(){

        //已经是关闭的状态
        if (mDistance == 0)
            return;

        if (!isAnimatorRunning()){

            valueAnimator = ValueAnimator.ofInt(0,Math.abs(mDistance));
            valueAnimator.setDuration(100);
            valueAnimator.addUpdateListener(animation -> onViewMoveOffset((int)animation.getAnimatedValue()));
            valueAnimator.addListener(new AbstractAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    onViewFixedOffset();
                }
            });
            valueAnimator.start();
        }

    }

    private boolean isAnimatorRunning(){
        return valueAnimator != null && valueAnimator.isRunning();
    }

    /**
     * Moves only while the edge view's left is still inside this layout's width.
     */
    private void onViewMoveOffset(int value){
        if (isViewOffset()){
            int distance = value - mLastValue;
            if (mainView != null)
                ViewCompat.offsetLeftAndRight(mainView,distance);
            if (edgeView != null)
                ViewCompat.offsetLeftAndRight(edgeView,distance);
            mLastValue = value;
        }
    }

    /**
     * Resets the offset state, then shifts both children so the edge view starts exactly at this
     * layout's width. Example: width 1080 and edge left 1078 give a 2 px shift right.
     */
    private void onViewFixedOffset(){

        mDistance = 0;
        mLastValue = 0;

        int left = edgeView.getLeft();
        // The edge view's left within this layout is compared with this layout's width.
        int distance = getMeasuredWidth() - left;
        if (distance != 0){
            if (mainView != null)
                ViewCompat.offsetLeftAndRight(mainView,distance);
            if (edgeView != null)
                ViewCompat.offsetLeftAndRight(edgeView,distance);
        }

    }

    private boolean isViewOffset(){
        return edgeView.getLeft() < getMeasuredWidth();
    }

    /**
     * Applies only leftward steps, once horizontal travel exceeds vertical by more than 50 px, and
     * only if the new offset stays within the edge width and above 10 px in magnitude. Example:
     * mDistance -100, mLastX 500 and x 480 give a target of -120, which moves both children 20 px
     * left with a 200 px edge. A rejected step still advances mLastX.
     */
    private void dragHorizontalScroll(float x,float y){


        boolean isHorizontal = isHorizontalScroll(x,y);
        if (x < mLastX && isHorizontal){

            int dx = (int) (x - mLastX);
            int targetDistance = mDistance + dx;

            if (edgeView != null && Math.abs(targetDistance) <= mEdgeWidth && Math.abs(targetDistance) > 10){

                if (mainView != null)
                    ViewCompat.offsetLeftAndRight(mainView,dx);

                ViewCompat.offsetLeftAndRight(edgeView,dx);

                mDistance = targetDistance;

                invalidate();
            }

            mLastX = x;
        }

    }

    private boolean isHorizontalScroll(float x,float y){
        return (Math.abs(x - mTouchX)  - Math.abs(y - mTouchY)) > 50;
    }

}
