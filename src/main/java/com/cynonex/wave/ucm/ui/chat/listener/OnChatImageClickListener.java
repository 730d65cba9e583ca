/*
 * Generic image-click callback receiving one item of type T, which subinterfaces bind.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

public interface OnChatImageClickListener<T> {
    
    void onImageClick(T messageItem);
}
