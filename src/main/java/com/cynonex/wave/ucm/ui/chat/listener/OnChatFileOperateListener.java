/*
 * Generic file callback passing two int codes and an item of type T, which subinterfaces bind.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

public interface OnChatFileOperateListener<T> {
    
    void onChatFile(int operateCode, int operateAction, T msgFavoriteItem);
    
}
