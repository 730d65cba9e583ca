package com.cynonex.wave.ucm.ui.phone.video.avs;

/**
 * Audio detection results, reported with a GS_NOTIFY_TYPE_AUDIO_DETECTION notification; values 0
 * to 2.
 */
public interface AudioDetectedType
{
    /**
     * detected there's audio in mute
     */
    int DetectedSoundInMute = 0;

    /**
     * detected there's no audio in unmute
     */
    int DetectedNoSoundInUnmute = 1;

    /**
     * detected there's howling
     */
    int DetectedHowling = 2;
}
