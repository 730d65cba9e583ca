/*
 * Detects deliberate vertical swipes on a RecyclerView and reports them to an optional listener,
 * while normal scrolling stays with the superclass. onInterceptTouchEvent records the down
 * position and clears it on ACTION_UP. onTouchEvent compares each move's offset from that point
 * with the previous move's offset.
 */
package com.cynonex.wave.ucm.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class ContactsRecyclerView extends RecyclerView {

    private OnRecyclerViewScrollListener onScrollListener;

    public static final String TAG = ContactsRecyclerView.class.getSimpleName();

    /**
     * Y of the current gesture's ACTION_DOWN, captured in onInterceptTouchEvent; reset to 0 when
     * the gesture ends with ACTION_UP.
     */
    private float mActionDownY;

    /**
     * Offset of the previous move from the down point; since it is 0 after a reset, the first move
     * of a gesture can never fire a callback.
     */
    private float mLastScrollY;

    public static final int SCROLL_THRESHOLD = 20;

    public ContactsRecyclerView(final Context context) {
        super(context);
    }

    public ContactsRecyclerView(
            final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsRecyclerView(
            final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRecyclerViewScrollListener(OnRecyclerViewScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(
            final MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            mActionDownY = e.getY();
        } else if (MotionEvent.ACTION_UP == e.getAction()) {
            mLastScrollY = 0f;
            mActionDownY = 0f;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            performClick();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // offsetY is the offset from the down point; for example down at 100 and move to 70 gives
            // -30, past the 20-pixel threshold.
            float offsetY = e.getY() - mActionDownY;
            if (Math.abs(offsetY) > SCROLL_THRESHOLD) {
                // Fires only when this and the previous offset point the same way and this one is
                // larger; previous -25 and current -40 calls scrollUp, while -22 after -25 does
                // nothing.
                if (mLastScrollY < 0 && offsetY < 0) {
                    //上滑
                    if (mLastScrollY > offsetY) {
                        //动作果断上滑
                        scrollUp();
                    }
                } else if (mLastScrollY > 0 && offsetY > 0) {
                    //下滑
                    if (mLastScrollY < offsetY) {
                        //动作果断下滑
                        scrollDown();
                    }
                }
            }
            // Updated on every move, including those within the threshold, so the next comparison
            // always uses the latest sample.
            mLastScrollY = offsetY;
        }
        return super.onTouchEvent(e);
    }

    private void scrollUp() {
        if (null != onScrollListener) {
            onScrollListener.onRecyclerViewScrollUp();
        }
    }

    private void scrollDown() {
        if (null != onScrollListener) {
            onScrollListener.onRecyclerViewScrollDown();
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * A callback can fire many times in one gesture, once for each qualifying move.
     */
    public interface OnRecyclerViewScrollListener {
         void onRecyclerViewScrollUp();
         void onRecyclerViewScrollDown();
    }
}
