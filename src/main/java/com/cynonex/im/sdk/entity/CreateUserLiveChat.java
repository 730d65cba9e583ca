/*
 * Response adding an access token and a live-chat uuid as plain strings; both are stored and
 * returned unchanged, and nothing checks their format.
 */
package com.cynonex.im.sdk.entity;

public class CreateUserLiveChat extends BaseResponse {
    private String accessToken;
    private String liveChatUuid;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getLiveChatUuid() {
        return liveChatUuid;
    }

    public void setLiveChatUuid(String liveChatUuid) {
        this.liveChatUuid = liveChatUuid;
    }
}
