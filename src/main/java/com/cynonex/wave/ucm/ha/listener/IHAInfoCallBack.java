package com.cynonex.wave.ucm.ha.listener;

/**
 * Callback for the outcome of a server update; exactly one of the two methods is expected per
 * attempt.
 */
public interface IHAInfoCallBack {


    /**
     * update server succeeded.
     *
     * @param host the host of server to update
     */
    void updateServer(String host);

    /**
     * error
     * @param message the message of error
     */
    void error(String message);
}
