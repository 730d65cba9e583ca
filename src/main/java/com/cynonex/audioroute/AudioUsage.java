package com.cynonex.audioroute;

public enum AudioUsage {

    CALLING,        // Prepare calling
    IN_CALL,        // In call
    RINGTONE,       // Ringtone
    HANG_UP,        // Hang up
    VOICE_MSG       // Voice message
}
