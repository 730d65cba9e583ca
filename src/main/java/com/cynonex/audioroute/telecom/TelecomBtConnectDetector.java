/*
 * Process-wide singleton that waits for two signals, a route change to another Bluetooth device
 * and a detected Bluetooth connection, arriving in either order. Each signal sets its own flag and
 * calls one shared check. When both flags are set, the check clears them and tells the active
 * telecom router that a new Bluetooth device connected, but only if that router is a
 * TelecomAudioRouter. clear resets both flags for callers that abandon a half-seen pair.
 */
package com.cynonex.audioroute.telecom;

import com.cynonex.audioroute.listener.IAudioRouter;
import com.cynonex.audioroute.utils.AudioLog;
import com.cynonex.audioroute.utils.AudioRouteListManager;

public class TelecomBtConnectDetector {

    public static final String TAG = TelecomBtConnectDetector.class.getSimpleName();

    private boolean mChangedToAnotherBt;
    private boolean mDetectBtConnected;

    private static class InstanceHolder {
        private static final TelecomBtConnectDetector INSTANCE = new TelecomBtConnectDetector();
    }

    private TelecomBtConnectDetector() {

    }

    public static TelecomBtConnectDetector getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void onChangedToAnotherBt() {
        AudioLog.i(TAG, "onChangedToAnotherBt: ");
        mChangedToAnotherBt = true;
        onNewBtConnected();
    }

    public void onDetectBtConnected() {
        AudioLog.i(TAG, "onDetectBtConnected: ");
        mDetectBtConnected = true;
        onNewBtConnected();
    }

    /**
     * Repeating a single signal does nothing; for example, two onDetectBtConnected calls leave
     * mChangedToAnotherBt false and nothing fires.
     */
    private void onNewBtConnected() {
        if (!mChangedToAnotherBt)
            return;
        if (!mDetectBtConnected)
            return;
        // The flags are cleared before notifying, so each completed pair fires once and the next
        // pair starts from scratch.
        clear();

        AudioLog.i(TAG, "onNewBtConnected: ");
        IAudioRouter activeTelecom = AudioRouteListManager.getActiveTelecom();
        if (activeTelecom instanceof TelecomAudioRouter) {
            ((TelecomAudioRouter) activeTelecom).onNewBtConnected();
        }
    }

    public void clear() {
        AudioLog.i(TAG, "clear: ");
        mChangedToAnotherBt = false;
        mDetectBtConnected = false;
    }

}
