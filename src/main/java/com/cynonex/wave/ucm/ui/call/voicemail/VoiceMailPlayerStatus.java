/*
 * Playback states for voice mail audio, from idle through prepared, playing and paused.
 */
package com.cynonex.wave.ucm.ui.call.voicemail;

public enum VoiceMailPlayerStatus {
    IDLE, LOADING, ERROR, PREPARED, PLAYING, PAUSE
}
