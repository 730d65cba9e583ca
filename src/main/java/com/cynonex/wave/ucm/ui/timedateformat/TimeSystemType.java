package com.cynonex.wave.ucm.ui.timedateformat;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 时间进制类型
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface TimeSystemType {

    /**
     * 跟随语言
     */
    int FOLLOW_LANGUAGE = 0;

    /**
     * 24小时制
     */
    int HOUR_24 = 1;

    /**
     * 12小时制
     */
    int HOUR_12 = 2;
}
