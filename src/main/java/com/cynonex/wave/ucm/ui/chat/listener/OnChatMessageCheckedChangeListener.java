/*
 * Reports an int position whose checked state changed; it has one method, so a lambda fits.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

public interface OnChatMessageCheckedChangeListener {
    
    void onMessageCheckedChanged(int position);
}
