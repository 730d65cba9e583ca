/*
 * Audio-quality callback that ManageListener's audio handlers invoke with their arguments passed
 * through unchanged.
 */
package com.cynonex.wave.ucm.listener;

public interface IAudioStatusCallBack extends IListener {
    void handleAudioStatus(int lossRate, int statMint, boolean audioSuccess);

    void handleNoAudioStatus(int status, boolean bChanged);
}
