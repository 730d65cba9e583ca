package com.cynonex.im.sdk.entity;

public class ModifyAvatarEntity extends BaseResponse {
    private long userID;
    private int icon;
    private long iconTimestamp;

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public long getIconTimestamp() {
        return iconTimestamp;
    }

    public void setIconTimestamp(long iconTimestamp) {
        this.iconTimestamp = iconTimestamp;
    }
}
