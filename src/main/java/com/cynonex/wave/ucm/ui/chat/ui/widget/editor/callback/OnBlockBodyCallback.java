/*
 * Supplies an EditorBody on demand through its single method.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.callback;

import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.bean.EditorBody;

public interface OnBlockBodyCallback {
    EditorBody onBlockBody();
}
