/*
 * Built-in output preference that sendRequestRouteAudio sets on AudioRouteManager: speaker,
 * earpiece, or none defined.
 */
package com.cynonex.audioroute;

public enum BuiltInRoutePriority {
    SPEAKER, EARPIECE, NO_DEFINE
}
