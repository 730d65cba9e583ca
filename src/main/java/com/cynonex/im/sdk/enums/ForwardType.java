/*
 * Forwarding modes as int constants, where 0 means no forward and 2 shares its value with
 * MESSAGE_MERGED_NORMAL's neighbour FORWARD_MERGE semantics. Because the annotation is
 * source-only, the compiler checks nothing about these values.
 */
package com.cynonex.im.sdk.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER,
        ElementType.ANNOTATION_TYPE, ElementType.TYPE_PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface ForwardType {
    int FORWARD_NONE     = 0;

    int FORWARD_ONE      = 1;

    int FORWARD_MERGE    = 2;
}
