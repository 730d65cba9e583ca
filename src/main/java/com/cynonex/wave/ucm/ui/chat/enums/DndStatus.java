/*
 * Int flag type for the DND state: @IntDef lets Android lint flag values other than 0 (off) and 1
 * (on), and runtime retention keeps the annotation visible to reflection.
 */
package com.cynonex.wave.ucm.ui.chat.enums;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Dnd status.
 */
@IntDef({
        DndStatus.DND_OFF,
        DndStatus.DND_ON
})
@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE, ElementType.METHOD, ElementType.PARAMETER,
        ElementType.LOCAL_VARIABLE})
public @interface DndStatus {

    int DND_OFF = 0;

    int DND_ON = 1;

}
