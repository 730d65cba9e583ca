/*
 * Int flags telling whether a message has been decoded yet.
 */
package com.cynonex.im.sdk.enums;

public interface MsgDecodeState {
    int UNDECODE = 0;
    int DECODED = 1;
}
