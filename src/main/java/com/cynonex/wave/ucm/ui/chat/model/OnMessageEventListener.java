/*
 * Receives each MessageEvent that MessageBus posts, synchronously on the posting thread.
 */
package com.cynonex.wave.ucm.ui.chat.model;

public interface OnMessageEventListener {

    void onEvent(MessageEvent messageEvent);
}
