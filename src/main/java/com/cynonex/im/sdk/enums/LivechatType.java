/*
 * Two source-retained codes: 0 for an unprocessed live chat and 1 for a processed one. These
 * differ from LivechatStatus, where processed is 3, so do not mix the two sets.
 */
package com.cynonex.im.sdk.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.ANNOTATION_TYPE, ElementType.TYPE, ElementType.TYPE_PARAMETER,
        ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.FIELD})
public @interface LivechatType {
    /**
     * 未处理
     */
    int LIVECHAT_NO_PROCESSED     = 0;

    /**
     * 已处理
     */
    int LIVECHAT_PROCESSED        = 1;
}
