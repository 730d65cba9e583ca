/*
 * Shared registry that fans audio routing events out to registered InnerListener objects, kept in
 * a list ordered from highest to lowest priority. Most static send methods notify every listener.
 * Route requests and telecom callbacks stop at the first listener that returns true, and
 * canAddTelecomCall ORs all answers together. Before a route request is sent on, an explicit
 * earpiece or speaker choice that differs from the line's current route also updates the built-in
 * route priority.
 */
package com.cynonex.audioroute.listener;

import android.content.Intent;
import android.telecom.CallAudioState;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.audioroute.enumclass.BuiltInRoutePriority;
import com.cynonex.audioroute.enumclass.CallAudioRoute;
import com.cynonex.audioroute.utils.AudioLog;
import com.cynonex.audioroute.utils.AudioRouteListManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>说明:音频路由通知列表</b><br>
 */
public class AudioRouteListener {
    public static final String TAG = "AudioRouteListener";

    /**
     * Every method has a default, so an implementer overrides only the events it cares about.
     */
    public interface InnerListener {

        /**
         * <p>
         *     路由开始切换的前一刻
         * </p>
         *
         * @param route 将要路由到的设备
         */
        default void onBeforeAudioRouteUpdate(int route) {
        }

        /**
         * <p>
         *     路由确实发生切换的时候
         * </p>
         */
        default void onAudioRouteUpdate() {
        }

        /**
         * 调用路由到线程
         *
         * @param lineId 线程
         * @param route  路由
         * @return true 表示拦截,就不再走下一个监听
         */
        default boolean onRequestAudioRoute(int lineId, int route) {
            return false;
        }

        /**
         * @param lineId 线程
         * @param route  路由
         * @param method 调用方法名
         */
        default boolean onRequestAudioRoute(int lineId, int route, String method) {
            // The three-argument form falls back to the two-argument one, so overriding either is
            // enough; the method name is dropped in the fallback.
            return onRequestAudioRoute(lineId, route);
        }

        default void onAudioReceive(Intent intent) {
        }

        /**
         * @return true 表示安装了telecom, 优先使用telecom API 处理, 不触发其他 listener
         */
        default boolean onTelecomApiCallback(int lineId, int action) {
            return false;
        }

        default boolean canAddTelecomCall(boolean isOutGoingCall) {
            return false;
        }

        default void btAdapterStateChanged(int state) {
        }

        /**
         * 优先级. 数字越大,优先级越高
         */
        default int getPriority() {
            return 0;
        }

        /**
         * <p>
         *     其他线程,通话路由改变回调
         * </p>
         */
        default void onOtherLineCallAudioStateChanged(int lineId, int route) {
        }

        /**
         * <p>
         *     当有无 telecom call 发生改变, 即切换
         * </p>
         */
        default void onHasTelecomCallChanged(boolean mHasTelecomCall) {

        }
    }

    /**
     * Highest priority first. The dispatch loops iterate this list directly with for-each, so it
     * must not be changed from inside a listener callback.
     */
    private final List<InnerListener> mListenerList = new ArrayList<>();

    private AudioRouteListener() {
    }

    private static class InstanceHolder {
        private static final AudioRouteListener INSTANCE = new AudioRouteListener();
    }

    public static AudioRouteListener getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public static void sendBeforeAudioRouteUpdate(int route) {
        AudioLog.i(TAG, "onBeforeAudioRouteUpdate: " + CallAudioState.audioRouteToString(route));

        for (InnerListener listener : getInstance().mListenerList) {
            listener.onBeforeAudioRouteUpdate(route);
        }
    }

    public static void sendAudioRouteUpdate() {
        AudioLog.i(TAG, "sendAudioRouteUpdate: ");

        for (InnerListener listener : getInstance().mListenerList) {
            listener.onAudioRouteUpdate();
        }
    }

    public static void sendBtDevicesChanged() {
        AudioLog.i(TAG, "sendBtDevicesChanged: ");
        // Bluetooth device list changes are delivered through onAudioRouteUpdate, the same hook
        // used for actual route changes.
        for (InnerListener listener : getInstance().mListenerList) {
            listener.onAudioRouteUpdate();
        }
    }

    public static void sendAudioReceive(Intent intent) {
        AudioLog.i(TAG, "sendAudioReceive: ");
        for (InnerListener listener : getInstance().mListenerList) {
            listener.onAudioReceive(intent);
        }
    }

    public static void sendRequestRouteAudio(int lineId, @CallAudioRoute int route, String methodName) {
        // 用户选择听筒或免提时,更新内建设备的优先级
        IAudioRouter routeAudioHandler = AudioRouteListManager.get(lineId);
        // Priority changes only when the request differs from the current route; Bluetooth or
        // wired headset requests leave it as it is.
        if (routeAudioHandler.getCurrRoute() != route) {
            if (route == CallAudioState.ROUTE_EARPIECE) {
                AudioRouteManager.instance().setBuiltInRoutePriority(BuiltInRoutePriority.EARPIECE);
            } else if (route == CallAudioState.ROUTE_SPEAKER) {
                AudioRouteManager.instance().setBuiltInRoutePriority(BuiltInRoutePriority.SPEAKER);
            }
        }

        for (InnerListener listener : getInstance().mListenerList) {
            if (listener.onRequestAudioRoute(lineId, route, methodName)) {
                break;
            }
        }
    }

    public static void sendTelecomApiCallback(int lineId, int action) {
        for (InnerListener listener : getInstance().mListenerList) {
            if (listener.onTelecomApiCallback(lineId, action)) {
                break;
            }
        }
    }

    /**
     * @return 返回true 表示不能在通话中加入telecom call
     */
    public static boolean canAddTelecomCall(boolean isOutGoingCall) {
        boolean can = false;
        AudioLog.i(TAG, "canAddTelecomCall: btConnected: " + isOutGoingCall);

        for (InnerListener listener : getInstance().mListenerList) {
            // Logical OR over all listeners: one true answer makes the result true, and with no
            // listeners it is false.
            can |= listener.canAddTelecomCall(isOutGoingCall);
        }
        return can;
    }

    public static void sendBtAdapterStateChanged(int state) {
        for (InnerListener listener : getInstance().mListenerList) {
            listener.btAdapterStateChanged(state);
        }
    }

    public static void sendOtherLineCallAudioStateChanged(int lineId, int route) {
        AudioLog.i(TAG, "sendOtherLineCallAudioStateChanged: lineId=" + lineId + ", route: " + CallAudioState.audioRouteToString(route));
        for (InnerListener listener : getInstance().mListenerList) {
            listener.onOtherLineCallAudioStateChanged(lineId, route);
        }
    }

    public static void onHasTelecomCallChanged(boolean mHasTelecomCall) {
        for (InnerListener listener : getInstance().mListenerList) {
            listener.onHasTelecomCallChanged(mHasTelecomCall);
        }
    }

    public void register(InnerListener listener) {
        // A listener already present, by equals, is not added a second time.
        if (mListenerList.contains(listener)) {
            return;
        }
        // The insertion index is the first position whose listener has strictly lower priority, so
        // listeners with equal priority keep their registration order. Example: with existing
        // priorities 5, 3, 3, a new listener of priority 3 goes in at index 3, after both 3s.
        int i = 0;
        for (InnerListener realListener : mListenerList) {
            if (realListener.getPriority() < listener.getPriority()) {
                break;
            }
            i++;
        }

        mListenerList.add(i, listener);
    }

    /**
     * Removes by equals; removing a listener that is not registered does nothing.
     */
    public void unregister(InnerListener listener) {
        mListenerList.remove(listener);
    }
}
