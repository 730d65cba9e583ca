/*
 * Callback with one hook, doClose; VoteFragment implements it to dismiss itself.
 */
package com.cynonex.wave.ucm.ui.vote;

public interface VoteCloseCallback {

    void doClose();
}
