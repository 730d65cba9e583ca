/*
 * Reject-message codes -1, 0 and 1, with a nested IntDef over them whose SOURCE retention serves
 * lint only and is dropped from compiled classes.
 */
package com.cynonex.wave.ucm.ui.chat.enums;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Target {

    int REJECT_DEFAULT_UNKNOWN = -1;

    int REJECT_DEFAULT_MESSAGE = 0;

    int REJECT_CUSTOM_MESSAGE = 1;

    /**
     * Inside interface Target the simple name Target means this interface, so the meta-annotation
     * below has to be fully qualified.
     */
    @IntDef({
            REJECT_DEFAULT_UNKNOWN, REJECT_DEFAULT_MESSAGE, REJECT_CUSTOM_MESSAGE
    })
    @Retention(RetentionPolicy.SOURCE)
    @java.lang.annotation.Target({ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.METHOD,
            ElementType.TYPE_PARAMETER, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface RejectMessage {
    }

}
