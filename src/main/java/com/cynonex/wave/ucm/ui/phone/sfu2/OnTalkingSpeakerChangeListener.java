/*
 * Listener with a single no-argument callback for talking speaker changes.
 */
package com.cynonex.wave.ucm.ui.phone.sfu2;

public interface OnTalkingSpeakerChangeListener {

    void onTalkingSpeakerChanged();
}
