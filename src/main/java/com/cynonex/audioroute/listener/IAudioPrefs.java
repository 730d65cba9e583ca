package com.cynonex.audioroute.listener;

import android.content.Context;

/**
 * The context is passed on each call, so implementations need not hold one.
 */
public interface IAudioPrefs {

    /**
     * 是否使用telecom api 处理音频路由
     */
    boolean getUseTelecomApi(Context context);

    /**
     * 铃声是否走免提.
     * 在安卓实现中，呼入是默认打开，其他（P2P, video_chat, audioConf, videoConf）是默认关闭的。
     * 这里仅针对除呼入以外的响铃场景，呼入场景（抢占，非抢占）还是默认打开的
     */
    boolean getRingBySpeaker(Context context);

    /**
     * 是否使用 aaudio 播放
     */
    boolean getUseAAudio(Context context);
}
