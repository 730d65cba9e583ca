/*
 * Forward callback receiving one UCMContactAccount; it has one method, so a lambda fits.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import com.cynonex.contact.entity.UCMContactAccount;

public interface OnChatForwardUserListener {

    void onChatForwardUser(UCMContactAccount entity);
}
