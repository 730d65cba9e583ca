/*
 * Single entry point a message task implements to send its message.
 */
package com.cynonex.wave.ucm.ui.chat.send;

import android.content.Context;

public interface IMessageTask {
    void sendMessage(Context context);
}
