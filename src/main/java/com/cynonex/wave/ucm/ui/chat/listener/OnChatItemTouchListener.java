/*
 * Touch callback receiving only the touched View; it has one method, so a lambda fits.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import android.view.View;

public interface OnChatItemTouchListener {
    
    void onItemTouch(View view);
    
}
