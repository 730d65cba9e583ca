/*
 * Cancels a toast when the activity it belongs to pauses or is destroyed, and may ask an INextShow
 * to show it again. register stores the ToastImpl and subscribes to lifecycle callbacks. A pause
 * reads the toast's start time, cancels it and keeps cancel's result in mNextShow. callBack then
 * clears that flag and passes the elapsed time to nextShow when it exceeds 200 ms.
 * getWindowManager returns either the activity's window manager or, in application mode, the
 * system window service.
 */
package com.cynonex.wave.ucm.common.toast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.WindowManager;

import com.cynonex.wave.ucm.common.UCMLog;

final class WindowLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Set from ToastImpl.cancel() on pause and cleared by callBack, so each pause leads to at most
     * one nextShow call.
     */
    private boolean mNextShow = false;

    private Activity mActivity;

    private Application mApplication;

    private INextShow mNextShowCallBack;

    private ToastImpl mToastImpl;

    WindowLifecycle(Activity activity, INextShow nextShow) {
        this.mActivity = activity;
        this.mNextShowCallBack = nextShow;
    }

    /**
     * Application mode: register keeps the toast but subscribes to nothing, because mActivity
     * stays null.
     */
    WindowLifecycle(Application application) {
        this.mApplication = application;
    }

    public WindowManager getWindowManager() {
        if (mActivity != null) {
            // isDestroyed exists only from API 17; a destroyed activity yields null rather than
            // its window manager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())
                return null;
            return mActivity.getWindowManager();
        }

        if (mApplication != null) {
            return (WindowManager) mApplication.getSystemService(Context.WINDOW_SERVICE);
        }
        return null;
    }


    @Override
    public void onActivityPaused(Activity activity) {
        // Below Q the callbacks are registered on the application, so every activity's events
        // arrive here; only the tracked one counts.
        if (mActivity != activity)
            return;

        if (mToastImpl == null)
            return;

        long startTime = mToastImpl.getStartTime();

        mNextShow = mToastImpl.cancel();
        callBack(startTime);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        if (mActivity != activity)
            return;

        // Zero when no toast is registered; callBack then returns early because mNextShow is set
        // only by a pause, and that pause's own callBack clears it.
        long startTime = 0;
        if (mToastImpl != null) {
            startTime = mToastImpl.getStartTime();
            mToastImpl.cancel();
        }
        // Must run before mActivity is cleared, since unregister returns early when the activity
        // is null.
        unregister();
        mActivity = null;
        callBack(startTime);
    }

    private void callBack(long startTime) {

        if (!mNextShow)
            return;
        mNextShow = false;

        if (mNextShowCallBack != null) {
            UCMLog.d("nextShow");

            long time = SystemClock.elapsedRealtime() - startTime;
            UCMLog.d("nextShow time :" + time);

            // For example, with start 4700 and elapsedRealtime 5000 the time is 300, above 200, so
            // nextShow(300) runs; 150 would skip it.
            if (time > 200)
                mNextShowCallBack.nextShow(time);
        }
    }

    void register(ToastImpl toast) {
        this.mToastImpl = toast;

        if (mActivity == null) return;

        // Activity.registerActivityLifecycleCallbacks exists from API 29, so older versions
        // register on the application instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            mActivity.registerActivityLifecycleCallbacks(this);
        else
            mActivity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    void unregister() {
        this.mToastImpl = null;
        if (mActivity == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            mActivity.unregisterActivityLifecycleCallbacks(this);
        else
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
