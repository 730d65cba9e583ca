/*
 * Adds to the common response fields a list of MsgFavoriteList.MsgFavoriteItem entries, which is
 * stored and returned by reference without copying.
 */
package com.cynonex.im.sdk.entity;

import java.util.List;

public class AddMsgFavorite extends BaseResponse {
    private List<MsgFavoriteList.MsgFavoriteItem> msg;

    public List<MsgFavoriteList.MsgFavoriteItem> getMsg() {
        return msg;
    }

    public void setMsg(List<MsgFavoriteList.MsgFavoriteItem> msg) {
        this.msg = msg;
    }
}
