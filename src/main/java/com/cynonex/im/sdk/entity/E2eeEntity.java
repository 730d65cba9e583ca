package com.cynonex.im.sdk.entity;

/**
 * End-to-end encryption uuid registered on one server, kept per server in the preferences.
 */
public class E2eeEntity {
    private String server;
    private String uuid;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
