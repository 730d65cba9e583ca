/*
 * Two callbacks: onSeek passes a code, an item and the progress, while onDurationChanged passes a
 * code and the duration but no item.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

/**
 * @description: 语音消息播放后不停的seek的监听
 */
public interface OnChatVoiceSeekChangeListener<T> {

    void onSeek(int operateCode, T item, int progress);

    void onDurationChanged(int operateCode, int duration);
}
