/*
 * Empty marker type that lets ListenerList hold any of the callback interfaces.
 */
package com.cynonex.wave.ucm.callback;

public interface IListener {
}
