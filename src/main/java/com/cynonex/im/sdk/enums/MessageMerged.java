/*
 * Source-only merge kinds for messages: 0 not merged, 1 a normal merge and 2 a meeting merge. The
 * value 2 also means merge in ForwardType.
 */
package com.cynonex.im.sdk.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.METHOD,
        ElementType.PARAMETER, ElementType.TYPE_PARAMETER, ElementType.ANNOTATION_TYPE})
public @interface MessageMerged {
    int MESSAGE_MERGED_NONE     = 0;

    int MESSAGE_MERGED_NORMAL   = 1;

    int MESSAGE_MERGED_MEETING  = 2;
}
