/*
 * Process-wide singleton that waits for both a route change to another device and a detected
 * Bluetooth disconnect, in either order. Once both arrive it resets them, records the built-in
 * route picked by priority as the aim route, asks AudioRouteManager to reroute, and opens a 2000
 * ms window through mWaitingChangedToBt. Inside that window onChangedToBtAgain reroutes once more,
 * and onRouteToEarpiece restarts the timer. The window ends when message 1 fires on the main
 * looper, when onChangedToBtAgain consumes it, or when clearForce runs.
 */
package com.cynonex.audioroute.telecom;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.audioroute.utils.AudioLog;

public class TelecomBtDisconnectDetector implements Handler.Callback {

    public static final String TAG = TelecomBtDisconnectDetector.class.getSimpleName();

    /**
     * Bound to the main looper, so the window-closing message is handled on the main thread
     * whatever thread started the timer.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), this);

    private boolean mChangedToOtherDevice;
    private boolean mDetectBtDisconnect;

    private boolean mWaitingChangedToBt;

    /**
     * -1 while only one of the two signals has been seen; set to a real route only when routeAudio
     * completes the pair.
     */
    private int mAimRoute;

    private static class InstanceHolder {
        private static final TelecomBtDisconnectDetector INSTANCE = new TelecomBtDisconnectDetector();
    }

    private TelecomBtDisconnectDetector() {

    }

    public static TelecomBtDisconnectDetector getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public int getAimRoute() {
        return mAimRoute;
    }

    public void onChangedToOtherDevice() {
        AudioLog.i(TAG, "onChangedToOtherDevice: ");
        mChangedToOtherDevice = true;
        // Each signal resets the aim route to -1 before the check, so a half-complete pair always
        // reads -1.
        mAimRoute = -1;
        routeAudio();

    }

    public void onRouteToEarpiece() {
        AudioLog.i(TAG, "onRouteToEarpiece: ");
        if (!mWaitingChangedToBt)
            return;
        mHandler.removeMessages(1);
        // Removing first keeps a single pending timeout; for example, an earpiece route 1500 ms
        // into the window moves its end to 3500 ms.
        mHandler.sendEmptyMessageDelayed(1, 2000);
    }

    public boolean onChangedToBtAgain() {
        if (!mWaitingChangedToBt)
            return false;
        AudioLog.i(TAG, "onChangedToBtAgain: ");
        // Cleared before rerouting, so the window is used at most once; true tells the caller the
        // change was handled here.
        mWaitingChangedToBt = false;
        AudioRouteManager.instance().routeWhenBluetoothDisconnect();
        return true;
    }

    public void onDetectBtDisconnect() {
        AudioLog.i(TAG, "onDetectBtDisconnect: ");
        mDetectBtDisconnect = true;
        mAimRoute = -1;
        routeAudio();
    }

    private void routeAudio() {
        if (!mChangedToOtherDevice)
            return;
        if (!mDetectBtDisconnect)
            return;
        // clear resets only the pair flags; mWaitingChangedToBt and mAimRoute are set just below.
        clear();

        AudioLog.i(TAG, "routeAudio: ");

        mWaitingChangedToBt = true;
        // Set before routeWhenBluetoothDisconnect so that code it triggers can read getAimRoute.
        mAimRoute = AudioRouteManager.instance().getRouteByBuiltInPriority();

        AudioRouteManager.instance().routeWhenBluetoothDisconnect();

        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 2000);

    }

    public void clearForce() {
        AudioLog.i(TAG, "clearForce: ");
        mWaitingChangedToBt = false;
        // Drops the pending timeout along with any other messages or callbacks queued on this
        // handler.
        mHandler.removeCallbacksAndMessages(null);
        clear();
    }

    public void clear() {
        AudioLog.i(TAG, "clear: ");
        mChangedToOtherDevice = false;
        mDetectBtDisconnect = false;
    }

    @Override
    public boolean handleMessage(Message msg) {

        AudioLog.i(TAG, "handle clear mWaitingChangedToBt: ");

        // Only message 1 is ever sent, so what is not checked; any message closes the window.
        mWaitingChangedToBt = false;

        return true;
    }

}
