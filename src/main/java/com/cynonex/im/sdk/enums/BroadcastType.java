/*
 * Holds a single broadcast type, DEFAULT, with the integer value zero.
 */
package com.cynonex.im.sdk.enums;

public @interface BroadcastType {
    int DEFAULT = 0;
}
