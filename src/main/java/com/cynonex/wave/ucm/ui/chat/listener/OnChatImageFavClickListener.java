/*
 * Binds OnChatImageClickListener's T to MsgFavoriteList.MsgFavoriteItem without adding members.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import com.cynonex.im.sdk.entity.MsgFavoriteList;

public interface OnChatImageFavClickListener extends
        OnChatImageClickListener<MsgFavoriteList.MsgFavoriteItem> {
}
