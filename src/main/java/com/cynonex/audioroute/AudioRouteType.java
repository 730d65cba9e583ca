/*
 * Deprecated enum naming five route kinds: not set, speaker, earpiece, headset, Bluetooth.
 */
package com.cynonex.audioroute;

@Deprecated
public enum AudioRouteType {

    NOT_SET,
    SPEAKER,
    EARPIECE,
    HEADSET,
    BLUETOOTH
}
