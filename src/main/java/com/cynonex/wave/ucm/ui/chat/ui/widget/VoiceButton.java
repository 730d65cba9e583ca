/*
 * A hold-to-record button. A long press calls onStart and starts a Timer that ticks every second.
 * Each tick posts a message to a Handler on the thread that built the view, and that thread
 * reports the elapsed milliseconds through onTimer. Once more than 300 seconds have passed, it
 * stops on its own. UP, CANCEL or detach calls stop(). hasStopped and hasStarted decide whether
 * stop() reports onShort (press ended before a long press), onStop (recording began) or nothing
 * (already stopped).
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.Timer;
import java.util.TimerTask;

public class VoiceButton extends AppCompatButton implements View.OnLongClickListener, View.OnClickListener, Handler.Callback {
    public static final String TAG = "VoiceButton";

    /**
     * Starts true so a stop() before any press reports nothing. DOWN clears both flags and
     * onLongClick sets hasStarted; DOWN clears them only while a listener is set.
     */
    private boolean hasStopped = true;
    private boolean hasStarted = false;

    /**
     * Written on the UI thread and read by the Timer thread in run(), hence volatile.
     */
    volatile boolean isTimerRunning;// timer control

    Handler mHandler;// hand to update ui
    private long startTimeMillis;
    private Timer mTimer;
    OnVoiceClickListener onVoiceClickListener;

    public VoiceButton(Context context) {
        this(context, null);
    }

    public VoiceButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnLongClickListener(this);
        setOnClickListener(this);
        mHandler = new Handler(this);
        getPaint().setFakeBoldText(true);
    }

    public void setOnVoiceClickListener(OnVoiceClickListener onVoiceClickListener) {
        this.onVoiceClickListener = onVoiceClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (onVoiceClickListener != null) {
                hasStopped = false;
                hasStarted = false;
            }
            // Runs the click listener on every DOWN, which only logs.
            performClick();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Every UP or CANCEL ends recording, whether or not a long press ever fired.
            stop();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onLongClick(View v) {
        if (onVoiceClickListener != null) {
            onVoiceClickListener.onStart();
            hasStopped = false;
            hasStarted = true;
        }

        // The Timer starts even without a listener; handleMessage then ignores its ticks.
        startTimer();
        return true;
    }

    @Override
    public void onClick(View v) {
        L.d(TAG, "onClick ");
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (onVoiceClickListener != null && isTimerRunning) {
            long elapsedMillis = (System.currentTimeMillis() - startTimeMillis);
            // Integer division: 300999 ms gives 300 and is still reported, while 301000 ms gives
            // 301 and stops recording.
            if ((elapsedMillis / 1000) <= 300) {
                onVoiceClickListener.onTimer(elapsedMillis);
            } else {
                L.d(TAG, "Maximum time limit reached");
                stop();
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends any recording and its Timer, then removes pending ticks so none reach the listener
        // after detach.
        stop();
        mHandler.removeCallbacksAndMessages(this);
        // Removes queued tick messages, which are all sent with what 0.
        mHandler.removeMessages(0);
    }

    private void startTimer() {
        L.d(TAG, " start timer");
        startTimeMillis = System.currentTimeMillis();
        isTimerRunning = true;
        // A new Timer for each long press. A delay of 0 makes the first tick report an elapsed
        // time near 0.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The flag check keeps a task that is already running when stopTimer cancels the
                // Timer from posting another tick.
                if (isTimerRunning) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }, 0, 1000);
    }

    /**
     * Does nothing when no timer is running, so it can be called more than once.
     */
    public void stopTimer() {
        L.d(TAG, "stop timer: %b", isTimerRunning);
        if (isTimerRunning) {
            isTimerRunning = false;
            mTimer.cancel();
            mTimer = null;
            startTimeMillis = 0;
        }
    }

    private void stop() {
        L.d(TAG, "hasStopped: %b, hasStarted: %b", hasStopped, hasStarted);
        if (onVoiceClickListener != null) {
            // if already stopped fire nothing
            // if start received fire stop, if only the press received fire short
            if (!hasStopped && !hasStarted) {
                onVoiceClickListener.onShort();
                hasStopped = true;
            } else if (!hasStopped) {
                onVoiceClickListener.onStop();
                hasStopped = true;
                hasStarted = false;
            }
        }
        // Runs even when no listener is set, so a Timer started by a long press is always
        // cancelled here.
        stopTimer();
    }

    /**
     * Calls arrive as onStart, then repeated onTimer, then onStop for a recording, or as a single
     * onShort for a press released early.
     */
    public interface OnVoiceClickListener {
        void onShort();

        // start record
        void onStart();

        // stop recode
        void onStop();

        // update record time elapsed time
        void onTimer(long value);
    }
}
