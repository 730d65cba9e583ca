/*
 * A single result callback with an error code and a message, implemented by the login, dial and
 * join-meeting adapters.
 */
package com.cynonex.wave.ucm.listener;

public interface ICallBack {
    void onMessage(int error, String msg);
}
