package com.cynonex.audioroute.enumclass;

/**
 * 内建设备(手机内部)的相对优先级
 */
public enum BuiltInRoutePriority {
    /**
     * 免提优先(默认)
     */
    SPEAKER,

    /**
     * 听筒优先
     */
    EARPIECE,

    /**
     * 这个时候,表示优先级不变
     */
    NO_DEFINE;
}
