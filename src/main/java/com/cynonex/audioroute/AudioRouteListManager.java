/*
 * Static registry mapping line ids to IAudioRouter instances, used to choose which router handles
 * audio. Lookups fall back to AudioRouteManager's singleton when no router is registered.
 */
package com.cynonex.audioroute;

import android.util.SparseArray;

public class AudioRouteListManager {

    private static final SparseArray<IAudioRouter> ROUTER_MAP = new SparseArray<>();

    public static void add(int lineId, IAudioRouter route) {
        ROUTER_MAP.put(lineId, route);
    }

    public static void remove(int lineId) {
        ROUTER_MAP.remove(lineId);
    }

    /**
     * Note: Could get null
     */
    public static IAudioRouter getActive() {
        // A router in state 4 beats one in state 2 or 3. Within a tier, the one with the larger
        // line id wins, because SparseArray iterates keys in ascending order and the loop keeps
        // overwriting. With routers only in other states the result is null; only an empty map
        // yields the default manager.
        final int count = ROUTER_MAP.size();
        IAudioRouter active = null;
        IAudioRouter line2 = null;
        for (int i = 0; i < count; i ++) {
            final IAudioRouter route = ROUTER_MAP.valueAt(i);
            final int state = route.getLineState();
            if (state == 4) {
                active = route;
            } else if (state == 2
                    || state == 3) {
                line2 = route;
            }
        }

        if (active != null) {
            return active;
        }

        if (line2 != null) {
            return line2;
        }

        if (ROUTER_MAP.size() <= 0) {
            // Should use def Route
            return AudioRouteManager.instance();
        }

        return null;
    }

    public static IAudioRouter get(int lineId) {
        final IAudioRouter route = ROUTER_MAP.get(lineId);
        return route == null ? AudioRouteManager.instance() : route;
    }

    /**
     * True whenever any line router is registered, whatever its state.
     */
    public static boolean hasTelecomRouter() {
        return ROUTER_MAP.size() > 0;
    }
}
