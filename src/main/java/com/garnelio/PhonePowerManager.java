/*
 * Holds one screen wake lock for the whole process, built from the application context.
 * brightScreen wakes the screen and keeps it bright for at most ten seconds.
 */
package com.garnelio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the screen, e.g. when a call rings.
 */
public class PhonePowerManager {

    private static final long BRIGHT_TIMEOUT = 10 * 1000L;

    @SuppressLint("StaticFieldLeak")
    private static volatile PhonePowerManager mInstance;

    private final PowerManager.WakeLock mWakeLock;

    public static PhonePowerManager instance(Context context) {
        if (mInstance == null) {
            synchronized (PhonePowerManager.class) {
                if (mInstance == null) {
                    mInstance = new PhonePowerManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    @SuppressWarnings("deprecation")
    private PhonePowerManager(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquire switch the screen on, not only keep it on.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wave:bright");
        // Not reference counted, so repeated brightScreen calls do not stack; each acquire just
        // restarts the ten-second timeout.
        mWakeLock.setReferenceCounted(false);
    }

    /**
     * Turns the screen on; it may go off again after a short while.
     */
    public void brightScreen() {
        // The lock frees itself after BRIGHT_TIMEOUT, so no release call is needed.
        mWakeLock.acquire(BRIGHT_TIMEOUT);
    }
}
