/*
 * Empty marker interface; ListenerList stores listeners through this common type.
 */
package com.cynonex.im.sdk.callback;

public interface IListener {
}
