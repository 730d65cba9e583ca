/*
 * No-argument callback, which KnowPopupFactory calls whenever its popup is dismissed.
 */
package com.cynonex.chat.listener;

/**
 * group disband
 */
public interface OnChatGroupDisbandListener {
    void onGroupDisband();
}
