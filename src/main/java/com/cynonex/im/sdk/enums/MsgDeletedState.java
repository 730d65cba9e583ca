/*
 * Int flags for a message's deleted state, normal or deleted.
 */
package com.cynonex.im.sdk.enums;

public interface MsgDeletedState {
    int STATE_NORMAL = 0;
    int STATE_DELETED = 1;
}
