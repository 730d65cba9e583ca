package com.cynonex.wavesdk.listener;

/**
 * Receives the result of a dial.
 */
public interface WaveDialListener {
    /**
     * dial result.
     * @param error ErrorCode
     * @param message error
     */
    void onDial(int error, String message);
}
