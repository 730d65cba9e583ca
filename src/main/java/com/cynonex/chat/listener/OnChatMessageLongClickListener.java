/*
 * Message long-press callbacks: the press with its position and mid, selection changes, and hiding
 * or dismissing the menu.
 */
package com.cynonex.chat.listener;

import android.view.View;

public interface OnChatMessageLongClickListener {
    void onMessageLongClick(View view, int position, String mid);

    void onSelectChanged(boolean selected, String mid);

    void onMessageHideMenu(boolean hide);

    void onMessageDismissMenu();
}
