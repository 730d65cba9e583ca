/*
 * Response adding one token string, stored and returned without checks.
 */
package com.cynonex.im.sdk.entity;

public class FileDownloadTokenResponse extends BaseResponse {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
