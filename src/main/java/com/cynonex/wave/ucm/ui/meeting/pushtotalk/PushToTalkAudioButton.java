/*
 * An image view that turns a long press into a start and end pair for a listener. onLongClick asks
 * the listener whether to begin, and if it accepts, the next up or cancel event seen in
 * onTouchEvent ends the press and reports it. mOnLongPress tracks the accepted press, so an end is
 * reported only once and only after an accepted start.
 */
package com.cynonex.wave.ucm.ui.meeting.pushtotalk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class PushToTalkAudioButton extends AppCompatImageView implements View.OnLongClickListener {

    /**
     * Set only when the listener accepts a start, and cleared on the first up or cancel that
     * follows.
     */
    private boolean mOnLongPress = false;
    private InnerListener mPressedListener;

    public PushToTalkAudioButton(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public PushToTalkAudioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public PushToTalkAudioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor calls this, so each instance handles its own long clicks.
     */
    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setOnLongClickListener(this);
    }

    public void setPressedListener(InnerListener innerListener) {
        mPressedListener = innerListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checked before the event is passed on, while super still receives every event, so normal
        // pressed state and touch handling go on.
        if (mOnLongPress) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                mOnLongPress = false;
                if (mPressedListener != null) {
                    mPressedListener.onLongPressedEnd();
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onLongClick(View v) {
        // While a press is active, a repeated long click does not start again; when there is no
        // listener or it refuses, no end will be reported.
        if (!mOnLongPress && mPressedListener != null) {
            if (mPressedListener.onLongPressedStart()) {
                mOnLongPress = true;
            }
        }

        // Returning true even after a refusal consumes the long click, so no ordinary click fires
        // when the finger lifts.
        return true;
    }

    public interface InnerListener {
        /**
         * 按钮长按开启
         *
         * @return true 接受长按； false 不接受长按
         */
        boolean onLongPressedStart();

        /**
         * 按钮长按关闭
         */
        void onLongPressedEnd();
    }
}
