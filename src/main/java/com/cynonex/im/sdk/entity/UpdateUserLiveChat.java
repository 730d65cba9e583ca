package com.cynonex.im.sdk.entity;

public class UpdateUserLiveChat extends BaseResponse {
    private String accessToken;
    private String alias;
    private String customerServiceName;
    private long iconTimestamp;
    private String liveChatUuid;
    private String oldLiveChatUuid;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCustomerServiceName() {
        return customerServiceName;
    }

    public void setCustomerServiceName(String customerServiceName) {
        this.customerServiceName = customerServiceName;
    }

    public long getIconTimestamp() {
        return iconTimestamp;
    }

    public void setIconTimestamp(long iconTimestamp) {
        this.iconTimestamp = iconTimestamp;
    }

    public String getLiveChatUuid() {
        return liveChatUuid;
    }

    public void setLiveChatUuid(String liveChatUuid) {
        this.liveChatUuid = liveChatUuid;
    }

    public String getOldLiveChatUuid() {
        return oldLiveChatUuid;
    }

    public void setOldLiveChatUuid(String oldLiveChatUuid) {
        this.oldLiveChatUuid = oldLiveChatUuid;
    }
}
