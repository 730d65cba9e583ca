/*
 * Two-method result callback: onForward carries a Forward object, while onCancel carries nothing.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import com.cynonex.wave.ucm.ui.chat.forward.Forward;

public interface OnChatForwardResultListener {
    
    void onForward(Forward forward);
    
    void onCancel();
}
