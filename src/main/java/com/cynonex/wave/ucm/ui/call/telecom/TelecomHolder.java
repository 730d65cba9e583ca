/*
 * Keeps a static list of live TelecomConnection objects so that a coming hold by the phone SDK can
 * be announced to each one; callers add and remove connections themselves.
 */
package com.cynonex.wave.ucm.ui.call.telecom;

import java.util.ArrayList;
import java.util.List;

public class TelecomHolder {

    private static final List<TelecomConnection> CONNECTION_LIST = new ArrayList<>();

    public static void add(TelecomConnection connection) {
        CONNECTION_LIST.add(connection);
    }

    public static void remove(TelecomConnection connection) {
        CONNECTION_LIST.remove(connection);
    }

    /**
     * 通知所有 Telecom 通话即将被 gs sdk 保持
     */
    public static void willHoldByGsphone() {
        for (TelecomConnection connection : CONNECTION_LIST) {
            connection.onWillHoldByGsphone();
        }
    }
}
