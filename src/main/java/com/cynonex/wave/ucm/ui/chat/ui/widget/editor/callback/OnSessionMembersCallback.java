/*
 * Supplies a list of user id strings through one method.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.callback;

import java.util.List;

public interface OnSessionMembersCallback {
    List<String> userIdList();
}
