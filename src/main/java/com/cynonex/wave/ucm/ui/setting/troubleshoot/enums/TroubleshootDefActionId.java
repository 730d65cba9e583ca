/*
 * Compile-time int constants naming the five fix-up actions the troubleshoot screen can offer,
 * from permission settings through background data.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.enums;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention means only lint checks values against this list; at run time these are plain
 * ints.
 */
@IntDef({
        TroubleshootDefActionId.PERMISSION_SETTINGS,
        TroubleshootDefActionId.OVERLAYS_PERMISSION,
        TroubleshootDefActionId.BACKGROUND_MODE,
        TroubleshootDefActionId.IGNORE_BATTERY_OPTIMIZATION,
        TroubleshootDefActionId.BACKGROUND_DATA
})
@Retention(RetentionPolicy.SOURCE)
public @interface TroubleshootDefActionId {
    /**
     * permission
     */
    int PERMISSION_SETTINGS = 0x01;
    /**
     * overlays permission
     */
    int OVERLAYS_PERMISSION = 0x02;
    /**
     * background mode
     */
    int BACKGROUND_MODE = 0x03;
    /**
     * without battery optimization
     */
    int IGNORE_BATTERY_OPTIMIZATION = 0x04;
    /**
     * Background data transmission
     */
    int BACKGROUND_DATA = 0x05;
}
