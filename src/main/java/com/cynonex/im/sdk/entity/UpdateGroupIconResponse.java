package com.cynonex.im.sdk.entity;

import java.util.List;

public class UpdateGroupIconResponse extends BaseResponse {
    private int icon;
    private long iconTimestamp;
    private List<Integer> iconTitle;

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

    public List<Integer> getIconTitle() {
        return iconTitle;
    }

    public void setIconTitle(List<Integer> iconTitle) {
        this.iconTitle = iconTitle;
    }
}
