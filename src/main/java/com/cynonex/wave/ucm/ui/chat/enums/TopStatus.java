/*
 * Int flag type for the top state: @IntDef limits values to 0 (off) and 1 (on) for lint, with
 * runtime retention as in DndStatus.
 */
package com.cynonex.wave.ucm.ui.chat.enums;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Top status.
 */
@IntDef ({
        TopStatus.TOP_OFF,
        TopStatus.TOP_ON
})
@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE, ElementType.METHOD, ElementType.PARAMETER,
        ElementType.LOCAL_VARIABLE})
public @interface TopStatus {

    int TOP_OFF = 0;

    int TOP_ON = 1;

}
