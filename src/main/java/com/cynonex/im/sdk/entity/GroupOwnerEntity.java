/*
 * Adds group-owner data to whatever BaseResponse carries: an int isGroupOwner flag and a long
 * groupOwner, each read and written through plain accessors.
 */
package com.cynonex.im.sdk.entity;

public class GroupOwnerEntity extends BaseResponse {

    private int isGroupOwner;
    private long groupOwner;

    public int getIsGroupOwner() {
        return isGroupOwner;
    }

    public void setIsGroupOwner(int isGroupOwner) {
        this.isGroupOwner = isGroupOwner;
    }

    public long getGroupOwner() {
        return groupOwner;
    }

    public void setGroupOwner(long groupOwner) {
        this.groupOwner = groupOwner;
    }
}
