/*
 * Troubleshoot hook that reruns push registration with the application context.
 */
package com.cynonex.wave.ucm.push;

import com.cynonex.wave.ucm.PhoneApplication;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.listener.ITroubleshootPushManager;

public class TroubleshootPushManagerImpl implements ITroubleshootPushManager {

    @Override
    public void startRegister() {
        UCMPushManager.register(PhoneApplication.getContext());
    }
}
