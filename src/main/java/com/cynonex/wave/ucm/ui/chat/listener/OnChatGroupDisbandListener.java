/*
 * Callback that KnowPopupFactory invokes once its tip popup has been dismissed.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

public interface OnChatGroupDisbandListener {

    /**
     * 当前组群已解散，展示解散对话框。
     */
    void onGroupDisband();

}
