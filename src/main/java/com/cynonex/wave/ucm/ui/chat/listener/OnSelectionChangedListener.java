/*
 * Single-method callback that receives the currently selected text as a CharSequence.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

public interface OnSelectionChangedListener {

    void onSelection(CharSequence selectedText);

}
