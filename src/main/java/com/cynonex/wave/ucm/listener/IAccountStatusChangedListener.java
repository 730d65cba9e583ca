/*
 * An empty listener type that declares no methods.
 */
package com.cynonex.wave.ucm.listener;

public interface IAccountStatusChangedListener {
}
