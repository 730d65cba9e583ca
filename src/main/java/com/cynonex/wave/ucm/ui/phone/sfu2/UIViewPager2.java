/*
 * A horizontal pager that lays its child views side by side, one pager width each, and moves
 * between them by scrolling its own content rather than moving the children. During a drag the
 * gesture detector calls scrollBy. On lift a Scroller snaps to the nearest page, and computeScroll
 * animates it and reports offsets to the OnPageChangeListener. mCurrentList mirrors the child
 * order under mLock; the list-editing methods add or remove each entry's view with it. In
 * right-to-left layouts getCurrentItem counts pages from the last child, and touches are
 * intercepted while a shared whiteboard wants them on page 0.
 */
package com.cynonex.wave.ucm.ui.phone.sfu2;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.whiteboard.Whiteboard;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UIViewPager2 extends ViewGroup {

    public static final String TAG = "UIViewPager2";
    /**
     * Distance in pixels, on each axis, under which a lift counts as a tap rather than a swipe.
     */
    private static final int WIDTH_CLICK_RANGE = 5;
    private Scroller mScroller;
    private GestureDetector mGestureDetector;
    /**
     * The page nearest the scroll centre during a drag; it becomes sCurrentPosition on lift.
     */
    private int position = 0;
    /**
     * The committed page as a child index, never mirrored for right-to-left; getCurrentItem does
     * the mirroring.
     */
    private int sCurrentPosition = 0;
    private float scrollX;
    private OnPageChangeListener onPageChangeListener;

    private boolean canScroll = true;
    private final Object mLock = new Object();

    /**
     * Page entries in the same order as the child views, so a list index is also a child index.
     */
    private List<VideoPageEntity> mCurrentList = new ArrayList<>();
    private Handler mHandler;

    private final List<OnViewPagerTouchListener> mTouchListeners = new ArrayList<>();

    /**
     * Where the last ACTION_DOWN landed, compared on ACTION_UP to tell a tap from a swipe.
     */
    private float mActionDownX;
    private float mActionDownY;

    public UIViewPager2(Context context) {
        this(context, null);
    }

    public UIViewPager2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIViewPager2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Log.i(TAG, "onScroll: " + distanceX);
                Log.i(TAG, "onScroll position: " + sCurrentPosition);
                if (!canScroll) {
                    return false;
                }
                // Do not scroll past the first or the last page
                boolean isFirstPageAndLeft = distanceX < 0 && sCurrentPosition == 0;
                boolean isLastPageAndRight = distanceX > 0 && sCurrentPosition == getChildCount() - 1;
                if (!isFirstPageAndLeft && !isLastPageAndRight) {
                    scrollBy((int) distanceX, 0);
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return super.onDown(e);
            }
        });
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    public void setCanScroll(boolean b) {
        this.canScroll = b;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans x from width*i to width*(i+1), so page i is shown at scrollX =
            // width*i; with width 1080, page 2 starts at 2160.
            getChildAt(i).layout(getWidth() * i, 0, getWidth() * (i + 1), b - t);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is measured with the pager's own specs, so every page fills the pager.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        UCMLog.d(TAG, "onSizeChanged ");
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change moves page boundaries, so height changes need no scroll fix.
        if (w != oldw) {
            recomputeScrollPosition(w, oldw, 0, 0);
        }
    }

    /**
     * Keeps the scroll offset at the same fraction of a page when the width changes; onSizeChanged
     * passes zero margins. Example: scrollX 2160 at old width 1080 is 2.0 pages, so at new width
     * 1920 it becomes 3840.
     */
    private void recomputeScrollPosition(int w, int oldw, int margin, int oldMargin) {
        boolean listEmpty;
        synchronized (mLock) {
            listEmpty = mCurrentList.isEmpty();
        }
        if (oldw > 0 && !listEmpty) {
            final int width = w - getPaddingLeft() - getPaddingRight() + margin;
            final int oldWidth = oldw - getPaddingLeft() - getPaddingRight() + oldMargin;
            // Keep the same relative scroll offset for the new width
            int destX = (int) (((float) getScrollX() / oldWidth) * width);
            scrollTo(destX, getScrollY());
            if (!mScroller.isFinished()) {
                int duration = mScroller.getDuration() - mScroller.timePassed();
                // A running snap is restarted at destX with zero distance for the time it had
                // left, so it ends on the rescaled spot.
                mScroller.startScroll(destX, 0, w * 0, 0, duration);
            }
        } else {
            // The product with zero makes offset 0, so with no old width or no pages the pager
            // returns to the start.
            int offset = (w - getPaddingLeft() - getPaddingRight()) * 0;
            if (offset != getScrollX()) {
                scrollTo(offset, getScrollY());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so a drag's scrollBy is applied before the scroll offset is read
        // below.
        mGestureDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            scrollX = getScrollX();
            // Adding half a width before dividing rounds to the nearest page: with width 1080,
            // scrollX 1700 gives 2240/1080 = 2.07, page 2, while 1500 gives 1.88, page 1.
            position = (int) ((scrollX + getWidth() / 2) / (float) getWidth());

            //When going beyond the limit, the fixed value is used to adjust.
            if (position >= getChildCount()) position = getChildCount() - 1;
            if (position < 0) position = 0;

            if (onPageChangeListener != null) {
                if (getContext().getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
                    onPageChangeListener.onPageScroll(position, (scrollX * 1.0f / (float) getWidth()));	//Scroll offset in page widths
                } else {
                    // The index is mirrored for right-to-left, but the offset in page widths is
                    // passed unmirrored.
                    onPageChangeListener.onPageScroll(Math.max(getChildCount() - 1 - position, 0), (scrollX * 1.0f / (float) getWidth()));
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            //snap to the nearest page
            scrollX = getScrollX();
            // The distance is width*position minus scrollX, so the animation ends exactly on the
            // page edge: scrollX 1700 and position 2 give 460, ending at 2160.
            mScroller.startScroll((int) scrollX, 0, -(int) (scrollX - getWidth() * position), 0);
            if (onPageChangeListener != null) {
                // onPageSelected fires only when the committed page changes; a snap back to the
                // same page reports nothing.
                if (sCurrentPosition != position) {
                    sCurrentPosition = position;
                    onPageChangeListener.onPageSelected(getCurrentItem());
                }
            }
            sCurrentPosition = position;
            if (event.getAction() == MotionEvent.ACTION_UP && mHandler != null && Math.abs(event.getX() - mActionDownX) < WIDTH_CLICK_RANGE && Math.abs(event.getY() - mActionDownY) < WIDTH_CLICK_RANGE) {
                UCMLog.d(TAG, "ACTION_DOWN MSG_ONE_CLICK:");
                // Earlier pending taps are removed first, so the handler receives message 0 once,
                // 200 ms after the last tap.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 200);
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mActionDownX = event.getX();
            mActionDownY = event.getY();
        }

        // While intercepting, the pager consumes the whole gesture itself.
        if (isIntercept()) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the events from the children, so the whiteboard page's own view
        // stops getting them.
        return isIntercept();
    }

    private boolean isIntercept() {
        boolean isShareWhiteboard = Whiteboard.newInstance().isShareWhiteboard();
        boolean isInterceptScollTouchEvent = Whiteboard.newInstance().isInterceptTouchEvent();
        // Intercept only while the shared whiteboard page is shown
        int currentPage = getCurrentItem();
        // Page 0 here is the getCurrentItem index, which in right-to-left layouts is the last
        // child.
        boolean isIntercept = isShareWhiteboard && isInterceptScollTouchEvent && currentPage == 0;
        UCMLog.d(TAG, "isShareWhiteboard: " + isShareWhiteboard + ", isInterceptTouchEvent: " + isInterceptScollTouchEvent + ", sCurrentPosition: " + currentPage);
        return isIntercept;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame moves to the scroller's position and asks for another frame until the
        // animation ends, reporting the offset against the committed page.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScroll(getCurrentItem(), (mScroller.getCurrX() * 1.0f / (float) getWidth()));
            }
        }
    }

    public interface OnViewPagerTouchListener {
        void onTouch(View v, MotionEvent event);
    }

    public interface OnPageChangeListener {
        /**
         * index The index of the view that needs to be dispatched
         * deviation Scroll offset measured in page widths
         */
        void onPageScroll(int index, float deviation);

        void onPageSelected(int position);
    }

    public void addItem(View view, int position) {
        addView(view, position);
    }

    public void addItem(View view) {
        // An index of -1 makes ViewGroup.addView append the view at the end.
        addItem(view, -1);
    }

    /**
     * Removes the child at position, then jumps without animation to ctPosition, which the caller
     * has already adjusted for the shift.
     */
    private void removeSlideView(int position, int ctPosition) {
        View view = getChildAt(position);
        int index = indexOfChild(view);
        if (index >= 0 && index < getChildCount()) {
            removeView(view);
        }
        setCurrentPage(ctPosition);
    }

    public void removeItem(View view) {
        int index = indexOfChild(view);
        if (index >= 0 && index < getChildCount()) {
            removeView(view);
        }
        // If the live page now points past the last child, or the committed page does, both are
        // pulled back to the last child, or to 0 when no child is left; the listener hears of it
        // only in the first case.
        boolean bOverScroll = position >= getChildCount();
        if (bOverScroll) {
            if (getChildCount() > 0) {
                position = getChildCount() - 1;
            } else {
                position = 0;
            }
        }
        if (sCurrentPosition >= getChildCount()) {
            if (getChildCount() > 0) {
                position = getChildCount() - 1;
            } else {
                position = 0;
            }
        }
        setCurrentPage(position);

        if (bOverScroll) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(getCurrentItem());
            }
        }
    }

    /**
     * Sets both the committed and the live page and jumps without animation; an out-of-range index
     * is stored but not scrolled to, and no listener is told.
     */
    public void setCurrentPage(int sCurrentPosition) {
        this.sCurrentPosition = sCurrentPosition;
        position = sCurrentPosition;
        Log.i(TAG, "setCurrentPage: " + sCurrentPosition);
        if (sCurrentPosition >= 0 && sCurrentPosition < getChildCount()) {
            int destX = getWidth() * sCurrentPosition;
            scrollTo(destX, 0);
        }
    }

    public void setUserVideoList(List<VideoPageEntity> list) {
        synchronized (mLock) {
            // New entries, as judged by contains, are appended in left-to-right layouts.
            if (getContext().getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
                for (VideoPageEntity videoPageEntity : list) {
                    if (!mCurrentList.contains(videoPageEntity)) {
                        mCurrentList.add(videoPageEntity);
                        addItem(videoPageEntity.view);
                    }
                }
            } else {
                // In right-to-left each new entry goes in at index 0, which shifts the shown page
                // right by one, so currentPage counts up to keep it: on page 1 with two new
                // entries it becomes page 3.
                int currentPage = sCurrentPosition;
                for (VideoPageEntity videoPageEntity : list) {
                    if (!mCurrentList.contains(videoPageEntity)) {
                        mCurrentList.add(0, videoPageEntity);
                        addItem(videoPageEntity.view, 0);
                        currentPage++;
                    }
                }
                setCurrentPage(currentPage);
            }
            // Entries absent from the new list are removed after the additions, each through
            // removeItem, which clamps the page.
            for (Iterator<VideoPageEntity> iterator = mCurrentList.iterator(); iterator.hasNext(); ) {
                VideoPageEntity videoPageEntity = iterator.next();
                if (!list.contains(videoPageEntity)) {
                    iterator.remove();
                    removeItem(videoPageEntity.view);
                }
            }
        }
    }

    //Add or remove the shared video page
    public void updateSlideVideo(VideoPageEntity entity, boolean isRemove) {
        synchronized (mLock) {
            if (getContext().getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
                if (isRemove) {
                    int ctPosition = sCurrentPosition;
                    // Entries are matched by pageIndex, not by identity, so any entry carrying the
                    // shared page's key is the one removed.
                    for (VideoPageEntity pe : mCurrentList) {
                        // Only the shared page itself is removed, wherever it sits; the car-mode
                        // page may be in front of it.
                        if (pe.pageIndex == entity.pageIndex) {
                            int index = mCurrentList.indexOf(pe);
                            mCurrentList.remove(index);
                            // Removing a page shifts every later page down one, so the current
                            // page moves back by one when it was after the removed page.
                            removeSlideView(index, ctPosition <= index ? Math.max(Math.min(ctPosition, mCurrentList.size() - 1), 0) : (position - 1));
                            break;
                        }
                    }
                } else {
                    if (!mCurrentList.contains(entity)) {
                        // The shared page goes in front and is shown at once.
                        mCurrentList.add(0, entity);
                        addItem(entity.view, 0);
                        setCurrentPage(0);
                    }
                }
            } else {
                if (isRemove) {
                    int ctPosition = sCurrentPosition;
                    for (int i = mCurrentList.size() - 1; i >= 0; i--) {
                        VideoPageEntity pe = mCurrentList.get(i);
                        if (pe.pageIndex == 0) {
                            int index = mCurrentList.size() - 1;
                            mCurrentList.remove(index);
                            // The page stays when it lies before the last index or is 0; otherwise
                            // it moves back one from the live position.
                            removeSlideView(index, ctPosition < index || ctPosition == 0 ? ctPosition : (position - 1));
                            break;
                        }
                    }
                } else {
                    if (!mCurrentList.contains(entity)) {
                        // Appended at the end, which is the first page in mirrored order, and
                        // shown at once.
                        mCurrentList.add(entity);
                        addItem(entity.view);
                        setCurrentPage(getChildCount() - 1);
                    }
                }
            }
        }
    }

    public void setClickCallBack(Handler handler) {
        this.mHandler = handler;
    }

    public int getCurrentItem() {
        UCMLog.d(TAG, "getCurrentItem s : " + sCurrentPosition);
        if (getContext().getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
            return sCurrentPosition;
        } else {
            // Mirrors the child index for right-to-left: with 4 children, sCurrentPosition 3 is
            // item 0.
            return Math.max(getChildCount() - 1 - sCurrentPosition, 0);
        }
    }

    /**
     * Told of every touch on the pager before it handles it (e.g. a page indicator that follows
     * the finger).
     */
    public void addViewPagerTouchListener(OnViewPagerTouchListener listener) {
        mTouchListeners.add(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every listener sees each event, including those the pager later intercepts.
        for (OnViewPagerTouchListener listener : mTouchListeners) {
            listener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getCount() {
        return getChildCount();
    }

    /**
     * Shows exactly the given pages, in the given order.
     */
    public void notifyDataChanged(List<VideoPageEntity> list) {
        synchronized (mLock) {
            // Removes what the list lacks first, then places each entry at its index, moving it if
            // it sits elsewhere. Example: [A,B,C] with list [C,A] drops B to give [A,C], moves C
            // to index 0 giving [C,A], then A is already at index 1.
            for (Iterator<VideoPageEntity> iterator = mCurrentList.iterator(); iterator.hasNext(); ) {
                VideoPageEntity entity = iterator.next();
                if (!list.contains(entity)) {
                    iterator.remove();
                    removeItem(entity.view);
                }
            }
            for (int i = 0; i < list.size(); i++) {
                VideoPageEntity entity = list.get(i);
                int index = mCurrentList.indexOf(entity);
                if (index == i) {
                    continue;
                }
                if (index >= 0) {
                    mCurrentList.remove(index);
                    // Moves go through removeView directly, so the shown page is not clamped as
                    // removeItem would do.
                    removeView(entity.view);
                }
                mCurrentList.add(i, entity);
                addItem(entity.view, i);
            }
        }
        // Children are positioned by index in onLayout, so a new layout is needed after
        // reordering.
        requestLayout();
    }

    /**
     * Adds the car-mode page in front, or removes it.
     */
    public void updateCarMode(VideoPageEntity entity, boolean addOrRemove) {
        synchronized (mLock) {
            if (addOrRemove) {
                if (!mCurrentList.contains(entity)) {
                    mCurrentList.add(0, entity);
                    addItem(entity.view, 0);
                    setCurrentPage(0);
                }
            } else if (mCurrentList.remove(entity)) {
                // Removal goes through removeItem, so a page index left past the end is pulled
                // back.
                removeItem(entity.view);
            }
        }
    }

    /**
     * Goes back to the page the line was showing before.
     */
    public void jumpToPrePage(VideoPageEntity entity, LineObj lineObj) {
        int index;
        synchronized (mLock) {
            // List index equals child index; an entity not in the list gives -1 and nothing
            // changes.
            index = mCurrentList.indexOf(entity);
        }
        if (index < 0) {
            return;
        }
        if (entity != null && lineObj.isRemoteSharing()) {
            lineObj.mHasShareBefore = true;
        }
        // setCurrentPage takes the child index, while the listener receives the mirrored item in
        // right-to-left layouts.
        setCurrentPage(index);
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(getCurrentItem());
        }
    }

    /**
     * Remembers on the line which page it shows, by page key.
     */
    public void savePrePage(int page, LineObj lineObj) {
        synchronized (mLock) {
            // page is a child index; the line keeps that entry's pageIndex key rather than its
            // position, and an out-of-range page is ignored.
            if (page >= 0 && page < mCurrentList.size()) {
                lineObj.mMeetingPage = mCurrentList.get(page).pageIndex;
            }
        }
    }
}
