/*
 * Generic forward callback taking one item of type T; a lambda can implement it.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

public interface OnChatForwardListener<T> {
    
    void onChatForward(T msgFavoriteItem);
}
