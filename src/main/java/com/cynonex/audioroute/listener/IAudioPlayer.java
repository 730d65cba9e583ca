/*
 * Abstracts setting a player's legacy stream type or its audio attributes.
 */
package com.cynonex.audioroute.listener;

import android.media.AudioAttributes;

/**
 * 播放接口
 */
public interface IAudioPlayer {

    void setAudioStreamType(int streamType);

    void setAudioAttributes(AudioAttributes attributes) throws IllegalArgumentException;

}
