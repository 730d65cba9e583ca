/*
 * Tracks whether the personal, UCM and phone contact sources have each finished their first load,
 * and notifies waiting listeners once all three have. Each load callback sets its flag and calls
 * checkLoad, which posts callListener to the main thread only when all three flags are true. Each
 * listener is called once and then removed. A listener added after everything has loaded is still
 * notified, because addListener also runs checkLoad.
 */
package com.cynonex.wave.ucm.contact.component;

import android.os.Handler;
import android.os.Looper;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.OnLocalContactFirstLoadedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 本地联系人数据首次加载助手
 */
public class LocalContactFirstLoadHelper {

    public static final String TAG = "LocalContactFirstLoadHelper";

    private boolean mPersonalContactLoaded;

    private boolean mUcmContactLoaded;
    private boolean mPhoneContactLoaded;

    private final List<OnLocalContactFirstLoadedListener> mListeners = new CopyOnWriteArrayList<>();

    public static LocalContactFirstLoadHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private LocalContactFirstLoadHelper() {
    }

    public synchronized void onPersonalContactLoaded() {
        UCMLog.i(TAG, "onPersonalContactLoaded: ");
        mPersonalContactLoaded = true;
        checkLoad();
    }

    public synchronized void onUcmContactLoaded() {
        UCMLog.i(TAG, "onUcmContactLoaded: ");
        mUcmContactLoaded = true;
        checkLoad();
    }

    public synchronized void onPhoneContactLoaded() {
        UCMLog.i(TAG, "onPhoneContactLoaded: ");
        mPhoneContactLoaded = true;
        checkLoad();
    }

    public void addListener(OnLocalContactFirstLoadedListener onLocalContactFirstLoadedListener) {
        mListeners.add(onLocalContactFirstLoadedListener);
        checkLoad();
    }

    /**
     * Logout clears only the personal and UCM flags; the phone flag stays set, so after the next
     * login only those two sources must report again before listeners fire.
     */
    public synchronized void onLogout() {
        mPersonalContactLoaded = false;
        mUcmContactLoaded = false;
    }

    public boolean isContactLoaded() {
        return this.mUcmContactLoaded && this.mPersonalContactLoaded && this.mPhoneContactLoaded;
    }

    private synchronized void checkLoad() {
        if (mPersonalContactLoaded && mUcmContactLoaded && mPhoneContactLoaded) {
            new Handler(Looper.getMainLooper()).post(this::callListener);
        }
    }

    /**
     * Runs on the main thread; the copy-on-write list lets each listener be removed during the
     * loop, because the loop walks a snapshot.
     */
    private void callListener() {
        for (OnLocalContactFirstLoadedListener listener : mListeners) {
            listener.onContactLoaded();
            mListeners.remove(listener);
        }
    }

    /**
     * Holder class, so the single instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final LocalContactFirstLoadHelper INSTANCE = new LocalContactFirstLoadHelper();
    }

}
