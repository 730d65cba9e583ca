/*
 * String codes for a session's state, such as deleted or kicked.
 */
package com.cynonex.im.sdk.enums;

public @interface SessionStatus {
    String STATUS_DEFAULT = "";
    String STATUS_DELETED = "deleted";
    String STATUS_KICKED = "kicked";
}
