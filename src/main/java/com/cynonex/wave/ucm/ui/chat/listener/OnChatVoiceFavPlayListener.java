/*
 * Binds OnChatVoicePlayListener's T to MsgFavoriteList.MsgFavoriteItem; the redeclared onPlay only
 * renames the int parameter to position.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import com.cynonex.im.sdk.entity.MsgFavoriteList;

public interface OnChatVoiceFavPlayListener extends
        OnChatVoicePlayListener<MsgFavoriteList.MsgFavoriteItem> {
    
    @Override
    void onPlay(int position, MsgFavoriteList.MsgFavoriteItem item);
}
