package com.cynonex.wave.ucm.ui.setting.tempchatlink;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.cynonex.wave.ucm.common.UCMLog;

/**
 * ScrollView that reports TOP, BOTTOM or CENTER to a listener, and only when that state changes.
 */
public class EdgeDetectScrollView extends ScrollView {

    public static final String TAG = "EdgeDetectScrollView";

    /**
     * Starts true so a view that has never over-scrolled reports TOP; afterwards it follows the
     * current scroll offset.
     */
    private boolean mIsScrolledToTop = true;

    private boolean mIsScrolledToBottom = false;

    /**
     * Matches the initial flags, so the first notification is skipped unless the state differs
     * from TOP.
     */
    private ScrollableState mScrollableState = ScrollableState.TOP;

    private EdgeDetectListener mListener;

    // --------------------------------Constructor--------------------------------

    public EdgeDetectScrollView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public EdgeDetectScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public EdgeDetectScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public EdgeDetectScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

    }

    public void setListener(EdgeDetectListener listener) {
        mListener = listener;
    }


    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // when onOverScrolled be called,
        // ScrollView must be scrolled,
        // so mIsScrolledToTop follows the new scroll offset
        mIsScrolledToTop = scrollY <= 0;

        // check the position directly instead of relying on clampedY
        mIsScrolledToBottom = isScrolledToBottom();

        notifyScrollChangedListeners();
    }

    /**
     * Is the {@link ScrollView}'s scrolled to the bottom?
     *
     * @return True if the {@link ScrollView} is scrolled to the bottom, false
     * otherwise.
     */
    public boolean isScrolledToBottom() {
        if (getChildCount() == 0) {
            // scrollview must have one child
            // so if we can't find the child
            // we treat the ScrollView as scrolled to bottom
            return true;
        } else {
            // Bottom is reached when the visible height plus scroll offset covers the last child's
            // bottom edge plus bottom padding, e.g. 800 + 400 >= 1150 + 50.
            return getHeight() + getScrollY() >= (getChildAt(getChildCount() - 1).getBottom() + getPaddingBottom());
        }
    }

    /**
     * True only when the first child is taller than this view; with no child it returns false.
     */
    public boolean canScroll() {
        boolean canScroll = false;
        View childView = getChildAt(0);
        if (childView != null) {
            final int childHeight = childView.getHeight();
            if (getHeight() < childHeight) {
                canScroll = true;
            }
        }
        return canScroll;
    }

    private void notifyScrollChangedListeners() {
        ScrollableState currentScrollableState;

        if (mIsScrolledToTop) {
            // onOverScrolled method can not check whether scrolled to top
            // so here checks it
            currentScrollableState = ScrollableState.TOP;

        } else if (mIsScrolledToBottom) {
            currentScrollableState = ScrollableState.BOTTOM;

        } else {
            currentScrollableState = ScrollableState.CENTER;
        }

        // Repeated callbacks in the same state are dropped so the listener fires once per
        // transition.
        if (currentScrollableState == mScrollableState) {
            return;
        }
        mScrollableState = currentScrollableState;
        UCMLog.i(TAG, "notifyScrollChangedListeners: " + currentScrollableState);

        // The state is recorded even without a listener, so a listener set later hears only the
        // next change.
        if (mListener != null) {
            mListener.onScrollableStateChanged(currentScrollableState);
        }
    }

    public enum ScrollableState {
        TOP, BOTTOM, CENTER
    }

    public interface EdgeDetectListener {
        void onScrollableStateChanged(ScrollableState scrollableState);
    }
}
