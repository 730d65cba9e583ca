/*
 * Link result states: 0 default, 1 success and -1 failure.
 */
package com.cynonex.im.sdk.enums;

public @interface LinkStatus {

    int DEFAULT = 0;

    int SUCCESS = 1;

    int FAILED = -1;
}
