/*
 * Annotation holding the two int codes for whether a message is subscribed; class retention keeps
 * its uses in bytecode, and its targets allow fields, parameters, locals and types.
 */
package com.cynonex.im.sdk.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE, ElementType.ANNOTATION_TYPE,
        ElementType.PARAMETER, ElementType.TYPE_PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface MessageSubscribeStatus {
    int MESSAGE_NOT_SUBSCRIBED = 0;
    int MESSAGE_SUBSCRIBED = 1;
}
