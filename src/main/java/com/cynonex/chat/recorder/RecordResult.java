package com.cynonex.chat.recorder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Record result
 * @see OnResultListener
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE, ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.METHOD,
        ElementType.TYPE_PARAMETER, ElementType.PARAMETER})
public @interface RecordResult {
    // Record success
    int SUCCESS=0;
    // Record failed
    int FAILED=1;
}
