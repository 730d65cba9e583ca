/*
 * Load states for a voice mail item, from idle through loading to error or playable.
 */
package com.cynonex.wave.ucm.ui.call.voicemail;

public enum VoiceMailLoadStatus {
    IDLE, LOADING, ERROR, PLAYABLE
}
