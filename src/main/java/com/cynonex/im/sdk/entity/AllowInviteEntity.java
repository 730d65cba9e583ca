/*
 * Response adding one int status to the common fields; it reads 0 until set.
 */
package com.cynonex.im.sdk.entity;

public class AllowInviteEntity extends BaseResponse {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
