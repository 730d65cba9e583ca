/*
 * Three-way result of checking media support, with unknown for an undecided check.
 */
package com.cynonex.wave.ucm.ui.call.voicemail;

public enum VoiceMailMimeSupportResult {
    SUPPORT, NOT_SUPPORT, UNKNOWN,
}
