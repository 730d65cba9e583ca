/*
 * Callback for a long press that takes only an int position and no view.
 */
package com.cynonex.chat.listener;

public interface OnItemLongClickListener {

    void onItemLongClick(int pos);
}
