package com.cynonex.wavesdk.bean;

/**
 * Login parameters. The fields are read directly and have no null defaults.
 */
public class WaveLoginParams {

    /**
     * server address.
     */
    public String server;

    /**
     * the account
     */
    public String account;

    /**
     * the account password.
     */
    public String password;
}
