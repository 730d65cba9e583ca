/*
 * Holds the four values parsed from a key bundle. Every getter returns an empty string instead of
 * null, so callers such as extractBundle can call isEmpty or equals on the results without null
 * checks.
 */
package com.cynonex.wave.ucm.ui.setting.e2ee;

public class E2eeImportBean {

    private String e2eeKey;
    private String serverId;
    private String userId;
    private String uuid;


    public String getE2eeKey() {
        if (null == e2eeKey) return "";
        return e2eeKey;
    }

    public void setE2eeKey(String e2eeKey) {
        this.e2eeKey = e2eeKey;
    }

    public String getServerId() {
        if (null == serverId) return "";
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUserId() {
        if (null == userId) return "";
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUuid() {
        if (null == uuid) return "";
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
