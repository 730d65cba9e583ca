/*
 * Source-only int codes naming the call queue, ring group and paging types.
 */
package com.cynonex.wave.ucm.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface CallQueueTypeEnum {
    // -1 lies outside the 0 to 2 range used by the three named types.
    int DEFAULT = -1;
    int CALL_QUEUE = 0;

    int RING_GROUP = 1;

    int PAGING = 2;
}
