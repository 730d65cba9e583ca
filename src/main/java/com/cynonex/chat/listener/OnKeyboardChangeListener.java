/*
 * Callback that reports a keyboard height as an int when the keyboard changes.
 */
package com.cynonex.chat.listener;

public interface OnKeyboardChangeListener {
    void onKeyboardChanged(int keyboardHeight);
}
