package com.garnelio.blf;

/**
 * Told when BLF states change; isRegister is true when the monitored list itself was (re)built.
 */
public interface IBLFCallBack {
    void onBlfStateChange(boolean isRegister);
}
