/*
 * Declares an empty class with no members.
 */
package com.cynonex.wave.ucm.common;

public class EventBusUtils {
}
