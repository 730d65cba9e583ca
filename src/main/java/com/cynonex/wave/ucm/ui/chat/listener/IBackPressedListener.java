/*
 * Back-press callback with a single method returning a boolean, so a lambda can implement it.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

public interface IBackPressedListener {
    
    boolean onBackPressed();
}
