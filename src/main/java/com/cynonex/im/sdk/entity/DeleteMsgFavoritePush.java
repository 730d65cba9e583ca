/*
 * Response carrying a list of favorite ids as boxed Longs, stored and returned by reference.
 */
package com.cynonex.im.sdk.entity;

import java.util.List;

public class DeleteMsgFavoritePush extends BaseResponse {
    private List<Long> favoriteIds;

    public List<Long> getFavoriteIds() {
        return favoriteIds;
    }

    public void setFavoriteIds(List<Long> favoriteIds) {
        this.favoriteIds = favoriteIds;
    }
}
