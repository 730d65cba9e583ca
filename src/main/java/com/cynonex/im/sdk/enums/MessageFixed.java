/*
 * Whether messages may be fixed: 0 disallows and 1 allows.
 */
package com.cynonex.im.sdk.enums;

public @interface MessageFixed {

    int MESSAGE_NOT_ALLOW_FIXED = 0;

    int MESSAGE_ALLOW_FIXED = 1;
}
