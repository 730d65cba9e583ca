/*
 * Process-wide slot holding the single ITroubleshootPushManager implementation, so troubleshoot
 * helpers can reach push registration without a direct reference to it.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.utils;

import com.cynonex.wave.ucm.ui.setting.troubleshoot.listener.ITroubleshootPushManager;

public class PushManagerHolder {

    private ITroubleshootPushManager mITroubleshootPushManager;

    private PushManagerHolder() {
    }

    public static PushManagerHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ITroubleshootPushManager getIPushManager() {
        // May return null if nothing has been set; callers such as PushRegisterHelper check for
        // that.
        return mITroubleshootPushManager;
    }

    public void setIPushManager(ITroubleshootPushManager iTroubleshootPushManager) {
        mITroubleshootPushManager = iTroubleshootPushManager;
    }

    /**
     * The JVM creates INSTANCE lazily and once, on first getInstance call, with class
     * initialization making it thread-safe.
     */
    private static class InstanceHolder {
        private static final PushManagerHolder INSTANCE = new PushManagerHolder();
    }
}
