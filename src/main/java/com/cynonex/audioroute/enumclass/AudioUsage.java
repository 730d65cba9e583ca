package com.cynonex.audioroute.enumclass;

/**
 * 音频使用,描述声音的使用场景,用来决定播放的音量流,这个给播铃声用
 */
public enum AudioUsage {
    /**
     * 呼出
     */
    CALLING,
    /**
     * 通话
     */
    IN_CALL,
    /**
     * 响铃
     */
    RINGTONE,
    /**
     * 挂断音
     */
    HANG_UP,
    /**
     * 语音信息
     */
    VOICE_MSG
}
