/*
 * Carries one device's push registration for a platform, either as a single token or as a userId
 * and channelId pair, plus a result code that defaults to 0.
 */
package com.cynonex.push.sdk.bean;

public class PushData {
    private String token;
    private String userId;
    private String channelId;
    private int platform;
    private int retCode = 0;

    /**
     * Token form: userId and channelId stay null, and their getters report that as an empty
     * string.
     */
    public PushData(int platform, String token) {
        this.platform = platform;
        this.token = token;
    }

    /**
     * Pair form: token stays null, so getToken returns "".
     */
    public PushData(int platform, String userId, String channelId) {
        this.platform = platform;
        this.userId = userId;
        this.channelId = channelId;
    }

    /**
     * Null maps to "", so callers can't tell unset from empty; toString prints the raw value and
     * shows null instead.
     */
    public String getToken() {
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId == null ? "" : userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChannelId() {
        return channelId == null ? "" : channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    @Override
    public String toString() {
        return "PushData{" +
                "token='" + token + '\'' +
                ", userId='" + userId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", platform=" + platform +
                ", retCode=" + retCode +
                '}';
    }
}
