/*
 * Callback that receives a long-pressed view and its int position in a conversation list.
 */
package com.cynonex.chat.listener;

import android.view.View;

public interface OnConversationListLongClickListener {
    void onConversationLongClick(View view, int pos);
}
