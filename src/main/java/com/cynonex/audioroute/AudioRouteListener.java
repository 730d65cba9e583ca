/*
 * Process-wide listener bus for audio-route events: static send methods walk a priority-ordered
 * list of InnerListener instances registered through the singleton. Notification sends reach every
 * listener. The route-request and Telecom-callback sends stop at the first listener that returns
 * true, while canAddTelecomCall asks every listener and ORs the answers. sendRequestRouteAudio
 * also records a built-in route priority on AudioRouteManager before dispatching.
 */
package com.cynonex.audioroute;

import android.content.Intent;
import android.telecom.CallAudioState;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio route relative listener
 */
public class AudioRouteListener {

    public static final String TAG = AudioRouteListener.class.getSimpleName();

    private static class InstanceHolder {
        private static final AudioRouteListener INSTANCE = new AudioRouteListener();
    }

    public static AudioRouteListener getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Every method has a default, so implementers override only the events they need. A boolean
     * method returning true claims the event, and where the sender stops on it, lower-priority
     * listeners never see it.
     */
    public interface InnerListener {

        default int getPriority() {
            return 0;
        }

        default void onBeforeAudioRouteUpdate(int audioRoute) {
        }

        default void onAudioRouteUpdate() {
        }

        default void onBluetoothDisconnected() {
        }

        default void onAudioReceive(Intent intent) {
        }

        default boolean onRequestAudioRoute(int lineId, int audioRoute) {
            return false;
        }

        default boolean onTelecomApiCallback(int lineId, int type) {
            return false;
        }

        default boolean canAddTelecomCall(boolean isVideo) {
            return false;
        }

        /**
         * Other lineId send audio route change
         * @param lineId    send line id
         * @param audioRoute route value
         */
        default void onOtherLineCallAudioStateChanged(int lineId, int audioRoute) {
        }
    }

    /**
     * Kept sorted from highest to lowest getPriority by register, and every dispatch walks it in
     * that order. Registering or unregistering from inside a dispatched callback would change the
     * list mid-iteration and throw ConcurrentModificationException.
     */
    private final List<InnerListener> mListenerList = new ArrayList<>();

    private AudioRouteListener() {
    }

    public static void sendBeforeAudioRouteUpdate(int audioRoute) {
        AudioLog.i(TAG, "onBeforeAudioRouteUpdate: " + CallAudioState.audioRouteToString(audioRoute));
        for (InnerListener listener : getInstance().mListenerList) {
            listener.onBeforeAudioRouteUpdate(audioRoute);
        }
    }

    public static void sendAudioRouteUpdate() {
        AudioLog.i(TAG, "sendAudioRouteUpdate: ");
        for (InnerListener listener : getInstance().mListenerList) {
            listener.onAudioRouteUpdate();
        }
    }

    public static void sendBluetoothDisconnected() {
        AudioLog.i(TAG, "sendAudioRouteUpdate: ");
        for (InnerListener listener : getInstance().mListenerList) {
            listener.onBluetoothDisconnected();
        }
    }

    public static void sendAudioReceive(Intent intent) {
        AudioLog.i(TAG, "sendAudioReceive: ");
        for (InnerListener listener : getInstance().mListenerList) {
            listener.onAudioReceive(intent);
        }
    }

    /**
     * The current route comes from AudioRouteListManager.get, which falls back to the default
     * manager for unknown lines. Only a real change to earpiece or speaker updates the built-in
     * priority; re-requesting the current route, or asking for any other route, leaves it
     * unchanged.
     */
    public static void sendRequestRouteAudio(int lineId, int audioRoute) {
        // If is change route, we would set route priority
        final int curr = AudioRouteListManager.get(lineId).getCurrRoute();
        if (curr != audioRoute) {
            if (audioRoute == CallAudioState.ROUTE_EARPIECE) {
                AudioRouteManager.instance().setBuiltInRoutePriority(BuiltInRoutePriority.EARPIECE);
            } else if (audioRoute == CallAudioState.ROUTE_SPEAKER) {
                AudioRouteManager.instance().setBuiltInRoutePriority(BuiltInRoutePriority.SPEAKER);
            }
        }
        // Listeners are asked in priority order, and the first one to return true ends the
        // dispatch.
        for (InnerListener listener : getInstance().mListenerList) {
            final boolean handled = listener.onRequestAudioRoute(lineId, audioRoute);
            if (handled) {
                break;
            }
        }
    }

    public static void sendTelecomApiCallback(int lineId, int type) {
        for (InnerListener listener : getInstance().mListenerList) {
            final boolean handled = listener.onTelecomApiCallback(lineId, type);
            if (handled) {
                break;
            }
        }
    }

    /**
     * Uses |= rather than an early return, so every listener is asked even after one says true.
     * With no listeners the answer is false.
     */
    public static boolean canAddTelecomCall(boolean isVideo) {
        AudioLog.i(TAG, "canAddTelecomCall: ");
        boolean result = false;
        for (InnerListener listener : getInstance().mListenerList) {
            result |= listener.canAddTelecomCall(isVideo);
        }
        return result;
    }

    public static void sendOtherLineCallAudioStateChanged(int lineId, int audioRoute) {
        AudioLog.i(TAG, "sendOtherLineCallAudioStateChanged: lineId=" + lineId + ", route: "
                + CallAudioState.audioRouteToString(audioRoute));
        for (InnerListener listener : getInstance().mListenerList) {
            listener.onOtherLineCallAudioStateChanged(lineId, audioRoute);
        }

    }

    /**
     * Duplicates are ignored. The new listener goes after every existing one with equal or higher
     * priority: for priorities [5, 3, 3], adding 3 never breaks and lands at index 3, while adding
     * 4 breaks at the first 3 and lands at index 1.
     */
    public void register(InnerListener listener) {
        if (mListenerList.contains(listener)) {
            return;
        }

        int index = 0;
        for (InnerListener listener1 : mListenerList) {
            if (listener1.getPriority() < listener.getPriority()) {
                break;
            }

            index ++;
        }

        mListenerList.add(index, listener);
    }

    public void unregister(InnerListener listener) {
        mListenerList.remove(listener);
    }
}
