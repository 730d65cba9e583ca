/*
 * Response adding a bundle and a uuid as plain strings; nothing here parses the bundle or checks
 * the uuid's format.
 */
package com.cynonex.im.sdk.entity;

public class E2eeGetBundleEntity extends BaseResponse {
    private String bundle;
    private String uuid;

    public String getBundle() {
        return bundle;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
