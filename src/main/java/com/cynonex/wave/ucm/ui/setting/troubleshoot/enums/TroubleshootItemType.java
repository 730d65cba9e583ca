/*
 * Compile-time int constants for the four kinds of rows a troubleshoot list can hold.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.enums;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The values run 1 to 4, with no zero, and are checked only by lint.
 */
@IntDef({
        TroubleshootItemType.TITLE,
        TroubleshootItemType.SUBTITLE,
        TroubleshootItemType.MAIN,
        TroubleshootItemType.SUMMARY
})
@Retention(RetentionPolicy.SOURCE)
public @interface TroubleshootItemType {

    int TITLE = 0x01;

    int SUBTITLE = 0x02;

    int MAIN = 0x03;

    int SUMMARY = 0x04;
}
