/*
 * Generic play callback passing an int code and an item of type T.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

/**
 * @description: 语音消息播放
 */
public interface OnChatVoicePlayListener<T> {
    
    void onPlay(int operateCode, T item);
    
}
