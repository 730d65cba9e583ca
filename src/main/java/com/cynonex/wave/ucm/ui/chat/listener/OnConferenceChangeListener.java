/*
 * No-argument notification that a conference changed; it has one method, so a lambda fits.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

public interface OnConferenceChangeListener {
    
    void onConferenceChanged();
    
}
