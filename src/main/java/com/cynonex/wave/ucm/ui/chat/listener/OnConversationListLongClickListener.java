/*
 * Reports a long-pressed conversation's view and position; it has one method, so a lambda fits.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import android.view.View;

public interface OnConversationListLongClickListener {

    void onConversationLongClick(View view, int position);

}
