/*
 * Integer codes that classify chat windows. SOURCE retention drops the annotation after compiling,
 * while the constants stay usable and are inlined as compile-time values.
 */
package com.cynonex.im.sdk.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE, ElementType.LOCAL_VARIABLE, ElementType.FIELD, ElementType.METHOD,
        ElementType.PARAMETER, ElementType.TYPE, ElementType.TYPE_PARAMETER, ElementType.TYPE_USE})
public @interface ChatClassifyEnum {
    /**
     * 会话窗口
     */
    int CHAT_DEFAULT                    = 0;

    int CHAT_LIVECHAT                   = 1;

    int CHAT_RECENT                     = 3;

    int CHAT_PROCESSED_LIVECHAT         = 4;

    int CHAT_OTHER_PROCESSED_LIVECHAT   = 5;

    // Value 2 is declared last, but together the codes still cover 0 to 5 without gaps.
    int CHAT_OTHER_LIVECHAT             = 2;
}
