/*
 * Result of a forward picker: either a cancel, or a send with the type, multi flag, account, room
 * id, name, avatar and slash string.
 */
package com.cynonex.chat.listener;

import androidx.annotation.NonNull;

import com.cynonex.contact.entity.UCMContactAccount;

/**
 * chat forward result.
 */
public interface OnChatForwardResultListener {
    void onCancel();

    void onSend(String forwardType, boolean multi, @NonNull UCMContactAccount account, long roomId, String userName, String avatar, @NonNull String slash);
}
