/*
 * Fixes OnChatFileOperateListener's type parameter to MsgFavoriteList.MsgFavoriteItem and adds no
 * members of its own.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import com.cynonex.im.sdk.entity.MsgFavoriteList;

public interface OnChatFileFavOperateListener extends
        OnChatFileOperateListener<MsgFavoriteList.MsgFavoriteItem> {
}
