package com.cynonex.wave.ucm.ui.phone.chatbuble;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Stacks the bubbles from the bottom, the newest lowest.
 */
public class ChatBubbleLayoutManager extends LinearLayoutManager {

    public ChatBubbleLayoutManager(Context context) {
        super(context, VERTICAL, false);
        setStackFromEnd(true);
    }
}
