/*
 * Reports a logout event with an int user value and a message.
 */
package com.cynonex.wavesdk.listener;

public interface WaveEventListener {

    void logout(int user, String msg);
}
