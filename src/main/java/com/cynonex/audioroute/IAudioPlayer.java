/*
 * Abstraction for setting a player's audio output type, either as a legacy stream-type int or as
 * an AudioAttributes object.
 */
package com.cynonex.audioroute;

import android.media.AudioAttributes;

public interface IAudioPlayer {

    void setAudioStreamType(int streamType);

    void setAudioAttributes(AudioAttributes attributes) throws IllegalArgumentException;
}
