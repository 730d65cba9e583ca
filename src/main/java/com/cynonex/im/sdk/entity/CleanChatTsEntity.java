package com.cynonex.im.sdk.entity;

/**
 * Time before which a server's chat history was cleaned, kept per server in the preferences.
 */
public class CleanChatTsEntity {
    private String server;
    private long time;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
