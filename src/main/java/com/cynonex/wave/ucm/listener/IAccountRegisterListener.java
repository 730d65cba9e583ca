package com.cynonex.wave.ucm.listener;

/**
 * Receives the account registration state as a raw int passed through unchanged.
 */
public interface IAccountRegisterListener {


    /**
     * Notifies the registration status of the call account
     *
     * @param registered
     */
    void onAccountStatus(int registered);
}
