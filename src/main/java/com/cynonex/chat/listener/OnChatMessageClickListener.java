/*
 * Handles a click on a chat message, passing the message as a string.
 */
package com.cynonex.chat.listener;

public interface OnChatMessageClickListener {
    void onChatMessageClick(String message);
}
