/*
 * Callback signalling that a refresh has completed.
 */
package com.cynonex.wave.ucm.model.view;

public interface OnRefreshComplete {

    void onComplete();
}
