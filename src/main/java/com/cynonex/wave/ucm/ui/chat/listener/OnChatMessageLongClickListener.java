/*
 * Five callbacks covering message long clicks, selection mode, hiding or dismissing the menu, and
 * a free-select TextView. Messages are identified by a String seq, so a lambda cannot implement
 * this interface.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import android.view.View;
import android.widget.TextView;

public interface OnChatMessageLongClickListener {

    void onMessageLongClick(View v, int position, String seq);

    void onSelectChanged(boolean isSelectedMode, String seq);

    void onMessageHideMenu(boolean isHiddenMenu);

    void onUpdateFreeSelectTextView(TextView commentTextView, View itemView);

    void onMessageDismissMenu();

}
