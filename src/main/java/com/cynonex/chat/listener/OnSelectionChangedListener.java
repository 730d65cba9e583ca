/*
 * Callback that receives the currently selected text as a CharSequence.
 */
package com.cynonex.chat.listener;

public interface OnSelectionChangedListener {

    void onSelection(CharSequence selection);
}
