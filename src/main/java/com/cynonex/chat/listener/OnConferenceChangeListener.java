/*
 * Callback interface with a single no-argument method, called when a conference changes.
 */
package com.cynonex.chat.listener;

public interface OnConferenceChangeListener {
    void onConferenceChanged();
}
