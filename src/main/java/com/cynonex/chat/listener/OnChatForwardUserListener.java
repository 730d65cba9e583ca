/*
 * Hands over one contact account chosen for forwarding.
 */
package com.cynonex.chat.listener;

import com.cynonex.contact.entity.UCMContactAccount;

/**
 * chat forward user.
 */
public interface OnChatForwardUserListener {
    void onChatForwardUser(UCMContactAccount account);
}
