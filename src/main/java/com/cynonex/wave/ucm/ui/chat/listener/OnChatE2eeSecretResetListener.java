/*
 * Single no-argument click callback, onE2eeRestClick, so a lambda can implement it.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

public interface OnChatE2eeSecretResetListener {

    void onE2eeRestClick();
}
