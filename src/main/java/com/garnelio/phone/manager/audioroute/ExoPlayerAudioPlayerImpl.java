/*
 * Lets the audio-route library set audio attributes on an ExoPlayer instance. It converts
 * Android's AudioAttributes into ExoPlayer's own type by copying content type, usage and flags.
 * Stream-type requests are accepted but ignored.
 */
package com.garnelio.phone.manager.audioroute;

import android.media.AudioAttributes;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.cynonex.audioroute.listener.IAudioPlayer;

public class ExoPlayerAudioPlayerImpl implements IAudioPlayer {

    private final SimpleExoPlayer mPlayer;

    public ExoPlayerAudioPlayerImpl(SimpleExoPlayer player) {
        this.mPlayer = player;
    }

    @Override
    public void setAudioAttributes(android.media.AudioAttributes attributes) throws IllegalArgumentException {
        // A null player turns every call into a no-op.
        if (mPlayer == null) {
            return;
        }
        // The second argument, false, tells ExoPlayer not to manage audio focus itself.
        mPlayer.setAudioAttributes(new com.google.android.exoplayer2.audio.AudioAttributes.Builder()
                .setContentType(attributes.getContentType())
                .setUsage(attributes.getUsage())
                .setFlags(attributes.getFlags())
                .build(), false);
    }

    @Override
    public void setAudioStreamType(int stream) {
        // Stream type is not applied to this player.
    }
}
