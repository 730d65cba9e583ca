/*
 * Single callback that receives an event identified by a type string.
 */
package com.cynonex.wave.ucm.ui.vote;

public interface VoteWebViewEventListener {

    public void onEvent(String eventType);
}
