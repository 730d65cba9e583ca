/*
 * An empty base type that ListenerList stores, extended by callback interfaces such as
 * ISystemListener.
 */
package com.cynonex.wave.ucm.listener;

public interface IListener {
}
