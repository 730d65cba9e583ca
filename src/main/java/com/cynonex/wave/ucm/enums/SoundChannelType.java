/*
 * Enum of audio output routes; ordinals follow declaration order from SPEAKER at 0 to BLUETOOTH at
 * 3.
 */
package com.cynonex.wave.ucm.enums;

/**
 * 声道分类: 扬声器、有线耳机、蓝牙耳机、话筒耳机。
 */
public enum SoundChannelType {
    SPEAKER,
    HEADSET,
    EARPHONE,
    BLUETOOTH
}
