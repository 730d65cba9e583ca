/*
 * Reports a long-pressed view with an int emoji id; it has one method, so a lambda fits.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import android.view.View;

public interface OnChatEmojiLongClickListener {
    
    void onChatEmojiLongClick(View view, int emojiId);
}
