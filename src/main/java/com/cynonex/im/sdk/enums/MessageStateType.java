package com.cynonex.im.sdk.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 消息状态
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface MessageStateType {

    /**
     * success
     */
    int MESSAGE_SUCCESS     = 0;

    /**
     * sending
     */
    int MESSAGE_SENDING     = 1;

    /**
     * failed
     */
    int MESSAGE_FAILED      = 2;
}
