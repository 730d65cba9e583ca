/*
 * Callback receiving an Action code, whether it is enabled, and a title.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.callback;

import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.enums.Action;

public interface OnActionClickListener {
    void onAction(@Action int action, boolean actionEnabled, String title);
}
