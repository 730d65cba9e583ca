/*
 * Describes one call line as a line ID plus yes/no flags; setPlayStream is the only member that
 * takes an argument or returns void, and none of the members has a default body.
 */
package com.cynonex.audioroute;

public interface ILineInfo {
    /** 获取通话线路ID */
    int getLindId();

    /** 判断是否音频会议 */
    boolean isAudioConfCall();

    /** 判断是否视频会议 */
    boolean isVideoConfCall();

    /** 判断是否呼出 */
    boolean isOutgoingCall();

    /** 判断是否是视频通话 */
    boolean isVideo();

    /** 判断是否正在视频通话 */
    boolean isVideoCalling();

    /** 判断是否在共享摄像头 */
    boolean isCameraSharing();

    /** 设置是否播放通话音频流 */
    void setPlayStream(boolean playStream);

    /** 判断是否点对点通话 */
    boolean isP2pCall();

    /** 判断是否连接的GDS */
    boolean isGds();

    /** 判断用户是否手动切换过音频路由 */
    boolean isUserChangedAudioRoute();
}
