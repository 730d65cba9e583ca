/*
 * Server response that extends the SDK's base response. It carries the deleted users as a list of
 * wrappers, each holding one numeric user id, filled and read through the getters and setters.
 */
package com.cynonex.contact.entity;

import java.util.List;

public class DeleteContacts extends com.cynonex.im.sdk.entity.BaseResponse {
    private List<DeleteContactList> userIds;

    public List<DeleteContactList> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<DeleteContactList> userIds) {
        this.userIds = userIds;
    }

    public static class DeleteContactList {
        private long userId;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }
    }
}
