/*
 * Adapts a MediaPlayer to IAudioPlayer by forwarding both calls unchanged; a null player is
 * accepted and turns each call into a no-op.
 */
package com.cynonex.audioroute.listener;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

public class MediaPlayerAudioPlayerImpl implements IAudioPlayer {

    private final MediaPlayer mPlayer;

    /**
     * The player is not owned here: this class neither creates nor releases it.
     */
    public MediaPlayerAudioPlayerImpl(MediaPlayer player) {
        this.mPlayer = player;
    }

    @Override
    public void setAudioStreamType(int streamType) {
        if (mPlayer == null) {
            return;
        }
        mPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setAudioAttributes(AudioAttributes attributes) throws IllegalArgumentException {
        if (mPlayer == null) {
            return;
        }
        mPlayer.setAudioAttributes(attributes);
    }
}
