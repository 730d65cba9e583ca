/*
 * Int codes for kinds of reject message, plus RejectMessage, a source-retention annotation that
 * marks where such a code is expected and is discarded at compile time.
 */
package com.cynonex.chat.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Target {

    @Retention(RetentionPolicy.SOURCE)
    @java.lang.annotation.Target({ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.METHOD,
            ElementType.TYPE_PARAMETER, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface RejectMessage {

    }

    /**
     * unknown message which didn't verify
     */
    int REJECT_DEFAULT_UNKNOWN = -1;

    /**
     * verify a default message
     */
    int REJECT_DEFAULT_MESSAGE = 0;

    /**
     * custom form message
     */
    int REJECT_CUSTOM_MESSAGE = 1;
}
