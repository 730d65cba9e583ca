/*
 * Callback interface that reports a text selection as a pair of character indices.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.listener;

public interface OnSelectionChangedListener {
    //selStart第一个选中的字符索引， selEnd最后一个选中的字符的索引
    void onSelectionChanged(int selStart, int selEnd);
}
