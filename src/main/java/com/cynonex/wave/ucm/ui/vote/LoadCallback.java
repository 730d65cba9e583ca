/*
 * Callback interface with one no-argument hook, doOpen, for implementers to run.
 */
package com.cynonex.wave.ucm.ui.vote;

public interface LoadCallback {
    void doOpen();
}
