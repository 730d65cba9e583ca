/*
 * Read-only view of a call line's type and state, plus one setter for stream playback, letting
 * routing code query lines without depending on their class.
 */
package com.cynonex.audioroute.listener;

/**
 * 线程状态与状态修改 接口, 避免direct dependency
 */
public interface ILineInfo {
    int getLindId();

    boolean isAudioConfCall();

    boolean isVideoConfCall();

    boolean isP2pCall();

    /**
     * android 里面特殊考虑了这种情况
     * <p>
     * 1. 这种情况默认使用停止按钮,不用扬声器或者耳机按钮
     * 2. 电话是否能被抢占的考虑
     */
    boolean isGds();

    boolean isVideo();

    boolean isVideoCalling();

    boolean isCameraSharing();

    boolean isOutgoingCall();
    void setPlayStream(boolean playStream);

    boolean isUserChangedAudioRoute();
}
