/*
 * No-argument callback for adding an e2ee key; it has one method, so a lambda fits.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

public interface OnChatAddE2eeKeyListener {
    
    void onAddE2eeKey();
}
