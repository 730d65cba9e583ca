/*
 * Holds the CPU flow-control notice codes and a nested, empty marker annotation for event-type
 * values; the marker has source retention, so its uses leave no trace in bytecode.
 */
package com.cynonex.im.sdk.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ Description CPU使用率超出保护阀值的告警通知类型
 */

public class UcmEventEnum {

    /**
     *  CPU流控通知状态 0：开启流控，1：关闭流控
     */
    public static final int CPU_FLOW_CONTROL_ON = 0;
    public static final int CPU_FLOW_CONTROL_OFF = 1;

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    public @interface UcmEventType {
    }
}
