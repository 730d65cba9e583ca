/*
 * Compile-time int constants for the three top-level groups a troubleshoot check can belong to.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.enums;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Lint flags any int outside these three values passed where this type is expected.
 */
@IntDef({
        TroubleshootDetectParentType.PERMISSION,
        TroubleshootDetectParentType.NOTIFICATION,
        TroubleshootDetectParentType.NETWORK
})
@Retention(RetentionPolicy.SOURCE)
public @interface TroubleshootDetectParentType {
    /**
     * permission
     */
    int PERMISSION = 0x01;

    /**
     * notification
     */
    int NOTIFICATION = 0x02;

    /**
     * network
     */
    int NETWORK = 0x03;
}
