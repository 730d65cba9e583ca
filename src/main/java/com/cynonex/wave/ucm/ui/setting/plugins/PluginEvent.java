/*
 * Declares string constants naming plugin events: initialization, peer-to-peer calls, user config,
 * external links, the current user and listener registration. As an annotation type, it serves
 * here only as a holder for these implicitly public static constants.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

public @interface PluginEvent {

    static final String EVENT_INIT_PLUGIN_INFO = "initPluginInfo";
    static final String EVENT_INIT_WINDOW = "initPluginWindow";

    static final String EVENT_INIT_P2P_CALL = "initP2PCall";
    static final String EVENT_RECEIVE_P2P_INCOMING_CALL = "recvP2PIncomingCall";

    static final String EVENT_ADD_USER_CONFIG = "addUserConfig";
    static final String EVENT_GET_USER_CONFIG = "getUserConfig";

    static final String EVENT_OPEN_EXTERNAL_LINK = "openExternalLink";

    static final String EVENT_PLUGIN_GET_ME = "pluginGetMe";

    static final String EVENT_ADD_PLUGIN_EVENT_LISTENER = "addPluginEventLister";
    static final String EVENT_REMOVE_PLUGIN_EVENT_LISTENER = "removePluginEventLister";
}
