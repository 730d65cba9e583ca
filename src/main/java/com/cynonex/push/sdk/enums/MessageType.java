package com.cynonex.push.sdk.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 推送消息类型.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE, ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER,
        ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.TYPE_PARAMETER})
public @interface MessageType {
    /**
     * 通知消息：消息体中不携带任何数据并不会被SDK接收处理，最终会像普通的通知一样出现在系统通知栏中.
     */
    int NOTIFICATION_MESSAGE = 0;
    /**
     * 数据消息：消息体中的数据会被转发至应用前台，由应用自定义处理逻辑.
     */
    int DATA_MESSAGE = 1;
}
