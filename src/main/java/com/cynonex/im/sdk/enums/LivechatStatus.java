/*
 * Live chat status codes from 0 to 4, for not received, received, ended, processed and reply. They
 * are source-only, so the annotation itself disappears after compiling.
 */
package com.cynonex.im.sdk.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE_PARAMETER, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE,
        ElementType.FIELD, ElementType.METHOD, ElementType.LOCAL_VARIABLE})
public @interface LivechatStatus {
    int STATUS_NOT_RECEIVED = 0;

    int STATUS_RECEIVED = 1;

    int STATUS_END = 2;

    int STATUS_PROCESSED = 3;

    int STATUS_REPLY = 4;
}
