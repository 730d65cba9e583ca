/*
 * Compile-time int constants for the five individual troubleshoot checks, covering permissions,
 * notification settings, push and network.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.enums;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * These values overlap those of TroubleshootDetectParentType numerically, so an int alone does not
 * show which of the two lists it comes from.
 */
@IntDef({
        TroubleshootDetectSubType.PERMISSION,
        TroubleshootDetectSubType.NOTIFICATION_APP_SETTINGS,
        TroubleshootDetectSubType.PUSH,
        TroubleshootDetectSubType.NOTIFICATION_SYSTEM_SETTINGS,
        TroubleshootDetectSubType.UCM_NETWORK
})
@Retention(RetentionPolicy.SOURCE)
public @interface TroubleshootDetectSubType {
    /**
     * permission
     */
    int PERMISSION = 0x01;

    /**
     * notification app settings
     */
    int NOTIFICATION_APP_SETTINGS = 0x02;

    /**
     * push
     */
    int PUSH = 0x03;

    /**
     * notification system settings
     */
    int NOTIFICATION_SYSTEM_SETTINGS = 0x04;

    /**
     * UCM network
     */
    int UCM_NETWORK = 0x05;
}
