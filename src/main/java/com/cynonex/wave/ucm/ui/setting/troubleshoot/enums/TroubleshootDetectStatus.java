/*
 * Compile-time int constants for the three stages of a troubleshoot run: idle, detecting and
 * finished.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.enums;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention, so these values exist only as plain ints after compiling.
 */
@IntDef({
        TroubleshootDetectStatus.IDLE,
        TroubleshootDetectStatus.DETECTING,
        TroubleshootDetectStatus.FINISHED
})
@Retention(RetentionPolicy.SOURCE)
public @interface TroubleshootDetectStatus {
    /**
     * idle
     */
    int IDLE = 0x01;
    /**
     * detecting
     */
    int DETECTING = 0x02;
    /**
     * finished
     */
    int FINISHED = 0x03;
}
