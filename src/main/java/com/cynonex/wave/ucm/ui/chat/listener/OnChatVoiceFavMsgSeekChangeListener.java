/*
 * Binds OnChatVoiceSeekChangeListener's T to MsgFavoriteList.MsgFavoriteItem and adds no members.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import com.cynonex.im.sdk.entity.MsgFavoriteList;

public interface OnChatVoiceFavMsgSeekChangeListener extends
        OnChatVoiceSeekChangeListener<MsgFavoriteList.MsgFavoriteItem> {
    
}
