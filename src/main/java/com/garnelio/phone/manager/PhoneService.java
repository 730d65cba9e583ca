/*
 * Starts and stops the foreground service through ForegroundService, and owns at most one floating
 * TextView in an overlay window. Each method that touches that view posts its work to a
 * main-looper Handler, so the view is built, changed and removed only on the main thread, in the
 * order the calls were posted. The text follows LineStatusBinder's line state: the hold text for a
 * held line, the talking text for any other live state, and the view is taken away once the line
 * state is LINE_STATE_END.
 */
package com.garnelio.phone.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.garnelio.phone.event.LineStatusBinder;

/**
 * Keeps the phone side running: starts and stops the signalling foreground service, and while a
 * call goes on outside the call screen shows a floating "return to call" line over other windows.
 */
public class PhoneService {
    private static final String TAG = "PhoneService";

    /**
     * volatile so the unlocked first check in instance() never sees a partly built object.
     */
    private static volatile PhoneService mInstance;

    /**
     * All view work is posted here, so it runs on the main thread that the window views need, one
     * task at a time.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Null when no floating line is shown; set only after WindowManager.addView has succeeded, and
     * reset to null on removal.
     */
    private TextView mCallLineView;

    public static PhoneService instance() {
        if (mInstance == null) {
            synchronized (PhoneService.class) {
                if (mInstance == null) {
                    mInstance = new PhoneService();
                }
            }
        }
        return mInstance;
    }

    public static boolean isReady() {
        // Becomes true once instance() has run, and nothing here sets it back to false.
        return mInstance != null;
    }

    public static void startForegroundService(Context context) {
        ForegroundService.startJWebSClientService(context);
    }

    public static void stopForegroundService(Context context) {
        ForegroundService.stop(context);
    }

    /**
     * True while a call is going on and its floating line is not shown, so the call screen is the
     * only way back to it.
     */
    public boolean isNeedAddCallLineToWindow() {
        // Example: a held line with no floating view gives true; an ended line, or a view already
        // shown, gives false.
        return LineStatusBinder.instance().getLineState() != LineStatusBinder.LINE_STATE_END
                && mCallLineView == null;
    }

    public void addCallLineToWindow() {
        mHandler.post(() -> {
            Context context = UCMConfig.instance().getAppContext();
            // Three early exits: a view already shown, so no second overlay is stacked; no live
            // call; or, from API 23, no permission to draw over other apps.
            if (mCallLineView != null
                    || LineStatusBinder.instance().getLineState() == LineStatusBinder.LINE_STATE_END
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))) {
                return;
            }
            TextView view = new TextView(context);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.call_line_window_padding);
            view.setPadding(padding, padding, padding, padding);
            view.setBackgroundColor(context.getResources().getColor(R.color.call_line_window_bg));
            view.setTextColor(context.getResources().getColor(R.color.white));
            view.setOnClickListener(v -> {
                Intent intent = new Intent(context, CallActivity.class);
                // NEW_TASK is needed because the application context, not an activity, starts the
                // call screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            });
            // TYPE_APPLICATION_OVERLAY from Android O, where apps may no longer use TYPE_PHONE;
            // FLAG_NOT_FOCUSABLE leaves keys and focus with the window underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // END rather than RIGHT, so the line sits at the trailing corner in right-to-left
            // layouts too.
            params.gravity = Gravity.TOP | Gravity.END;
            try {
                // addView can throw, for example when the overlay permission was taken away; the
                // field is set only after success, so a failed add leaves it null and a later call
                // may try again.
                getWindowManager().addView(view, params);
                mCallLineView = view;
                // Sets the first text; if the call ended in the meantime this removes the view
                // straight away.
                showLineState();
            } catch (Exception e) {
                UCMLog.e(TAG, "addCallLineToWindow Exception: " + e);
            }
        });
    }

    public void handlerRemoveCallLineFromWindow() {
        mHandler.post(this::removeCallLineView);
    }

    public void updateReturnLineState() {
        mHandler.post(this::showLineState);
    }

    public void stop() {
        // Same posted removal as handlerRemoveCallLineFromWindow.
        mHandler.post(this::removeCallLineView);
    }

    private void showLineState() {
        if (mCallLineView == null) {
            return;
        }
        int state = LineStatusBinder.instance().getLineState();
        if (state == LineStatusBinder.LINE_STATE_END) {
            removeCallLineView();
            return;
        }
        // Any state other than hold or end, such as talking, shows the talking text.
        mCallLineView.setText(state == LineStatusBinder.LINE_STATE_HOLD
                ? R.string.call_line_window_hold : R.string.call_line_window_talking);
    }

    private void removeCallLineView() {
        if (mCallLineView == null) {
            return;
        }
        try {
            // removeView can throw when the view is no longer attached; the field is cleared
            // anyway so that a later add is not blocked.
            getWindowManager().removeView(mCallLineView);
        } catch (Exception e) {
            UCMLog.e(TAG, "removeCallLineView Exception: " + e);
        }
        mCallLineView = null;
    }

    private WindowManager getWindowManager() {
        return (WindowManager) UCMConfig.instance().getAppContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
