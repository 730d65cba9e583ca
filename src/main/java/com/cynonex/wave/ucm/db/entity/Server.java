/*
 * Plain data holder for a login server: its address, a nullable Long id and the last login time,
 * with getters, setters, a full constructor and an empty one.
 */
package com.cynonex.wave.ucm.db.entity;

/**
 * A server address the user logged in to, with the time of the last login there.
 */
public class Server {

    /**
     * Boxed so it can be null, while loginTime is a primitive that stays 0 after the empty
     * constructor.
     */
    private Long id;
    private String serverAddress;
    private long loginTime;

    public Server(Long id, String serverAddress, long loginTime) {
        this.id = id;
        this.serverAddress = serverAddress;
        this.loginTime = loginTime;
    }

    public Server() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
