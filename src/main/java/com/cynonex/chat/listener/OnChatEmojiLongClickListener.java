/*
 * Handles a long press on an emoji, passing the view and the emoji as an int.
 */
package com.cynonex.chat.listener;

import android.view.View;

public interface OnChatEmojiLongClickListener {
    void onChatEmojiLongClick(View view, int emoji);
}
