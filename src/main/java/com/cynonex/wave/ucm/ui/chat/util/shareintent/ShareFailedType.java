/*
 * Int codes for the result of sharing one file, with NONE as 0 for success. ShareFileInfo stores
 * the code in its failed type. SOURCE retention keeps the annotation out of class files, so it
 * serves only source-level checks.
 */
package com.cynonex.wave.ucm.ui.chat.util.shareintent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareFailedType {
    /**
     * 分享文件成功
     */
    int NONE = 0;

    /**
     * 超过单文件最大值
     */
    int REACH_MAX = 1;

    /**
     * 文件复制失败
     */
    int COPY_FAILED = 2;

    /**
     * 文件大小未知
     */
    int UNKNOWN_LEN = 3;

    /**
     * 文件类型不合法
     */
    int FILE_TYPE_ILLEGAL = 4;
}
