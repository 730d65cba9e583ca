/*
 * Single hook through which the troubleshoot code asks for push registration to begin.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.listener;

public interface ITroubleshootPushManager {

    /**
     * start register
     */
    void startRegister();
}
