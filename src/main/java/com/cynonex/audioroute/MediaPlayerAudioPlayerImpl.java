/*
 * Adapts a MediaPlayer to IAudioPlayer by forwarding the stream type and the audio attributes
 * straight to it, and does nothing when it was built with null.
 */
package com.cynonex.audioroute;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

public class MediaPlayerAudioPlayerImpl implements IAudioPlayer {
    private final MediaPlayer mPlayer;

    public MediaPlayerAudioPlayerImpl(MediaPlayer player) {
        mPlayer = player;
    }

    @Override
    public void setAudioStreamType(int streamType) {
        // The player field is final, so a null given to the constructor makes every call a silent
        // no-op for this object's whole life.
        if (mPlayer == null) return;
        mPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setAudioAttributes(AudioAttributes attributes) throws IllegalArgumentException {
        if (mPlayer == null) return;
        mPlayer.setAudioAttributes(attributes);
    }
}
