/*
 * Single-method callback that receives the new keyboard height as an integer.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

public interface OnKeyboardChangeListener {

    void onKeyboardChanged(int keyboardHeight);

}
