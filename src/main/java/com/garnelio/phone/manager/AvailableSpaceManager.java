/*
 * Tracks whether external storage has less free space than the app needs and can open a configured
 * activity to tell the user. checkLow measures and caches the result, isSpaceLow reads the cached
 * value, and startTipActivity opens the class set earlier through setTipActivity.
 */
package com.garnelio.phone.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;

import com.cynonex.wave.ucm.common.UCMLog;

public class AvailableSpaceManager {
    public static final String TAG = "AvailableSpaceManager";
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes (50 MiB); the int arithmetic fits without overflow
     * before widening to long.
     */
    public static final long DEFAULT_APP_NEED_SPACE_COUNT = 50 * 1024 * 1024;
    private Class<? extends Activity> mTipActivity;
    private boolean mSpaceLow;

    /**
     * Holder class: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static final class InstanceHolder {
        public static final AvailableSpaceManager INSTANCE = new AvailableSpaceManager();
    }

    public static AvailableSpaceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setTipActivity(Class<? extends Activity> c) {
        mTipActivity = c;
    }

    public boolean checkLow() {
        StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long avaliableSpace = statfs.getAvailableBytes();
        mSpaceLow = avaliableSpace < DEFAULT_APP_NEED_SPACE_COUNT;
        if (mSpaceLow) {
            UCMLog.i(TAG, "checkLow: low: " + avaliableSpace);
        }
        return mSpaceLow;
    }

    /**
     * Returns the result of the last checkLow call, or false if checkLow has not run yet.
     */
    public boolean isSpaceLow() {
        return mSpaceLow;
    }

    public void startTipActivity(Context context) {
        if (mTipActivity == null) {
            UCMLog.i(TAG, "startTipActivity: activity class null");
            return;
        }
        Intent intent = new Intent(context, mTipActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(intent);
    }
}
