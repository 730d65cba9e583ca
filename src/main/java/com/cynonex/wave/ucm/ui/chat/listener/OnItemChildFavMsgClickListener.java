/*
 * Binds OnItemChildClickListener's T to MsgFavoriteList.MsgFavoriteItem and adds nothing more.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import com.cynonex.im.sdk.entity.MsgFavoriteList;

public interface OnItemChildFavMsgClickListener extends
        OnItemChildClickListener<MsgFavoriteList.MsgFavoriteItem> {
    
}
