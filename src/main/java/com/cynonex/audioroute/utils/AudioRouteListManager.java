/*
 * Registry of per-session IAudioRouter objects keyed by session id, with
 * AudioRouteManager.instance() as the fallback router. getActiveTelecom picks a session by line
 * state, and getActive builds on it. getActive falls back only when no session is registered, and
 * getActiveFirst falls back whenever getActive yields null. Other classes here rely on this to
 * find the router whose Bluetooth devices matter.
 */
package com.cynonex.audioroute.utils;

import android.telecom.Connection;
import android.util.SparseArray;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.audioroute.listener.IAudioRouter;

public class AudioRouteListManager {

    /**
     * SparseArray keeps its keys in ascending order, so index order follows session id.
     */
    private static final SparseArray<IAudioRouter> ROUTER_MAP = new SparseArray<>();

    /**
     * Adding an id that is already present replaces its router.
     */
    public static void add(int sessionId, IAudioRouter audioRouter) {
        ROUTER_MAP.put(sessionId, audioRouter);
    }

    public static void remove(int sessionId) {
        ROUTER_MAP.remove(sessionId);
    }

    /**
     * Returns the router with the highest session id, not the most recently added one.
     */
    public static IAudioRouter getLast() {
        final SparseArray<IAudioRouter> routerMap = ROUTER_MAP;
        if (routerMap.size() <= 0) {
            return AudioRouteManager.instance();
        }
        return routerMap.valueAt(routerMap.size() - 1);
    }

    public static IAudioRouter getActiveFirst() {
        IAudioRouter router = getActive();
        if (router != null) {
            return router;
        }
        return AudioRouteManager.instance();
    }

    /**
     * Example: session 3 ringing and session 7 active returns session 7. With two active sessions
     * the higher id wins, because later matches overwrite earlier ones.
     */
    public static IAudioRouter getActiveTelecom() {
        IAudioRouter callingRouter = null;
        IAudioRouter ringingRouter = null;
        for (int i = 0, size = ROUTER_MAP.size(); i < size; i++) {
            final IAudioRouter router = ROUTER_MAP.valueAt(i);
            // line state 4 takes priority over states 2 and 3
            switch (router.getLineState()) {
                case Connection.STATE_ACTIVE:
                    callingRouter = router;
                    break;
                case Connection.STATE_RINGING:
                case Connection.STATE_DIALING:
                    ringingRouter = router;
                    break;
            }
        }
        if (callingRouter != null) {
            return callingRouter;
        }
        if (ringingRouter != null) {
            return ringingRouter;
        }
        return null;
    }

    /**
     * Falls back to AudioRouteManager.instance() only when no session is registered. If sessions
     * exist but none is active, ringing or dialing, it returns null.
     */
    public static IAudioRouter getActive() {
        final IAudioRouter activeTelecom = getActiveTelecom();
        if (activeTelecom != null) {
            return activeTelecom;
        }
        if (ROUTER_MAP.size() <= 0) {
            return AudioRouteManager.instance();
        }
        return null;
    }

    /**
     * Unknown session ids fall back to AudioRouteManager.instance().
     */
    public static IAudioRouter get(int sessionId) {
        final IAudioRouter audioRouter = ROUTER_MAP.get(sessionId);
        return audioRouter != null ? audioRouter : AudioRouteManager.instance();
    }

    public static boolean hasTelecomRouter() {
        return ROUTER_MAP.size() > 0;
    }

}
