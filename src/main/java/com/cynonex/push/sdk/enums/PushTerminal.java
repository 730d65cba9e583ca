package com.cynonex.push.sdk.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 推送终端.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE, ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER,
        ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.TYPE_PARAMETER})
public @interface PushTerminal {

    /**
     * Mobile.
     */
    int MOBILE = 0;
    /**
     * PC.
     */
    int PC = 1;
}
