/*
 * Compile-time int constants for the two guide buttons: opening the permission page and
 * registering push.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.enums;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Lint checks that only these two values are used.
 */
@IntDef({
        TroubleshootGuideActionId.OPEN_PERMISSION,
        TroubleshootGuideActionId.REGISTER_PUSH
})
@Retention(RetentionPolicy.SOURCE)
public @interface TroubleshootGuideActionId {
    /**
     * open permission page
     */
    int OPEN_PERMISSION = 0x01;

    /**
     * register push
     */
    int REGISTER_PUSH = 0x02;
}
