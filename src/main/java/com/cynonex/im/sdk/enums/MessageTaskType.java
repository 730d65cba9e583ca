/*
 * Int codes for the state of a message task; with source retention, uses of the annotation are
 * dropped at compile time and only the constants matter.
 */
package com.cynonex.im.sdk.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface MessageTaskType {
    int SUCCESS = 0;
    int ON_GOING = 1;
    int FAILED = 2;
    int IDLE = 3;
}
