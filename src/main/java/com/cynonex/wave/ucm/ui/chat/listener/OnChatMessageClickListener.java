/*
 * Callback for a tap on a chat message, given by its id, or on a link inside it.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

public interface OnChatMessageClickListener {
    void onChatMessageClick(String msgId);
    void onChatMessageLinkClick(String link);
}
