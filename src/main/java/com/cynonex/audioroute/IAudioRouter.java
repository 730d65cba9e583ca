package com.cynonex.audioroute;

import android.telecom.CallAudioState;

/**
 * Route codes are plain ints. The defaults here all funnel into routeAudioTo, so an implementation
 * only has to handle those codes.
 */
public interface IAudioRouter {
    /**
     * 切换音频路由
     *  @param route see {@link AudioRoute}
     */
    void routeAudioTo(int route);

    /** 切换音频到听筒 */
    default void routeToEarpiece() {
        // Delegates to the boolean overload, which sends code 1.
        routeToSpeaker(false);
    }

    /** 切换音频到扬声器 */
    default void routeToSpeaker() {
        routeToSpeaker(true);
    }

    /** 切换音频：true 为扬声器，false 为听筒 */
    default void routeToSpeaker(boolean routeToSpeaker) {
        // Speaker maps to code 8 and earpiece to code 1. Changing either moves both the two-way
        // switch and the no-argument helpers.
        routeAudioTo(routeToSpeaker ? CallAudioState.ROUTE_SPEAKER : CallAudioState.ROUTE_EARPIECE);
    }

    /** 获取当前音频路由 @see {@link AudioRoute}  */
     int getCurrRoute();

    /** 切换音频到耳机 */
    default void routeToHeadset() {
        // Headset is code 4.
        routeAudioTo(CallAudioState.ROUTE_WIRED_HEADSET);
    }

    /** 切换音频到蓝牙 */
    default void routeToBluetooth() {
        // Bluetooth is code 2.
        routeAudioTo(CallAudioState.ROUTE_BLUETOOTH);
    }

    /** 先切换到听筒再切换到蓝牙，默认不处理 */
    default void routeToEarpieceThenBluetooth() {
    }

    /** 强制路由到耳机，默认不处理 */
    default void setForceRouteToHeadset() {
    }

    /** Release */
    default void destroy() {
    }

    /** 获取通道状态 AudioTypeVal */
    default int getLineState() {
        // -1 is returned when an implementation does not report line state.
        return -1;
    }
}
