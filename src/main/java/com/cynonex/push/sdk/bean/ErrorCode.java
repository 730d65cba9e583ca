/*
 * Source-retained annotation that can mark annotation types, types, methods, local variables,
 * fields, parameters and type parameters; it also holds an int constant that code reads as
 * ErrorCode.TIMESTAMP_INVALID.
 */
package com.cynonex.push.sdk.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE, ElementType.TYPE, ElementType.METHOD, ElementType.LOCAL_VARIABLE,
        ElementType.FIELD, ElementType.PARAMETER, ElementType.TYPE_PARAMETER})
public @interface ErrorCode {
    int TIMESTAMP_INVALID = 82004;
}
