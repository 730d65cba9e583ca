/*
 * Single no-argument callback, onContactLoaded, carrying no data.
 */
package com.cynonex.wave.ucm.contact;

public interface OnLocalContactFirstLoadedListener {

    void onContactLoaded();

}
