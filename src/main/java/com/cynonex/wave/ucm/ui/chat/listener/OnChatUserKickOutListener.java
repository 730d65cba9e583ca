/*
 * Kick-out callback passing the view and its adapter position; a lambda can implement it.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import android.view.View;

public interface OnChatUserKickOutListener {
    
    void onChatUserKickOut(View view, int adapterPosition);
    
}
