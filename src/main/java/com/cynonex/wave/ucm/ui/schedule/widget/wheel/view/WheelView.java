/*
 * Keeps the wheel position as one pixel offset, totalScrollY, measured from the item at
 * initPosition, and onDraw turns that offset into selectedItem and the rows to paint. Touch moves
 * change the offset directly on the UI thread. Fling and snap tasks change it on a single-thread
 * scheduled executor and post messages to a main-looper handler to redraw, snap or report. At most
 * one such task is tracked in mFuture under the view's lock, and each new drag, fling or snap
 * cancels the previous one. The executor is shut down on detach and replaced on the next attach.
 */
package com.cynonex.wave.ucm.ui.schedule.widget.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cynonex.wave.ucm.ui.schedule.widget.wheel.adapter.WheelAdapter;
import com.cynonex.wave.ucm.ui.schedule.widget.wheel.interfaces.IPickerViewData;
import com.cynonex.wave.ucm.ui.schedule.widget.wheel.listener.OnItemSelectedListener;
import com.cynonex.wave.ucm.ui.schedule.widget.wheel.timer.InertiaTimerTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A vertical picker wheel: the item on the middle line is the selected one. Dragging moves the
 * items, a fling runs an InertiaTimerTask, and every scroll ends by snapping to the nearest item,
 * after which the OnItemSelectedListener is told the new index.
 */
public class WheelView extends View {

    /**
     * Messages of the wheel handler: redraw, snap after a fling, report the selection.
     */
    private static final int WHAT_INVALIDATE_LOOP_VIEW = 1000;
    private static final int WHAT_SMOOTH_SCROLL = 2000;
    private static final int WHAT_ITEM_SELECTED = 3000;

    /**
     * Delay in milliseconds between runs of a fling's InertiaTimerTask.
     */
    private static final int VELOCITY_FLING = 5;
    /**
     * A row is twice the measured text height.
     */
    private static final float LINE_SPACING_MULTIPLIER = 2.0F;

    private final Handler handler;
    private final GestureDetector gestureDetector;
    /**
     * Not final: onDetachedFromWindow shuts it down and onAttachedToWindow replaces it.
     */
    private ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Handle of the running fling or snap task, or null; read and written only under this view's
     * lock.
     */
    private ScheduledFuture<?> mFuture;

    private final Paint paintOuterText;
    private final Paint paintCenterText;
    private final Paint paintIndicator;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;

    private boolean isLoop = true;
    /**
     * Sets the default height to seven rows, and in onDraw how many rows are painted around the
     * middle.
     */
    private final int itemsVisible = 7;
    private float itemHeight;
    private int textHeight;

    /**
     * Pixels scrolled away from initPosition; a positive value moves toward later items. It is
     * volatile because the snap task writes it on the executor thread while onDraw reads it on the
     * UI thread.
     */
    private volatile int totalScrollY;
    /**
     * -1 until set. setAdapter picks a start only while it is -1, and onDraw clamps it into the
     * adapter's range.
     */
    private int initPosition = -1;
    /**
     * Written by onDraw, so it matches what was last painted, except right after setCurrentItem.
     */
    private int selectedItem;
    private float previousY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());

        paintOuterText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOuterText.setColor(0xFFA8A8A8);
        paintOuterText.setTextSize(textSize);
        paintOuterText.setTextAlign(Paint.Align.CENTER);

        paintCenterText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCenterText.setColor(0xFF2A2A2A);
        paintCenterText.setTextSize(textSize);
        paintCenterText.setTextAlign(Paint.Align.CENTER);

        paintIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintIndicator.setColor(0xFFD5D5D5);

        Rect rect = new Rect();
        // The height of a "0" sets both the row height and the baseline shift that centres text on
        // a row.
        paintCenterText.getTextBounds("0", 0, 1, rect);
        textHeight = rect.height();
        itemHeight = textHeight * LINE_SPACING_MULTIPLIER;

        // Bound to the main looper so executor tasks can ask for a redraw, a snap or a listener
        // call on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_INVALIDATE_LOOP_VIEW:
                        invalidate();
                        break;
                    case WHAT_SMOOTH_SCROLL:
                        smoothScroll();
                        break;
                    case WHAT_ITEM_SELECTED:
                        onItemSelected();
                        break;
                    default:
                        break;
                }
            }
        };

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Returning true marks the event consumed, so onTouchEvent does not snap on this
                // ACTION_UP and the inertia task takes over.
                scrollBy(velocityY);
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        if (initPosition == -1) {
            // A looping wheel starts near the middle: 12 items give (12 + 1) / 2 = 6. Other wheels
            // start at 0. An index set earlier by setCurrentItem is kept.
            initPosition = isLoop ? (getItemsCount() + 1) / 2 : 0;
        }
        requestLayout();
        invalidate();
    }

    public final WheelAdapter getAdapter() {
        return adapter;
    }

    public final void setCyclic(boolean cyclic) {
        // setAdapter reads isLoop to pick the start, so call this before it; nothing is redrawn
        // here.
        isLoop = cyclic;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Shows the item at index on the middle line without telling the listener.
     */
    public final void setCurrentItem(int currentItem) {
        // selectedItem is set directly so getCurrentItem answers before the next draw. The index
        // becomes the new origin and the scroll offset is dropped. It is not range-checked here;
        // onDraw clamps it.
        this.selectedItem = currentItem;
        this.initPosition = currentItem;
        totalScrollY = 0;
        invalidate();
    }

    public final int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        if (isLoop && (selectedItem < 0 || selectedItem >= count)) {
            // A looped index past either end is folded back. With 10 items, 12 gives |12 - 10| = 2
            // and -3 gives |3 - 10| = 7; the result is then clamped.
            return Math.max(0, Math.min(Math.abs(Math.abs(selectedItem) - count), count - 1));
        }
        return Math.max(0, Math.min(selectedItem, count - 1));
    }

    public int getItemsCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public int getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(int totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    /**
     * Returns the wheel's own main-looper handler instead of the one View gives, so the messages
     * above can be posted even before the view is attached.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Called on the UI thread before a new drag, fling, snap or detach; it interrupts the task and
     * drops its handle.
     */
    public synchronized void cancelFuture() {
        if (mFuture != null && !mFuture.isCancelled()) {
            mFuture.cancel(true);
            mFuture = null;
        }
    }

    /**
     * Ends the given task from its worker thread; mFuture is cleared only while it still holds
     * that task, so the handle of a newer task is kept.
     */
    public synchronized void cancelFuture(ScheduledFuture<?> future) {
        // cancel(false) lets the current run finish but stops any further runs.
        future.cancel(false);
        if (mFuture == future) {
            mFuture = null;
        }
    }

    private void scrollBy(float velocityY) {
        cancelFuture();
        InertiaTimerTask task = new InertiaTimerTask(this, velocityY);
        synchronized (this) {
            // The task runs at once and then every VELOCITY_FLING ms. task.future gives the task
            // its own handle so it can end itself, and mFuture is set under the lock so the two
            // stay in step.
            mFuture = task.future = mExecutor.scheduleWithFixedDelay(task, 0, VELOCITY_FLING, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Moves to the nearest item in small steps, then reports the selection.
     */
    private void smoothScroll() {
        // After detach the executor is shut down and scheduling would throw
        // RejectedExecutionException, so no snap is started.
        if (mExecutor.isShutdown()) {
            return;
        }
        cancelFuture();
        // Position within the current row, folded into [0, itemHeight) even for a negative scroll.
        // With itemHeight 40, totalScrollY 75 gives 35, which is past half, so +5 snaps it to 80.
        // totalScrollY -30 gives 10, so -10 snaps it to -40.
        int offset = (int) ((totalScrollY % itemHeight + itemHeight) % itemHeight);
        if (offset > itemHeight / 2.0F) {
            offset = (int) (itemHeight - offset);
        } else {
            offset = -offset;
        }
        // One-element arrays let the lambda update the distance left and reach its own future.
        final int[] remaining = {offset};
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        Runnable snap = () -> {
            // Each run moves a tenth of what is left, truncated, but at least one pixel: 30 left
            // moves 3, then 27 left moves 2.
            int step = (int) (remaining[0] * 0.1F);
            if (step == 0) {
                step = remaining[0] < 0 ? -1 : 1;
            }
            // At one pixel or less the rest is added exactly, so totalScrollY lands on a row
            // boundary. The task then stops itself, and the selection is reported after the
            // redraw.
            if (Math.abs(remaining[0]) <= 1) {
                totalScrollY = totalScrollY + remaining[0];
                cancelFuture(self[0]);
                handler.sendEmptyMessage(WHAT_INVALIDATE_LOOP_VIEW);
                handler.sendEmptyMessage(WHAT_ITEM_SELECTED);
                return;
            }
            totalScrollY = totalScrollY + step;
            remaining[0] -= step;
            handler.sendEmptyMessage(WHAT_INVALIDATE_LOOP_VIEW);
        };
        // The handle is stored under the lock, so the task, which ends itself under the same
        // lock, always sees it.
        synchronized (this) {
            mFuture = self[0] = mExecutor.scheduleWithFixedDelay(snap, 0, 10, TimeUnit.MILLISECONDS);
        }
    }

    private void onItemSelected() {
        if (onItemSelectedListener != null) {
            // The index is read when the delayed call runs, 200 ms later, not when the snap ends.
            postDelayed(() -> onItemSelectedListener.onItemSelected(getCurrentItem()), 200L);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The old executor was shut down on detach, so a view attached again needs a new one.
        if (mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadScheduledExecutor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelFuture();
        mExecutor.shutdownNow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The default height is seven rows, and an EXACTLY height spec wins. The width is taken
        // from the spec whatever its mode.
        int height = (int) (itemHeight * itemsVisible);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Keeps initPosition valid when the adapter shrinks or setCurrentItem gave an out-of-range
        // index.
        initPosition = Math.min(Math.max(0, initPosition), count - 1);
        // Counts whole rows scrolled, truncated toward zero. change % count keeps the sum within
        // one wrap of the range, so one correction suffices. For example, with count 10,
        // initPosition 8, itemHeight 40 and totalScrollY 130, change is 3 and current is 11. A
        // looping wheel turns that into 1, and a non-looping one clamps it to 9.
        int change = (int) (totalScrollY / itemHeight);
        int current = initPosition + change % count;
        if (!isLoop) {
            current = Math.max(0, Math.min(current, count - 1));
        } else {
            if (current < 0) {
                current = count + current;
            }
            if (current > count - 1) {
                current = current - count;
            }
        }
        // getCurrentItem reads this, so the reported selection follows the last draw.
        selectedItem = current;

        // The part-row remainder has the sign of totalScrollY and shifts every row up or down.
        float offset = totalScrollY % itemHeight;
        float centerY = getHeight() / 2.0F;
        float centerX = getWidth() / 2.0F;
        float top = centerY - itemHeight / 2.0F;
        float bottom = centerY + itemHeight / 2.0F;
        canvas.drawLine(0, top, getWidth(), top, paintIndicator);
        canvas.drawLine(0, bottom, getWidth(), bottom, paintIndicator);

        // Four rows on each side of the middle, nine in all, so rows sliding in at the edges are
        // drawn too.
        int half = itemsVisible / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = current + i;
            if (isLoop) {
                // Looping wraps the index into [0, count); a non-looping wheel leaves rows past
                // its ends blank.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index > count - 1) {
                continue;
            }
            float itemCenter = centerY + i * itemHeight - offset;
            // Only the row whose centre lies within half a row of the middle gets the dark centre
            // paint.
            Paint paint = Math.abs(itemCenter - centerY) < itemHeight / 2.0F ? paintCenterText : paintOuterText;
            // The baseline sits half a text height below the row centre, which centres digits
            // vertically.
            canvas.drawText(getContentText(adapter.getItem(index)), centerX, itemCenter + textHeight / 2.0F, paint);
        }
    }

    /**
     * Integers are padded to two digits, so 5 shows as "05"; null shows as empty text.
     */
    private String getContentText(Object item) {
        if (item == null) {
            return "";
        } else if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        } else if (item instanceof Integer) {
            return String.format("%02d", (int) item);
        }
        return item.toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, and its result decides below whether the release
        // snaps.
        boolean eventConsumed = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any fling or snap so the finger takes over, and the parent may not
                // intercept the vertical drag.
                cancelFuture();
                previousY = event.getRawY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives a positive dy and scrolls toward later items.
                float dy = previousY - event.getRawY();
                previousY = event.getRawY();
                totalScrollY = (int) (totalScrollY + dy);
                if (!isLoop) {
                    // A non-looping wheel stops at its ends: with 10 items, initPosition 3 and
                    // itemHeight 40, totalScrollY stays within [-120, 240].
                    float top = -initPosition * itemHeight;
                    float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
                    totalScrollY = (int) Math.max(top, Math.min(totalScrollY, bottom));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                // Any other action also lands here. A consumed event means a fling already started
                // inertia; otherwise the wheel snaps.
                if (!eventConsumed) {
                    smoothScroll();
                }
                break;
        }
        return true;
    }
}
