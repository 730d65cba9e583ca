/*
 * Handles a kick-out action on the user at list position pos.
 */
package com.cynonex.chat.listener;

import android.view.View;

public interface OnChatUserKickOutListener {
    void onChatUserKickOut(View view, int pos);
}
