package com.cynonex.wave.ucm;

import android.os.StatFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Robolectric reports no storage at all for a path that no test registered, so the app's start
 * (PhoneApplication.onCreate) would always take its low-storage branch. This gives such a path
 * the storage of a device (4 GB, half free); a test that registers stats keeps its own.
 */
@Implements(StatFs.class)
public class ShadowDeviceStatFs extends ShadowStatFs {

    @Implementation
    @Override
    protected void __constructor__(String path) {
        super.__constructor__(path);
        if (getBlockCountLong() == 0) {
            registerStats(path, 1 << 20, 1 << 19, 1 << 19);
            super.__constructor__(path);
        }
    }
}
