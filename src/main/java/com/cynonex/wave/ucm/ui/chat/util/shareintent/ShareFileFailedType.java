package com.cynonex.wave.ucm.ui.chat.util.shareintent;

/**
 * 用户文件分享失败类型
 */
public enum ShareFileFailedType {

    /**
     * 存储空间不足
     */
    STORAGE_NOT_ENOUGH,

    /**
     * 文件大小超过最大支持大小
     */
    FILE_SIZE_LIMIT,

    /**
     * 文件复制失败
     */
    COPY_FAILED,

    /**
     * 文件发送失败
     */
    SEND_FAILED,

    /**
     * 不允许发送文件
     */
    NOT_ALLOW_SEND_FILE,

    /**
     * 不允许发送消息
     */
    NOT_ALLOW_CHAT,

    /**
     * 什么都没有分享
     */
    SHARE_NOTHING,

    /**
     * 无网络
     */
    NO_NETWORK,

    /**
     * UCM 不支持
     */
    UCM_NOT_SUPPORT,

    /**
     * 文件类型不支持
     */
    FILE_TYPE_ILLEGAL
}
