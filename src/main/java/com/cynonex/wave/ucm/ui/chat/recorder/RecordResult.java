/*
 * Defines source-only int constants for recording outcomes, SUCCESS 0 and FAILED 1, and the IntDef
 * lets lint flag other ints passed where @RecordResult is declared.
 */
package com.cynonex.wave.ucm.ui.chat.recorder;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@IntDef({RecordResult.FAILED, RecordResult.SUCCESS})
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE, ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.METHOD,
        ElementType.TYPE_PARAMETER, ElementType.PARAMETER})
public @interface RecordResult {

    int SUCCESS = 0;
    int FAILED = 1;
}
